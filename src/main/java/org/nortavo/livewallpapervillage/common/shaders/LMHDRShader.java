/*
 * Builds a lightmapped GLSL ES program whose ambient light fades with distance from the camera.
 * fillCode writes the vertex and fragment source into the inherited vertexShaderCode and
 * fragmentShaderCode strings. fillUniformsAttributes then stores, in one int field per shader
 * variable, what getUniform or getAttrib returns for that variable's name. The getters hand those
 * ints to drawing code, which supplies the matrix, the fade values, three textures and the channel
 * index.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMHDRShader extends BaseShader 
{
    /**
     * Attribute fields: rm_TexCoord0 reaches the lightmap lookup and rm_TexCoord1 the diffuse
     * lookup, the reverse of what the field order suggests.
     */
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    
    private int matViewProjection;
    
    /**
     * hdrStartDistance is the clip-space length where ambient starts to fade, hdrDistance is the
     * length of the fade band, and hdrAmbient is the colour at full strength.
     */
    private int hdrDistance;
    private int hdrStartDistance;
    private int hdrAmbient;
    
    private int diffuseMap;
    private int lightMap;
    private int gradientMap;
    
    /**
     * Index 0 to 3 that chooses which RGBA component of the lightMap texel is used as the lightmap
     * value.
     */
    private int lightmapChannel;
    
    @Override
    protected void fillCode() 
    {
        // depth_term ramps from 0 to 1 across the fade band. With hdrStartDistance 10 and
        // hdrDistance 40, a vertex at length 30 gives (30-10)/40 = 0.5, so vDist is half of
        // hdrAmbient; below 10 it is the full colour and from 50 on it is zero.
        vertexShaderCode = 
            "precision highp float;\n" +
            "varying vec2 Texcoord0;\r\n" +
            "varying vec2 Texcoord1;\r\n" +
            "\r\n" +
            "uniform mat4 matViewProjection;\r\n" +
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "attribute vec2 rm_TexCoord1;\r\n" +
            "\r\n" +
            "varying vec4 vDist;\r\n" +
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
            "}";
        
        // The lightmap value picks a texel of gradientMap at x 0, and the faded ambient is added
        // to it. The factor 2.0 means a combined colour of 0.5 leaves the diffuse texel unchanged,
        // while brighter values lighten it.
        fragmentShaderCode = 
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
            "void main( void )\r\n" +
            "{\r\n" +
            "    float lm = texture2D( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
            "    vec4 base = texture2D(diffuseMap, Texcoord1);\r\n" +
            "\r\n" +
            "    vec4 lmColor = vDist + texture2D(gradientMap,vec2(0,lm));\r\n" +
            "    gl_FragColor = 2.0 * base * lmColor;\r\n" +
            "}";        
    }
    
    @Override
    protected void fillUniformsAttributes() 
    {
        matViewProjection = getUniform("matViewProjection");
        
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        
        hdrDistance = getUniform("hdrDistance");
        hdrStartDistance = getUniform("hdrStartDistance");
        hdrAmbient = getUniform("hdrAmbient");
        
        diffuseMap = getUniform("diffuseMap");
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
}
