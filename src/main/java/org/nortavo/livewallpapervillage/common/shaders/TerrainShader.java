/*
 * Supplies a GLSL program that places vertices with a single view-projection matrix and colours
 * each fragment by its vertex's model-space height. It also looks up the uniform and attribute
 * locations that the draw code reads through the getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Untextured terrain coloured by height. Only the position is read, so it draws any vertex layout
 * (drawTerrainVBOTranslatedRotatedScaled uses a 20-byte stride).
 */
public class TerrainShader extends BaseShader {
    private int view_proj_matrix;
    private int rm_Vertex;

    /**
     * Holds the matrix uniform's location, which is 0 until fillUniformsAttributes has run.
     */
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    /**
     * At z = 100, h is 0.5, giving the colour (0.425, 0.525, 0.35); below 0 or above 200, h is
     * clamped and the colour stays at the end value.
     */
    @Override
    protected void fillCode() {
        // The height is the model-space z, before the matrix moves the terrain.
        vertexShaderCode = "uniform highp mat4 view_proj_matrix;\n" +
                           "attribute highp vec4 rm_Vertex;\n" +
                           "varying mediump float vHeight;\n" +
                           "void main() {\n" +
                           "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                           "  vHeight = rm_Vertex.z;\n" +
                           "}\n";
        // Dark green at z = 0 up to pale grey-green at z = 200 (the village spans z 0..200).
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying mediump float vHeight;\n" +
                             "void main() {\n" +
                             "  float h = clamp(vHeight / 200.0, 0.0, 1.0);\n" +
                             "  gl_FragColor = vec4(mix(vec3(0.15, 0.3, 0.1), vec3(0.7, 0.75, 0.6), h), 1.0);\n" +
                             "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The names passed here must match the identifiers in the shader source, or the lookup
        // fails.
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
    }
}
