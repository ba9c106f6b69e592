/*
 * A plain holder of three float coordinates; the constructor with no arguments leaves all three at
 * 0.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * A mutable point. Fields are public because the renderers write them every frame.
 */
public class Point3D {

	public float x, y, z;

	public Point3D() {
	}

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
