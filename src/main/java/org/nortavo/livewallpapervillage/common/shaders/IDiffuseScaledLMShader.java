/*
 * Extends IDiffuseShader with SLM, diffuse scale and second texture-coordinate locations.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public interface IDiffuseScaledLMShader extends IDiffuseShader {

     int getSLM();

     int getDiffuseScale();

     int getRm_TexCoord1();
 }
