/*
 * Replaces both programs of the alpha-tested lightmap shader with a form that has no separate
 * diffuse coordinate, and inherits the parent's lookups and getters unchanged.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRAlphaFirShader extends LMHDRAlphaShader {
    @Override
    protected void fillCode() {
        // Because fillCode skips super, all of both programs is written here. Only Texcoord0 and
        // Texcoord2 are written, and Texcoord2 is the raw second UV set, so the diffuse texture is
        // read across its full width rather than the parent's left quarter. The distance-faded
        // ambient is computed as in the parent.
        this.vertexShaderCode =
                "precision highp float;\n" +
                "varying vec2 Texcoord0;\r\n" +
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
                "   Texcoord2    = rm_TexCoord1;\r\n" +
                "    \r\n" +
                "   float depth_term = clamp((length(gl_Position) - hdrStartDistance) / hdrDistance, 0.0, 1.0);\r\n" +
                "   vDist = hdrAmbient * (1.0 - depth_term);\r\n" +
                "}";
        // The diffuse texture and the alpha mask share Texcoord2, so both map onto the surface the
        // same way. A texel whose mask green is 0.4 is discarded even when its diffuse colour is
        // opaque.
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
                "}";
    }
}
