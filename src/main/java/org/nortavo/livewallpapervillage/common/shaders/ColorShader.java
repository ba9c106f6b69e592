/*
 * Builds a flat-color program: vertices are transformed by one matrix and every fragment gets the
 * same color uniform. fillCode supplies both sources, and fillUniformsAttributes stores the
 * handles for the matrix, the position attribute and the color, which the getters expose for
 * setting before a draw.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ColorShader extends BaseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int color;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void fillCode() {
        // No texture coordinates are passed on, so the color uniform alone decides the output.
        vertexShaderCode = "uniform highp mat4 view_proj_matrix;\n" +
                           "attribute highp vec4 rm_Vertex;\n" +
                           "void main() {\n" +
                           "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                           "}\n";
        fragmentShaderCode = "precision mediump float;\n" +
                             "uniform vec4 color;\n" +
                             "void main() {\n" +
                             "  gl_FragColor = color;\n" +
                             "}\n";
    }
    @Override
	protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        color = getUniform("color");
	}
}
