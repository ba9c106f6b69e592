/*
 * Evaluates three independent Splines at the same t to give a point in space, and takes a heading
 * from a short forward step in x and y.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * A closed path in space: one {@link Spline} per axis, so each array follows the same padding
 * rule (two leading and two trailing entries that the spline fills itself).
 */
public class Spline3D {

	/**
	 * Step along the loop used to take the path direction for the heading.
	 */
	private static final double HEADING_STEP = 0.0001;

	private Spline splineX;
	private Spline splineY;
	private Spline splineZ;

	/**
	 * The three arrays should have the same length, so that t = k / m is the same point on every
	 * axis.
	 */
	public Spline3D(double[] x, double[] y, double[] z) {
		splineX = new Spline(x);
		splineY = new Spline(y);
		splineZ = new Spline(z);
	}

	/**
	 * Returns a new point on each call, because callers keep and change the result.
	 */
	public Point3D getCurrentPoint(double t) {
		return new Point3D((float) splineX.getCurrentPoint(t), (float) splineY.getCurrentPoint(t),
				(float) splineZ.getCurrentPoint(t));
	}

	/**
	 * Heading of the path at t: z is atan2(dy, dx) of the direction of travel in degrees, so moving
	 * along +X gives 0 and along +Y gives 90. x and y are 0.
	 */
	public Point3D getRotation(double t) {
		// The direction is taken from the point at t to a point a little further on.
		double dx = splineX.getCurrentPoint(t + HEADING_STEP) - splineX.getCurrentPoint(t);
		double dy = splineY.getCurrentPoint(t + HEADING_STEP) - splineY.getCurrentPoint(t);
		// The splines use only the fractional part of t, so a step past 1 wraps to the start of
		// the loop and the heading stays continuous across the seam; dz is ignored.
		return new Point3D(0, 0, (float) Math.toDegrees(Math.atan2(dy, dx)));
	}

}
