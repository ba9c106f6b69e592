/*
 * Extends IBaseShader with the location of a texture sampler uniform.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public interface IDiffuseShader extends IBaseShader {

     int getSTexture();

}
