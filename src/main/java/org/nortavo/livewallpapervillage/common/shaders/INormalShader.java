/*
 * Extends IBaseShader with the location of a per-vertex normal attribute.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public interface INormalShader extends IBaseShader {
     int getRm_Normal();
}
