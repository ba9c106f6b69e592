/*
 * Keeps the parent's vertex stage and uses the texture's green channel as a shadow mask: green 0
 * gives white, green 1 gives ambient, and values between blend linearly.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class ShadowShader extends DiffuseShader
{
	private int ambient;

	@Override
	protected void fillCode() 
	{
		super.fillCode();

		// The inherited vertex code must write vTextureCoord for this fragment stage to link.
		this.fragmentShaderCode = "precision mediump float;"+
				"uniform sampler2D sTexture;\r\n" +
				"uniform vec4 ambient;\r\n" +
				"varying vec2 vTextureCoord;\r\n" +
				"\r\n" +
				"void main()\r\n" +
				"{\r\n" +
				"   vec4 baseColor = texture2D(sTexture, vTextureCoord);\r\n" +
				"   gl_FragColor = vec4(mix(vec4(1.0), ambient, baseColor.g));\r\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() 
	{
		super.fillUniformsAttributes();
		this.ambient = this.getUniform("ambient");
	}

	public int getAmbient() {
		return ambient;
	}
}
