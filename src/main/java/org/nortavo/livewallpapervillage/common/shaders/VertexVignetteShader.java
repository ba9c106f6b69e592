package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws a texture on a full-screen quad, darker towards the corners. The vertex stage turns the
 * texture coordinates into a screen position from -1 to 1 so the fragment stage only measures its
 * length.
 */
public class VertexVignetteShader extends BaseShader implements IDiffuseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;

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
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                           "attribute vec4 rm_Vertex;\n" +
                           "attribute vec2 rm_TexCoord0;\n" +
                           "varying vec2 vTextureCoord;\n" +
                           "varying vec2 vScreen;\n" +
                           "void main() {\n" +
                           "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                           "  vTextureCoord = rm_TexCoord0;\n" +
                           "  vScreen = rm_TexCoord0 * 2.0 - 1.0;\n" +
                           "}\n";
        // dot(vScreen, vScreen) is 0 at the centre, 1 at the middle of each edge and 2 in the
        // corners, so the colour is kept whole, at 75% and at 50%. Alpha is left as it is.
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying vec2 vTextureCoord;\n" +
                             "varying vec2 vScreen;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "void main() {\n" +
                             "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                             "  float vignette = 1.0 - 0.25 * dot(vScreen, vScreen);\n" +
                             "  gl_FragColor = vec4(color.rgb * vignette, color.a);\n" +
                             "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }
}
