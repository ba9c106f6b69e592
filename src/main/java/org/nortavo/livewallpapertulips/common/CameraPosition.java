/*
 * Pairs an eye point with the point it looks at; the getters return the stored Point3D objects, so
 * changing them moves the camera.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * An eye position and the point it looks at. The points are kept by reference.
 */
public class CameraPosition {

	private Point3D position;
	private Point3D target;

	public CameraPosition(Point3D position, Point3D target) {
		this.position = position;
		this.target = target;
	}

	public Point3D getPosition() {
		return position;
	}

	public Point3D getTarget() {
		return target;
	}

}
