/*
 * Builds a lightmapped terrain program that blends two diffuse textures per vertex and fades
 * ambient light with distance. fillCode writes the vertex and fragment source into the inherited
 * code strings. fillUniformsAttributes stores one int per shader variable, found by name through
 * getUniform or getAttrib, and the getters return those ints to drawing code. The rm_R attribute
 * carries the blend weight through vR to the fragment stage, which mixes the two diffuse samples
 * and scales them by ambient plus a gradient colour chosen by the lightmap value.
 * LMHDRTerrainDOFShader inherits this vertex source and these lookups.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMHDRTerrainShader extends BaseShader 
{
    private int rm_Vertex;
    /**
     * Per-vertex blend weight: 0 selects diffuseMap and 1 selects diffuseMap2.
     */
    private int rm_R;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    
    private int matViewProjection;
    
    private int hdrDistance;
    private int hdrStartDistance;
    private int hdrAmbient;
    
    private int diffuseMap;
    private int diffuseMap2;
    private int lightMap;
    private int gradientMap;
    
    /**
     * Picks component 0 to 3 of the lightMap texel as the lightmap value.
     */
    private int lightmapChannel;
    
    @Override
    protected void fillCode() 
    {
        // Ambient fades over a band that begins at hdrStartDistance and is hdrDistance long,
        // measured in clip-space length. With start 10 and distance 40, a vertex at length 30
        // gives depth_term 0.5 and vDist = 0.5 × hdrAmbient. vR passes rm_R through unchanged so
        // it interpolates across the triangle.
        vertexShaderCode = 
            "precision highp float;\n" +
            "varying vec2 Texcoord0;\r\n" +
            "varying vec2 Texcoord1;\r\n" +
            "\r\n" +
            "uniform mat4 matViewProjection;\r\n" +
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "attribute vec2 rm_TexCoord1;\r\n" +
            "attribute float rm_R;\r\n" +
            "\r\n" +
            "varying vec4 vDist;\r\n" +
            "varying float vR;\r\n" +
            "\r\n" +
            "uniform float hdrDistance;\r\n" +
            "uniform float hdrStartDistance;\r\n" +
            "uniform vec4 hdrAmbient;\r\n" + 
            "\r\n" +
            "void main( void )\r\n" +
            "{\r\n" +
            "   gl_Position = matViewProjection * rm_Vertex;\r\n" +
            "   Texcoord0    = rm_TexCoord0;\r\n" +
            "   Texcoord1    = rm_TexCoord1;\r\n" +
            "    \r\n" + 
            "   float depth_term = clamp((length(gl_Position) - hdrStartDistance) / hdrDistance, 0.0, 1.0);\r\n" +
            "   vDist = hdrAmbient * (1.0 - depth_term);\r\n" +
            "   vR = rm_R;\r\n" +
            "}";
        
        // mix with vR 0.25 takes 75% of base and 25% of base2. The gradient is read at x 0.5, and
        // the factor 2.0 means a lightmap colour of 0.5 leaves the blended texel as it is.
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
            "void main( void )\r\n" +
            "{\r\n" +
            "    float lm = texture2D( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
            "    vec4 base = texture2D(diffuseMap, Texcoord1);\r\n" +
            "    vec4 base2 = texture2D(diffuseMap2, Texcoord1);\r\n" +
            "\r\n" +
            "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0.5,lm));\r\n" +
            "    gl_FragColor = 2.0 * mix(base, base2, vR) * lmColor;\r\n" +
            "}";        
    }
    
    @Override
    protected void fillUniformsAttributes() 
    {
        // Each name must match a declaration in the source strings exactly, because every location
        // is looked up by that name.
        matViewProjection = getUniform("matViewProjection");
        
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        rm_R = getAttrib("rm_R");
        
        hdrDistance = getUniform("hdrDistance");
        hdrStartDistance = getUniform("hdrStartDistance");
        hdrAmbient = getUniform("hdrAmbient");
        
        diffuseMap = getUniform("diffuseMap");
        diffuseMap2 = getUniform("diffuseMap2");
        lightMap = getUniform("lightMap");
        gradientMap = getUniform("gradientMap");
        
        lightmapChannel = getUniform("lightmapChannel");
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }
    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }
    public int getMatViewProjection() {
        return matViewProjection;
    }
    public int getHdrDistance() {
        return hdrDistance;
    }
    public int getHdrStartDistance() {
        return hdrStartDistance;
    }
    public int getHdrAmbient() {
        return hdrAmbient;
    }
    public int getDiffuseMap() {
        return diffuseMap;
    }
    public int getLightMap() {
        return lightMap;
    }
    public int getGradientMap() {
        return gradientMap;
    }
    public int getLightmapChannel() {
        return lightmapChannel;
    }
    public int getRm_R() {
        return rm_R;
    }
    public int getDiffuseMap2() {
        return diffuseMap2;
    }
}
