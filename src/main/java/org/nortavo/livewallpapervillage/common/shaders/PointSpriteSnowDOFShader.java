/*
 * Reuses the falling-snow vertex stage and replaces the fragment stage with one that fades each
 * flake toward a blurred copy of the frame as its depth moves away from focus.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class PointSpriteSnowDOFShader extends PointSpriteSnowShader
{
	private int fViewportDimensions;
	private int blur;
	private int range;
	private int focus;
	
	@Override
	protected void fillCode() 
	{
		super.fillCode();

		// The weight is clamp(range * |focus - depth|, 0, 1). With range 2 and focus 0.3, a
		// fragment at depth 0.3 keeps its own color, and one at depth 0.8 or beyond shows only the
		// blur texture. blurCoords reads the blur texel under the same screen pixel.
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
