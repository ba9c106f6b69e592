/*
 * Holds an RGB colour as three public floats, made either from 0-255 integers divided by 255 or
 * from floats kept as given.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * An RGB colour with components in 0..1, ready for glUniform4f.
 */
public class GLColor {

	public float r, g, b;

	/**
	 * Takes 0-255 components and scales them to 0..1, so (255, 128, 0) gives (1, 0.502, 0).
	 */
	public GLColor(int r, int g, int b) {
		this.r = r / 255f;
		this.g = g / 255f;
		this.b = b / 255f;
	}

	public GLColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

}
