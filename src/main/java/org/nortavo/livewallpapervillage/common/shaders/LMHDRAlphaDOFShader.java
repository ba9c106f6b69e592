/*
 * Gives the alpha-tested lightmap shader a depth-of-field blend. The vertex program comes
 * unchanged from the parent's fillCode. The replacement fragment program lights and alpha-tests as
 * the parent does, then mixes the result toward a screen-aligned blur texture, with strength
 * rising as the fragment's window depth moves away from focus, scaled by range. The four extra
 * handles are looked up after the parent's and exposed through the IDOFShader getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRAlphaDOFShader extends LMHDRAlphaShader implements IDOFShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // This must run before the assignment below because it supplies vertexShaderCode; the
        // fragment code it writes is replaced. With range 10 and focus 0.4, a fragment at depth
        // 0.45 takes half the blur colour and one at 0.3 takes all of it. Discarded fragments
        // never reach the blend.
        super.fillCode();
        // This fragment program uses mediump, as highp is optional in OpenGL ES 2.0 fragment
        // shaders. blurCoords turns pixel position into 0..1 texture space, so
        // fViewportDimensions must be the viewport size in pixels. For example, pixel (540, 960)
        // on a 1080x1920 viewport reads the blur texture at (0.5, 0.5).
        this.fragmentShaderCode =
                "precision mediump float;\n" +
                "uniform sampler2D diffuseMap;\r\n" +
                "uniform sampler2D lightMap;\r\n" +
                "uniform sampler2D gradientMap;\r\n" +
                "uniform int lightmapChannel;\r\n" +
                "uniform sampler2D alphaMap;\r\n" +
                "\r\n" +
                "varying vec2 Texcoord0;\r\n" +
                "varying vec2 Texcoord1;\r\n" +
                "varying vec2 Texcoord2;\r\n" +
                "varying vec4 vDist;\r\n" +
                "\r\n" +
                "uniform vec2 fViewportDimensions;\r\n" +
                "uniform sampler2D blur;\r\n" +
                "uniform float range;\r\n" +
                "uniform float focus;\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    float lm = texture2D( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
                "    vec4 base = texture2D(diffuseMap, Texcoord1);\r\n" +
                "\r\n" +
                "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0,lm));\r\n" +
                "    if(texture2D(alphaMap, Texcoord2).g < 0.5) {\r\n" +
                "        discard;\r\n" +
                "    } else {\r\n" +
                "        gl_FragColor = 2.0 * base * lmColor;\r\n" +
                "    }\r\n" +

                "    vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\r\n" +
                "    gl_FragColor = mix(\r\n" +
                "        gl_FragColor, texture2D(blur, blurCoords),\r\n" +
                "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\r\n" +
                "    );\r\n" +

                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's handles are filled first; the lookups after it use the same names the
        // fragment code declares.
        super.fillUniformsAttributes();
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
    }

    /**
     * These getters return 0 until fillUniformsAttributes has run.
     */
    @Override
    public int getfViewportDimensions() {
        return fViewportDimensions;
    }

    @Override
    public int getBlur() {
        return blur;
    }

    @Override
    public int getRange() {
        return range;
    }

    @Override
    public int getFocus() {
        return focus;
    }
}
