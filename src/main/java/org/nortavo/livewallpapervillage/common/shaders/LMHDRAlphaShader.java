/*
 * Stores the GLSL source and handles for a static lightmapped shader with an alpha cut-out, which
 * the fir and depth-of-field shaders extend. fillCode writes a vertex program that projects
 * vertices, derives two UV pairs from the second texture set and fades an ambient colour with
 * clip-space distance. It also writes a fragment program that discards masked texels and lights
 * the rest. fillUniformsAttributes records one handle per GLSL name, and the getters return those
 * ints.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMHDRAlphaShader extends BaseShader {
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int matViewProjection;
    private int hdrDistance;
    private int hdrStartDistance;
    private int hdrAmbient;
    private int diffuseMap;
    private int lightMap;
    private int gradientMap;
    private int lightmapChannel;
    private int alphaMap;

    @Override
    protected void fillCode() {
        // Texcoord1 scales u by 0.25, so diffuse reads cover only the texture's left quarter (u
        // 0.8 reads 0.2). Texcoord2 keeps the raw coordinates for the alpha mask. depth_term is
        // the clip-space vector length past hdrStartDistance divided by hdrDistance, then clamped:
        // with start 5 and distance 20, a length of 10 gives 0.25 and keeps three quarters of
        // hdrAmbient. hdrDistance must not be zero.
        this.vertexShaderCode =
                "precision highp float;\n" +
                "varying vec2 Texcoord0;\r\n" +
                "varying vec2 Texcoord1;\r\n" +
                "varying vec2 Texcoord2;\r\n" +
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
                "   Texcoord1    = rm_TexCoord1 * vec2(0.25, 1.0);\r\n" +
                "   Texcoord2    = rm_TexCoord1;\r\n" +
                "    \r\n" +
                "   float depth_term = clamp((length(gl_Position) - hdrStartDistance) / hdrDistance, 0.0, 1.0);\r\n" +
                "   vDist = hdrAmbient * (1.0 - depth_term);\r\n" +
                "}";
        // lightmapChannel picks which lightmap channel selects a gradientMap row at u 0. Adding
        // vDist and then doubling means an lmColor of 0.5 reproduces the diffuse colour and 1.0
        // doubles it. The mask test uses only green, and exactly 0.5 is kept.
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
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Subclasses that add uniforms call this first. Each name must match its GLSL declaration
        // exactly, since lookup is by string.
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
        alphaMap = getUniform("alphaMap");
    }

    /**
     * Like every getter here, this returns 0 until fillUniformsAttributes has run.
     */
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

    public int getAlphaMap() {
        return alphaMap;
    }
}
