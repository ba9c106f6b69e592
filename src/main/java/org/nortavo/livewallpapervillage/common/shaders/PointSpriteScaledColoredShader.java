/*
 * Adds a color tint and depth-based size to the textured point sprite. The vertex stage scales
 * gl_PointSize by how near the point is, and the fragment stage multiplies the sprite texel by
 * color.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class PointSpriteScaledColoredShader extends PointSpriteShader
{
	private int color;

	public int getColor() 
	{
		return color;
	}

	@Override
	protected void fillCode()
	{
		super.fillCode();

		// After the perspective divide, a visible point's ndc.z runs from -1 at the near plane to
		// 1 at the far plane, so zDist goes from 2 to 0. An ndc.z of 0.5 draws the sprite at half
		// of uThickness.
		this.vertexShaderCode = 
				"uniform mat4 uMvp;\n" +
						"uniform float uThickness;\n" +
						"\n" +
						"attribute vec3 aPosition;\n" +
						"\n" +
						"void main() {\n" +
						"    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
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
	}

}
