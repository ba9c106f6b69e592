/*
 * Builds a GLSL program that adds a depth-of-field blend toward a blurred image to its parent's
 * alpha-tested, color-tinted texturing. fillCode keeps the inherited vertex shader and replaces
 * only the fragment source. fillUniformsAttributes first collects the parent's handles and then
 * adds the four depth-of-field uniforms, which callers read through the getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class AlphaColoredDOFShader extends AlphaColoredShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        super.fillCode();
        // Fragments whose sAlpha green channel is under 0.5 are discarded. The rest are mixed
        // toward the blur texture, sampled at the same screen position. With range 4 and focus
        // 0.5, a fragment at depth 0.6 gets weight 0.4, and one at 0.8 clamps to 1 and shows only
        // blur.
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "uniform sampler2D sAlpha;\n" +
                             "uniform vec4 color;\n" +
                             "\n" +
                             "uniform vec2 fViewportDimensions;\n" +
                             "uniform sampler2D blur;\n" +
                             "uniform float range;\n" +
                             "uniform float focus;\n" +
                             "void main() {\n" +
                             "    if(texture2D(sAlpha, vTextureCoord).g < 0.5) { discard; }\n" +
                             "    else { gl_FragColor = color * texture2D(sTexture, vTextureCoord); }\n" +
                             "    vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\n" +
                             "    gl_FragColor = mix(\n" +
                             "        gl_FragColor, texture2D(blur, blurCoords),\n" +
                             "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\n" +
                             "    );\n" +
                             "}";
	}
    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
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
