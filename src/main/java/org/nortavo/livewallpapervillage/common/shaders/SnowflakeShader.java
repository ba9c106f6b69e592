/*
 * Draws a flat textured quad at the translation of worldView, scaled by scale and tinted by color.
 * spriteOffset picks which horizontal strip of the texture it shows. fillUniformsAttributes
 * records the eight handles the getters return.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SnowflakeShader extends BaseShader
{
	@Override
	protected void fillCode() 
	{
		// Only column 3 of worldView, its translation, is added, so its rotation is dropped and
		// the quad keeps its input orientation before projection. The texture u is squeezed to one
		// eighth and shifted, so spriteOffset 0.25 maps u 0..1 onto 0.25..0.375.
		this.vertexShaderCode = "uniform mat4 projection;\n" +
			"uniform mat4 worldView;\n" +
			"uniform float spriteOffset;\n" +
			"uniform float scale;\n" +
			"\n" +
			"attribute vec2 aTextureCoord;\n" +
			"attribute vec4 aPosition;\n" +
			"\n" +
			"varying vec2 vTextureCoord;\n" +
			"\n" +
			"void main() {\n" +
			"  // Just add the world position of the transform to input position\n" +
			"  // and then multiple by the projection.\n" +
			"  gl_Position = projection * (aPosition * scale + vec4(worldView[3].xyz, 0));\n" +
			"  vTextureCoord = vec2(aTextureCoord.x * 0.125 + spriteOffset, aTextureCoord.y);\n" +
			"}";

		this.fragmentShaderCode = "precision mediump float;\n" +
				"uniform sampler2D sTexture;\n" + 
				"uniform vec4 color;\n" +
				"varying vec2 vTextureCoord;\n" +
				"\n" +
				"void main(void)\n" +
				"{\n" +
				"  gl_FragColor = texture2D(sTexture, vTextureCoord) * color;\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() 
	{
		this.projection = this.getUniform("projection");
		this.worldView = this.getUniform("worldView");
		this.aTextureCoord = this.getAttrib("aTextureCoord");
		this.aPosition = this.getAttrib("aPosition");
		this.spriteOffset = this.getUniform("spriteOffset");
		this.sTexture = this.getUniform("sTexture");
		this.scale = this.getUniform("scale");
		this.color = this.getUniform("color");
	}
	
	/**
	 * Handles stored by fillUniformsAttributes; each reads 0 before it runs.
	 */
	private int projection;
	private int worldView;
	private int aTextureCoord;
	private int aPosition;
	private int sTexture;
	private int spriteOffset;
	private int scale;
	private int color;
	
	public int getProjection() {
		return projection;
	}

	public int getWorldView() {
		return worldView;
	}

	public int getaTextureCoord() {
		return aTextureCoord;
	}

	public int getaPosition() {
		return aPosition;
	}

	public int getsTexture() {
		return sTexture;
	}

	public int getSpriteOffset() {
		return spriteOffset;
	}

	public int getScale() {
		return scale;
	}

	public int getColor() {
		return color;
	}
}
