/*
 * Lists the camera modes; VillagePrefs.getCameraMode maps stored codes onto the first five.
 */
package org.nortavo.livewallpapervillage.common;

public enum CameraMode {
	Cinematic, Fixed, Swipe1, Swipe2, Swipe3, Navigation, Walking
}
