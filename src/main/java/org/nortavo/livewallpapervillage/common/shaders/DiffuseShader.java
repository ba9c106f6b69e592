/*
 * Builds the basic textured program: vertices are transformed by one matrix and each fragment
 * shows its texel unchanged. fillCode sets both sources, and fillUniformsAttributes stores the
 * handles for the matrix, position, texture coordinates and sampler in protected fields.
 * Subclasses that call it first can reuse these handles and add their own.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DiffuseShader extends BaseShader implements IDiffuseShader {
    protected int view_proj_matrix;
    protected int rm_Vertex;
    protected int sTexture;
    protected int rm_TexCoord0;

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
    public int getSTexture() {
        return sTexture;
    }

    @Override
    protected void fillCode() {
        // The texture coordinate is passed through unchanged and interpolated per fragment as
        // vTextureCoord, the name under which the fragment sources of the classes derived from
        // this one sample it.
        vertexShaderCode =
            "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n" +
            "attribute vec2 rm_TexCoord0;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
            "  vTextureCoord = rm_TexCoord0;\n" +
            "}";
        fragmentShaderCode =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}";
    }
    @Override
	protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
	}
}
