/*
 * Builds an outline program. Each vertex is pushed out along its normal by an amount that grows
 * with its distance, and the mesh is drawn in one color that fades between two colors by distance.
 * fillCode writes both sources, and fillUniformsAttributes stores the attribute and uniform
 * handles for callers to set before drawing.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class EdgeShader extends BaseShader {
    private int rm_Vertex;
    private int rm_Normal;
    private int view_proj_matrix;
    private int uThickness1;
    private int uDepthHack;
    private int color1;
    private int color2;
    private int mixDist;
    private int xOffset;

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getuThickness1() {
        return uThickness1;
    }

    public int getuDepthHack() {
        return uDepthHack;
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    public int getMixDist() {
        return mixDist;
    }

    public int getxOffset() {
        return xOffset;
    }

    @Override
    protected void fillCode() {
        // dist is the clip-space w, which for a perspective projection is the depth in front of
        // the camera. Scaling the normal offset by it keeps the outline's on-screen width near
        // constant: thickness 0.01 at dist 20 pushes the vertex 0.2 units. Adding xOffset times
        // dist to clip x shifts the result by xOffset after the divide by w, while uDepthHack is
        // added to clip z unscaled. Color fades by dist / mixDist, so with mixDist 100 a vertex at
        // dist 25 is 25% of the way from color1 to color2.
        this.vertexShaderCode =
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec3 rm_Normal;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "uniform float uThickness1;\r\n" +
            "uniform float uDepthHack;\r\n" +
            "uniform vec4 color1;\r\n" +
            "uniform vec4 color2;\r\n" +
            "uniform float mixDist;\r\n" +
            "uniform float xOffset;\r\n" +
            "\r\n" +
            "varying vec4 vColor;\r\n" +
            "void main( void )\r\n" +
            "{\r\n" +
            "   vec4 pos = vec4(rm_Vertex.xyz, 1.0);\r\n" +
            "   float dist = (view_proj_matrix * pos).w;\r\n" +
            "   //float dist = length(view_proj_matrix * pos);\r\n" +
            "   vec4 normal = vec4(rm_Normal, 0.0);\r\n" +
            "   //pos.xyz *= dist / 1000.0;\r\n" +
            "   pos += normal * (uThickness1 * dist);\r\n" +
            "   gl_Position = view_proj_matrix * pos;\r\n" +
            "   gl_Position.x += xOffset * dist;\r\n" +
            "   gl_Position.z += uDepthHack;\r\n" +
            "   vColor = mix(color1, color2, clamp(dist / mixDist, 0.0, 1.0));\r\n" +
            "}";
        this.fragmentShaderCode =
            "precision mediump float;\r\n" +
            "varying vec4 vColor;void main( void )\r\n" +
            "{\r\n" +
            "    gl_FragColor = vColor;\r\n" +
            "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        this.rm_Vertex = getAttrib("rm_Vertex");
        this.rm_Normal = getAttrib("rm_Normal");
        this.view_proj_matrix = getUniform("view_proj_matrix");
        this.uThickness1 = getUniform("uThickness1");
        this.uDepthHack = getUniform("uDepthHack");
        this.color1 = getUniform("color1");
        this.color2 = getUniform("color2");
        this.mixDist = getUniform("mixDist");
        this.xOffset = getUniform("xOffset");
    }
}
