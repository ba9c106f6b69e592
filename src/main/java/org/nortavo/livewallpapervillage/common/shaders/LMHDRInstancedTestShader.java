/*
 * Draws instanced copies of the lightmapped mesh with GLSL ES 3.00 programs, using the lookups and
 * getters inherited from the parent. The vertex program shifts each instance along model-space y
 * before projection. The fragment program lights with the lightmap and gradient as the other
 * shaders do, without an alpha test or blur.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class LMHDRInstancedTestShader extends LMHDRShader {
    @Override
    protected void fillCode() {
        // #version 300 es has to be the first line, and it needs an OpenGL ES 3.0 context. Each
        // instance moves up 120 units, so instance 0 stays in place and instance 3 shifts by 360.
        // Texcoord1 keeps the full u range.
        this.vertexShaderCode =
                "#version 300 es\r\n" +
                "precision highp float;\n" +
                "out vec2 Texcoord0;\r\n" +
                "out vec2 Texcoord1;\r\n" +
                "\r\n" +
                "uniform mat4 matViewProjection;\r\n" +
                "in vec4 rm_Vertex;\r\n" +
                "in vec2 rm_TexCoord0;\r\n" +
                "in vec2 rm_TexCoord1;\r\n" +
                "\r\n" +
                "out vec4 vDist;\r\n" +
                "\r\n" +
                "uniform float hdrDistance;\r\n" +
                "uniform float hdrStartDistance;\r\n" +
                "uniform vec4 hdrAmbient;\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "float f = float(gl_InstanceID);\r\n" +
                ";vec4 v = rm_Vertex;\r\n" +
                "v.y += 120.0 * f;\r\n" +
                "   gl_Position = matViewProjection * v;\r\n" +
                "   Texcoord0    = rm_TexCoord0;\r\n" +
                "   Texcoord1    = rm_TexCoord1;\r\n" +
                "    \r\n" +
                "   float depth_term = clamp((length(gl_Position) - hdrStartDistance) / hdrDistance, 0.0, 1.0);\r\n" +
                "   vDist = hdrAmbient * (1.0 - depth_term);\r\n" +
                "}";
        // In this version, in and out replace varying, texture replaces texture2D, and the
        // declared fragColor output takes the place of gl_FragColor.
        this.fragmentShaderCode =
                "#version 300 es\r\n" +
                "precision mediump float;\n" +
                "uniform sampler2D diffuseMap;\r\n" +
                "uniform sampler2D lightMap;\r\n" +
                "uniform sampler2D gradientMap;\r\n" +
                "uniform int lightmapChannel;\r\n" +
                "\r\n" +
                "in vec2 Texcoord0;\r\n" +
                "in vec2 Texcoord1;\r\n" +
                "in vec4 vDist;\r\n" +
                "out vec4 fragColor;\r\n" +
                "void main( void )\r\n" +
                "{\r\n" +
                "    float lm = texture( lightMap, Texcoord0 )[lightmapChannel];\r\n" +
                "    vec4 base = texture(diffuseMap, Texcoord1);\r\n" +
                "\r\n" +
                "    vec4 lmColor = vDist + texture(gradientMap,vec2(0,lm));\r\n" +
                "    fragColor = 2.0 * base * lmColor;\r\n" +
                "}";
    }
}
