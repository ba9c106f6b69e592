/*
 * Builds a textured program whose texel is multiplied by a color uniform. It writes its own vertex
 * and fragment sources and reuses the parent's handle lookup for the matrix, vertex,
 * texture-coordinate and sampler names, then adds the color handle.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class DiffuseColoredShader extends DiffuseShader implements IDiffuseShader {
    private int color;

    @Override
    protected void fillCode() {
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
        // The tint works per component: color (1, 0.5, 0.5, 1) keeps red and alpha and halves
        // green and blue.
        fragmentShaderCode =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 color;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_FragColor = color * texture2D(sTexture, vTextureCoord);\n" +
            "}";
    }
    @Override
	protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        color = getUniform("color");
	}
    public int getColor() {
        return color;
    }
}
