/*
 * Extends the plain lightmap shader with depth of field. The parent's vertex program is kept,
 * while the fragment program lights each fragment with no alpha test and then blends it toward a
 * blur texture sampled at the same screen position. Handles for the viewport size, blur sampler,
 * range and focus are fetched after the parent's and served through the IDOFShader getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRDOFShader extends LMHDRShader implements IDOFShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // This runs first so the parent sets vertexShaderCode; its fragment code is then
        // overwritten below.
        super.fillCode();
        // The fragment program reads Texcoord0, Texcoord1 and vDist, so the kept vertex program
        // must write those names. Every fragment is blended: range 5 and focus 0.5 at depth 0.6
        // gives a 0.5 mix.
        this.fragmentShaderCode =
                "precision lowp float;\n" +
                "uniform sampler2D diffuseMap;\r\n" +
                "uniform sampler2D lightMap;\r\n" +
                "uniform sampler2D gradientMap;\r\n" +
                "uniform int lightmapChannel;\r\n" +
                "\r\n" +
                "varying vec2 Texcoord0;\r\n" +
                "varying vec2 Texcoord1;\r\n" +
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
                "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0,lm));\r\n" +
                "    gl_FragColor = 2.0 * base * lmColor;\r\n" +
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
     * Returns 0 until fillUniformsAttributes has run.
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
