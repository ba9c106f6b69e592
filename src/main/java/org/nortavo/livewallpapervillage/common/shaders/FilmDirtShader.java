package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Multiplies the scene texture by a dirt texture that is sampled at shifted and scaled
 * coordinates.
 */
public class FilmDirtShader extends BaseShader implements IDiffuseShader {
    @Override
    protected void fillCode() {
	// The offset is added before scaling, so it is in unscaled texture units. With offset (0.1, 0)
	// and scale (2, 2), u = 0.0 maps to 0.2 and u = 0.5 maps to 1.2.
	vertexShaderCode =
	// This matrix member variable provides a hook to manipulate
	// the coordinates of the objects that use this vertex shader
		"uniform mat4 view_proj_matrix;\n"
			+ "attribute vec4 rm_Vertex;\n"
			+ "attribute vec2 rm_TexCoord0;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "varying vec2 vTextureCoord2;\n"
			+ "uniform vec2 dirtScale;\n"
			+ "uniform vec2 dirtOffset;\n"
			+ "\n"
			+ "void main() {\n"
			// the matrix must be included as a modifier of gl_Position
			// Note that the view_proj_matrix factor *must be first* in order
			// for the matrix multiplication product to be correct.
			+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
			+ "  vTextureCoord = rm_TexCoord0;\n"
			+ "  vTextureCoord2 = (rm_TexCoord0 + dirtOffset) * dirtScale;\n"
			+ "}";

	// The colour is scene times dirt, but the output alpha is then replaced by the dirt green
	// channel, so the scene texture's alpha never reaches the blend.
	fragmentShaderCode =
		"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"varying vec2 vTextureCoord2;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform sampler2D sDirt;\n" +
			"\n" +
			"void main() {\n" +
			"  vec4 dirt = texture2D(sDirt, vTextureCoord2);\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord) * dirt;\n" +
			"  gl_FragColor.a = dirt.g;\n" +
			"}";
    }

    @Override
    protected void fillUniformsAttributes() {
	// These names must match the declarations in fillCode exactly.
	view_proj_matrix = getUniform("view_proj_matrix");
	rm_Vertex = getAttrib("rm_Vertex");
	rm_TexCoord0 = getAttrib("rm_TexCoord0");
	sTexture = getUniform("sTexture");
	sDirt = getUniform("sDirt");
	dirtScale = getUniform("dirtScale");
	dirtOffset = getUniform("dirtOffset");
    }

    /**
     * @return the view_proj_matrix
     */
    @Override
    public int getView_proj_matrix() {
	return view_proj_matrix;
    }

    /**
     * @return the rm_Vertex
     */
    @Override
    public int getRm_Vertex() {
	return rm_Vertex;
    }

    /**
     * @return the rm_TexCoord0
     */
    @Override
    public int getRm_TexCoord0() {
	return rm_TexCoord0;
    }

    /**
     * @return the sTexture
     */
    @Override
    public int getSTexture() {
	return sTexture;
    }

    /**
     * @return the sDirt
     */
    public int getsDirt() {
	return sDirt;
    }

    /**
     * @return the dirtScale
     */
    public int getDirtScale() {
	return dirtScale;
    }

    /**
     * @return the dirtOffset
     */
    public int getDirtOffset() {
	return dirtOffset;
    }

    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;
    private int sDirt;
    private int dirtScale;
    private int dirtOffset;
}
