/*
 * Draws snow as point sprites that fall by wrapping their height. The vertex stage subtracts
 * fOffset from each z, takes the result modulo particlesHeight, then sizes the sprite by depth.
 * The fragment stage tints the texel by color.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class PointSpriteSnowShader extends PointSpriteShader
{
	private int color;
	private int fOffset;
	private int particlesHeight;

	public int getfOffset() {
		return fOffset;
	}

	public int getParticlesHeight() {
		return particlesHeight;
	}

	public int getColor() 
	{
		return color;
	}

	@Override
	protected void fillCode()
	{
		super.fillCode();

		// GLSL mod keeps the result in 0..particlesHeight even for negative input, so with height
		// 10 a flake at z 1 with fOffset 3 lands at 8. Raising fOffset each frame moves every
		// flake down and wraps it back to the top.
		this.vertexShaderCode = 
				"uniform mat4 uMvp;\n" +
						"uniform float uThickness;\n" +
						"uniform float fOffset;\n" +
						"uniform float particlesHeight;\n" +
						"\n" +
						"attribute vec3 aPosition;\n" +
						"\n" +
						"void main() {\n" +
						"    vec3 pos = aPosition;\n" +
						"    float z = pos.z - fOffset;\n" +
						"    pos.z = mod(z, particlesHeight);" +
						"    vec4 position = uMvp * vec4(pos, 1.0);\n" +
						"    vec3 ndc = position.xyz / position.w; // perspective divide.\n" +
						"    float zDist = 1.0 - ndc.z; // 1 is close (right up in your face,)\n" +
						"    gl_PointSize = uThickness * zDist;\n" +
						"    gl_Position =  position;  \n" + 
						"}";

		this.fragmentShaderCode = "precision mediump float;\n" +
				"uniform sampler2D tex0;\n"+ 
				"uniform vec4 color;\n\n"+
				"void main() \n"+ 
				"{\n" +
				"   gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes()
	{
		super.fillUniformsAttributes();
		this.color = this.getUniform("color");
		this.fOffset = this.getUniform("fOffset");
		this.particlesHeight = this.getUniform("particlesHeight");
	}

}
