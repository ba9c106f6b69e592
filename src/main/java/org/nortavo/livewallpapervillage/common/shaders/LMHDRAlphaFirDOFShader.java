/*
 * Adds the same depth-of-field blend to the fir version of the alpha-tested lightmap shader. The
 * parent's vertex program is kept. The fragment program is rewritten to read both the diffuse
 * colour and the alpha mask from the unscaled second UV set, then mix toward a blur texture by
 * distance from focus. The blur uniforms are looked up after the parent's handles and returned by
 * plain getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRAlphaFirDOFShader extends LMHDRAlphaFirShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // This runs first so the parent's vertex program stays in place; only the fragment code is
        // replaced below.
        super.fillCode();
        // fViewportDimensions and blurCoords are mediump because lowp only guarantees values
        // within about ±2, far below pixel sizes such as 1920. On a 1080x1920 viewport, pixel
        // (270, 480) samples the blur at (0.25, 0.25). Range 10 with focus 0.4 gives half blur at
        // depth 0.45.
        this.fragmentShaderCode =
                "precision lowp float;\n" +
                "uniform sampler2D diffuseMap;\r\n" +
                "uniform sampler2D lightMap;\r\n" +
                "uniform sampler2D gradientMap;\r\n" +
                "uniform int lightmapChannel;\r\n" +
                "uniform sampler2D alphaMap;\r\n" +
                "\r\n" +
                "varying vec2 Texcoord0;\r\n" +
                "varying vec2 Texcoord2;\r\n" +
                "varying vec4 vDist;\r\n" +
                "\r\n" +
                "uniform mediump vec2 fViewportDimensions;\r\n" +
                "uniform sampler2D blur;\r\n" +
                "uniform float range;\r\n" +
                "uniform float focus;\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    float lm = texture2D( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
                "    vec4 base = texture2D(diffuseMap, Texcoord2);\r\n" +
                "\r\n" +
                "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0,lm));\r\n" +
                "    if(texture2D(alphaMap, Texcoord2).g < 0.5) {\r\n" +
                "        discard;\r\n" +
                "    } else {\r\n" +
                "        gl_FragColor = 2.0 * base * lmColor;\r\n" +
                "    }\r\n" +

                "    mediump vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\r\n" +
                "    gl_FragColor = mix(\r\n" +
                "        gl_FragColor, texture2D(blur, blurCoords),\r\n" +
                "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\r\n" +
                "    );\r\n" +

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

    /**
     * Returns 0 until fillUniformsAttributes has stored the handle.
     */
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
