/*
 * Location getters for the focus, range, viewport dimension and blur inputs.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public interface IDOFShader {
     int getFocus();

     int getRange();

     int getfViewportDimensions();

     int getBlur();
}
