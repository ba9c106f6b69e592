/*
 * Builds a depth-of-field version of the animated, alpha-tested lightmap shader. fillCode keeps
 * the parent's vertex program, with its wave sway and distance-faded ambient, and swaps in a
 * fragment program that lights and alpha-tests each fragment and then blends the survivors toward
 * a blur texture according to their distance from a focus depth. fillUniformsAttributes lets the
 * parent look up its handles first, then looks up the four blur inputs, which the getters hand
 * out.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRAlphaAnimatedDOFShader extends LMHDRAlphaAnimatedShader implements IDOFShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // The parent call must come first: it sets vertexShaderCode, which this class never sets,
        // and the fragment code it writes is overwritten by the assignment below.
        super.fillCode();
        // The mix weight is range times the distance of gl_FragCoord.z from focus, clamped to
        // 0..1. With range 20 and focus 0.5, depth 0.52 gives 40% blur, and depth 0.55 or beyond
        // gives full blur. Discarded fragments end before this blend.
        this.fragmentShaderCode =
                "precision lowp float;\n" +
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
                "uniform mediump vec2 fViewportDimensions;\r\n" +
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
     * Each getter returns 0 until fillUniformsAttributes has stored the handle.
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
