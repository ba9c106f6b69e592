/*
 * Supplies GLSL for a program that transforms each vertex by one MVP matrix and colours each
 * fragment from a texture. It then reads the position, texture-coordinate and matrix locations
 * that the draw code binds.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Plain textured program: position times uMVPMatrix, colour from the texture on unit 0. The
 * handles are public fields because drawGenericObjectVBO reads them directly.
 */
public class DummyShader extends BaseShader {

	public int maPositionHandle;
	public int maTextureHandle;
	public int muMVPMatrixHandle;

	@Override
	protected void fillCode() {
		vertexShaderCode = "uniform mat4 uMVPMatrix;\n" +
				"attribute vec4 aPosition;\n" +
				"attribute vec2 aTextureCoord;\n" +
				"varying vec2 vTextureCoord;\n" +
				"void main() {\n" +
				"  gl_Position = uMVPMatrix * aPosition;\n" +
				"  vTextureCoord = aTextureCoord;\n" +
				"}\n";
		// sTexture is never set, so it samples unit 0.
		fragmentShaderCode = "precision mediump float;\n" +
				"varying vec2 vTextureCoord;\n" +
				"uniform sampler2D sTexture;\n" +
				"void main() {\n" +
				"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
				"}\n";
	}

	@Override
	protected void fillUniformsAttributes() {
		// Runs from the BaseShader constructor after linking, so the handles are set before
		// construction ends; -1 means the linked program has no such name.
		maPositionHandle = getAttrib("aPosition");
		maTextureHandle = getAttrib("aTextureCoord");
		muMVPMatrixHandle = getUniform("uMVPMatrix");
	}

}
