/*
 * Adds a depth-of-field blend to the terrain lightmap shader. fillCode keeps the parent's vertex
 * source and replaces only the fragment source. fillUniformsAttributes first fills the parent's
 * locations and then looks up four extra uniforms, which the IDOFShader getters expose. Drawing
 * code uses them to supply the viewport size, a blur texture, and the range and focus values.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRTerrainDOFShader extends LMHDRTerrainShader implements IDOFShader
{
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus; 
    
    @Override
    protected void fillCode() 
    {
        // Must run first because it sets vertexShaderCode, which this class keeps; the fragment
        // source it also sets is overwritten just below.
        super.fillCode();
        
        // The terrain colour is blended toward the blur texture, sampled at the fragment's screen
        // position. A fragment at (400, 300) in an 800×600 viewport samples (0.5, 0.5). With range
        // 4, focus 0.5 and depth 0.7 the factor is 4 × 0.2 = 0.8, giving 80% blur, while a depth
        // equal to focus keeps the sharp colour.
        fragmentShaderCode = 
            "precision lowp float;\n" +
            "uniform sampler2D diffuseMap;\r\n" +
            "uniform sampler2D diffuseMap2;\r\n" +
            "uniform sampler2D lightMap;\r\n" +
            "uniform sampler2D gradientMap;\r\n" +
            "uniform int lightmapChannel;\r\n" +
            "\r\n" +
            "varying vec2 Texcoord0;\r\n" +
            "varying vec2 Texcoord1;\r\n" +
            "varying vec4 vDist;\r\n" +
            "varying float vR;\r\n" +
            "\r\n" +
            "uniform mediump vec2 fViewportDimensions;\r\n" +
            "uniform sampler2D blur;\r\n" +
            "uniform float range;\r\n" +
            "uniform float focus;\r\n" +
            "void main( void )\r\n" +
            "{\r\n" +
            "    float lm = texture2D( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
            "    vec4 base = texture2D(diffuseMap, Texcoord1);\r\n" +
            "    vec4 base2 = texture2D(diffuseMap2, Texcoord1);\r\n" +
            "\r\n" +
            "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0.5,lm));\r\n" +
            "    gl_FragColor = 2.0 * mix(base, base2, vR) * lmColor;\r\n" +
            "    mediump vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\r\n" +
            "    gl_FragColor = mix(\r\n" +
            "        gl_FragColor, texture2D(blur, blurCoords),\r\n" +
            "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\r\n" +
            "    );\r\n" +
            "}";        
    }
    
    @Override
    protected void fillUniformsAttributes() 
    {
        // Called before the lookups below so that the inherited attribute and uniform fields are
        // filled as well.
        super.fillUniformsAttributes();
        
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
    }
    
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
