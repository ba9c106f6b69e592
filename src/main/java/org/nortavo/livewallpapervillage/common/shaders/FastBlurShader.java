/*
 * Builds a three-tap blur program. The vertex shader emits three texture coordinates spaced by a
 * texel offset. The fragment shader averages the three texture samples and scales the result by a
 * brightness factor. fillCode supplies the GLSL source, and fillUniformsAttributes stores the
 * location handles that the getters return; until that method runs, every handle field holds
 * Java's default of zero.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FastBlurShader extends BaseShader {

    // @formatter:off
@Override
protected void fillCode() {
	// The offset pair is subtracted from and added to the incoming coordinate. With TexelOffsetX =
	// 1/256 and TexelOffsetY = 0, a fragment at u samples u - 1/256, u and u + 1/256 along one
	// row; a zero offset on one axis keeps the blur on the other axis.
	vertexShaderCode =
		"uniform highp mat4 uMVPMatrix;\n" +
		"varying vec2 TexCoord2; \n" +
		"varying vec2 TexCoord1; \n" +
		"varying vec2 TexCoord0; \n" +
		"uniform float TexelOffsetY; \n" +
		"uniform float TexelOffsetX; \n" +
		"attribute vec2 a_texCoord; \n" +
		"attribute vec4 a_position; \n" +
		"void main () \n" +
		"{ \n" +
		"  gl_Position = uMVPMatrix * a_position; \n" +
		"  vec2 tmpvar_1; \n" +
		"  tmpvar_1.x = TexelOffsetX; \n" +
		"  tmpvar_1.y = TexelOffsetY; \n" +
		"  TexCoord0 = (a_texCoord - tmpvar_1); \n" +
		"  TexCoord1 = a_texCoord; \n" +
		"  TexCoord2 = (a_texCoord + tmpvar_1); \n" +
		"} \n";


	// Equal weights of 0.333333 make a plain mean. A bloomFactor of 1.0 keeps the mean's
	// brightness and 2.0 doubles it. Only xyz is written here.
	fragmentShaderCode =
		"precision mediump float;\n" +
		"varying vec2 TexCoord2;\n" +
		"varying vec2 TexCoord1;\n" +
		"varying vec2 TexCoord0;\n" +
		"uniform float bloomFactor;\n" +
		"uniform sampler2D sTexture;\n" +
		"void main ()\n" +
		"{\n" +
		"  gl_FragColor.xyz = (((texture2D (sTexture, TexCoord2).xyz * 0.333333) + " +
		"((texture2D (sTexture, TexCoord1).xyz * 0.333333) + " +
		"(texture2D (sTexture, TexCoord0).xyz * 0.333333))) * bloomFactor);\n" +
		"} \n";

}

    // @formatter:on

    @Override
    protected void fillUniformsAttributes() {
	uMVPMatrix = getUniform("uMVPMatrix");
	a_texCoord = getAttrib("a_texCoord");
	a_position = getAttrib("a_position");
	bloomFactor = getUniform("bloomFactor");
	sTexture = getUniform("sTexture");
	TexelOffsetX = getUniform("TexelOffsetX");
	TexelOffsetY = getUniform("TexelOffsetY");
    }

    private int uMVPMatrix;
    private int a_texCoord;
    private int a_position;
    private int bloomFactor;
    private int sTexture;
    private int TexelOffsetX;
    private int TexelOffsetY;

    /**
     * @return the uMVPMatrix
     */
    public int getuMVPMatrix() {
	return uMVPMatrix;
    }

    /**
     * @return the a_texCoord
     */
    public int getA_texCoord() {
	return a_texCoord;
    }

    /**
     * @return the a_position
     */
    public int getA_position() {
	return a_position;
    }

    /**
     * @return the bloomFactor
     */
    public int getBloomFactor() {
	return bloomFactor;
    }

    /**
     * @return the sTexture
     */
    public int getsTexture() {
	return sTexture;
    }

    /**
     * @return the texelOffsetY
     */
    public int getTexelOffsetY() {
	return TexelOffsetY;
    }

    /**
     * @return the texelOffsetX
     */
    public int getTexelOffsetX() {
	return TexelOffsetX;
    }

}
