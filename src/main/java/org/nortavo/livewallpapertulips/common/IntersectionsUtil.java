/*
 * Stores a screen width and height through two setters; both stay 0 until they are set.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Holds the screen size that screen-space intersection checks are measured against.
 */
public class IntersectionsUtil {

	private int screenWidth;
	private int screenHeight;

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

}
