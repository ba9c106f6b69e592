/*
 * Keeps the vertex stage of the scaled, colored point sprite and swaps in a fragment stage that
 * blends each sprite toward a blurred image by its distance from a focus depth. It also holds
 * handles for the four extra uniforms.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class PointSpriteScaledColoredDOFShader extends
		PointSpriteScaledColoredShader 
{
	private int fViewportDimensions;
	private int blur;
	private int range;
	private int focus;
	
	@Override
	protected void fillCode() 
	{
		// Runs first so the inherited vertex code stays; only the fragment source is replaced
		// below.
		super.fillCode();

		// Dividing gl_FragCoord.xy by the viewport size gives 0..1 coordinates into blur, so pixel
		// (540, 960) on a 1080 by 1920 viewport reads (0.5, 0.5). The blend weight is range times
		// the depth gap, clamped: range 4, focus 0.5 and depth 0.6 give 0.4.
		this.fragmentShaderCode = "precision mediump float;\n" +
		"uniform sampler2D tex0;\n"+ 
		"uniform vec4 color;\n\n" +
		"uniform vec2 fViewportDimensions;\n" +
		"uniform sampler2D blur;\n" +
		"uniform float range;\n" +
		"uniform float focus;\n" +
		"void main() \n"+ 
		"{\n" +
	    "    gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n" +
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

	public int getfViewportDimensions() {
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
