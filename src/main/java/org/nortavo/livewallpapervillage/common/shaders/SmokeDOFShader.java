/*
 * Keeps the smoke billboard vertex stage and swaps in a fragment stage that computes the same
 * faded, tinted smoke color and then blends it toward a blurred image by depth. It also stores
 * handles for the four blur uniforms.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class SmokeDOFShader extends SmokeShader 
{
	private int fViewportDimensions;
	private int blur;
	private int range;
	private int focus;

	@Override
	protected void fillCode()
	{
		super.fillCode();

		// Texcoord and vOpacity must keep the names the inherited vertex code writes. The mix
		// weight is zero only where depth equals focus and reaches 1 once range times the gap is
		// 1, so a larger range narrows the sharp band.
		this.fragmentShaderCode = "precision mediump float;\n" +
				"uniform sampler2D baseMap;\n" +
				"\n" +
				"uniform vec4 color;\n" +
				"\n" +
				"varying vec2 Texcoord;\n" +
				"varying float vOpacity;\n" +
				"\n" +
				"uniform vec2 fViewportDimensions;\n" +
				"uniform sampler2D blur;\n" +
				"uniform float range;\n" +
				"uniform float focus;\n" +
				"void main( void )\n" +
				"{\n" +
				"    gl_FragColor = texture2D(baseMap, Texcoord) * color * vOpacity;\n" +
				"    vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\n" +
				"    gl_FragColor = mix(\n" +
				"        gl_FragColor, texture2D(blur, blurCoords),\n" +
				"        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\n" +
				"    );\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() 
	{
		super.fillUniformsAttributes();

		this.fViewportDimensions = this.getUniform("fViewportDimensions");
		this.blur = this.getUniform("blur");
		this.range = this.getUniform("range");
		this.focus = this.getUniform("focus");
	}

	public int getfViewportDimensions() 
	{
		return fViewportDimensions;
	}

	public int getBlur() {
		return blur;
	}

	public int getRange() {
		return range;
	}

	public int getFocus() {
		return focus;
	}
}
