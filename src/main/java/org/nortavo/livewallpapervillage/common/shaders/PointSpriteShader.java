/*
 * Builds a minimal point sprite program. Each position in aPosition is transformed by uMvp and
 * drawn as a square uThickness pixels wide, textured from tex0 across gl_PointCoord.
 * fillUniformsAttributes stores the four handles the getters return.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class PointSpriteShader extends BaseShader
{
	private int uMvp;
	private int uThickness;
	private int aPosition;
	private int tex0;

	public int getuMvp() 
	{
		return uMvp;
	}

	public int getuThickness() 
	{
		return uThickness;
	}

	public int getaPosition() 
	{
		return aPosition;
	}

	public int getTex0() 
	{
		return tex0;
	}

	@Override
	protected void fillCode()
	{
		this.vertexShaderCode = 
				"uniform mat4 uMvp;\n" +
						"uniform float uThickness;\n" +
						"\n" +
						"attribute vec3 aPosition;\n" +
						"\n" +
						"void main() {\n" +
						"    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
						"    gl_Position =  position;  \n" + 
						"    gl_PointSize = uThickness;\n" + 
						"}";

		this.fragmentShaderCode = "precision mediump float;\n" +
				"uniform sampler2D tex0;\n"+
				"\n"+ 
				"void main() \n"+ 
				"{\n" +
				"   gl_FragColor = texture2D(tex0, gl_PointCoord);\n" +
				"}";
	}
	
	@Override
	protected void fillUniformsAttributes()
	{
		// The scaled, colored and snow variants reach these lookups through super and then add
		// their own names, so these four handles are filled for them too.
		this.uMvp = this.getUniform("uMvp");
		this.uThickness = this.getUniform("uThickness");
		this.aPosition = this.getAttrib("aPosition");
		this.tex0 = this.getUniform("tex0");
	}
}
