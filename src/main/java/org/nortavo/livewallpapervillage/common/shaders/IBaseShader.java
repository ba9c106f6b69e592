/*
 * Location getters for a matrix, vertex position and first texture coordinate.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public interface IBaseShader {

     int getView_proj_matrix();

     int getRm_Vertex();

     int getRm_TexCoord0();
}
