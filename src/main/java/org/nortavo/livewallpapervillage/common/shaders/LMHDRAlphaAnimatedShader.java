/*
 * Holds the GLSL source and looked-up handles for a lightmapped, alpha-tested shader whose
 * vertices sway. The vertex program projects each vertex, fades an ambient term with clip-space
 * distance, and offsets vertices by two sine waves that wavePhase drives and animMatrix weights.
 * The fragment program drops texels whose alpha-map green is below one half and lights the rest
 * from a lightmap channel remapped through a gradient texture. fillUniformsAttributes stores one
 * handle per name, and the getters return them, each 0 until that call.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMHDRAlphaAnimatedShader extends BaseShader {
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
    /**
     * Handle for the phase fed to both sines. With a vertex xy length of 20 and phase 0, x uses
     * sin(2.0) ≈ 0.91 and y uses sin(0.74) ≈ 0.67, so a weight of 0.6 moves the vertex about 1.64
     * and 1.21 clip units. The wavelengths 10 and 27 keep x and y out of step.
     */
    private int wavePhase;
    /**
     * Handle for the mat3 applied to (u, 1 - v, 1) of the second UV set; the trailing 1 lets its
     * third column add a 2D offset. The clamped result sets the sway weight: zero when x is below
     * 0.1, otherwise y, so (0.3, 0.6) yields 0.6.
     */
    private int animMatrix;

    @Override
    protected void fillCode() {
        // Texcoord1 scales u to a quarter, so the diffuse texture is read only from its 0..0.25
        // band (u 1.0 reads 0.25). Texcoord2 keeps the full range. depth_term ramps from 0 to 1
        // over hdrDistance past hdrStartDistance, measured on the whole clip-space vector: with
        // start 10 and distance 40, a length of 30 halves hdrAmbient, and a length of 50 or more
        // removes it. hdrDistance must be non-zero.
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
                "uniform float wavePhase;\r\n" +
                "\r\n" +
                "//float vec4 animRange;\r\n" +
                "uniform mat3 animMatrix;\r\n" +
                "\r\n" +
                "const float ANIM_SCALE = 3.0;\r\n" +
                "const float WAVE_LENGTH = 10.0;\r\n" +
                "const float WAVE_LENGTH2 = 27.0;\r\n" +
                "const float UV_ANIM_SCALE = 0.001;\r\n" +

                "void main( void )\r\n" +
                "{\r\n" +
                "   gl_Position = matViewProjection * rm_Vertex;\r\n" +
                "   Texcoord0    = rm_TexCoord0;\r\n" +
                "   Texcoord1    = rm_TexCoord1 * vec2(0.25, 1.0);\r\n" +
                "   Texcoord2    = rm_TexCoord1;\r\n" +
                "    \r\n" +
                "   float depth_term = clamp((length(gl_Position) - hdrStartDistance) / hdrDistance, 0.0, 1.0);\r\n" +
                "   vDist = hdrAmbient * (1.0 - depth_term);\r\n" +

                "   vec3 animCoords = vec3(Texcoord2.x, 1.0 - Texcoord2.y, 1.0);\r\n" +
                "   animCoords = clamp(animMatrix * animCoords, 0.0, 1.0);\r\n" +
                "   float vAnim = step(0.1,animCoords.x);\r\n" +
                "   vAnim *= animCoords.y;\r\n" +
                "   \r\n" +
                "   float waveCoef = sin(wavePhase + length(rm_Vertex.xy) / WAVE_LENGTH);\r\n" +
                "   float waveCoef2 = sin(wavePhase + length(rm_Vertex.xy) / WAVE_LENGTH2);\r\n" +
                "   gl_Position.x += ANIM_SCALE * vAnim * waveCoef;\r\n" +
                "   gl_Position.y += ANIM_SCALE * vAnim * waveCoef2;\r\n" +
                "   //gl_Position.x += ANIM_SCALE * vAnim * timeX;\r\n" +
                "   //gl_Position.y += ANIM_SCALE * vAnim * timeY;\r\n" +
                "   Texcoord0.y += vAnim * waveCoef * UV_ANIM_SCALE;" +
                "}";
        // The lightmap value picks a gradient row at u 0, and vDist is added before the doubling,
        // so a gradient colour of 0.5 with no ambient leaves the diffuse colour unchanged.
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
        // Names must match the GLSL identifiers exactly; the DOF subclass calls this first and
        // then adds its own lookups.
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
        wavePhase = getUniform("wavePhase");
        animMatrix = getUniform("animMatrix");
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

    public int getAlphaMap() {
        return alphaMap;
    }

    public int getWavePhase() {
        return wavePhase;
    }

    public int getAnimMatrix() {
        return animMatrix;
    }
}
