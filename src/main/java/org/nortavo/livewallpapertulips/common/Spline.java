/*
 * Interpolates one coordinate along a closed loop. The constructor copies the array and fills the
 * padding with wrapped-round points, and getCurrentPoint maps t to a segment and evaluates the
 * Catmull-Rom cubic over its four neighbouring points.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * A closed Catmull-Rom spline through values[2] .. values[n - 3]. The two leading and two trailing
 * entries are padding: the spline fills them itself from the other end of the list, so the curve
 * runs from the last point back into the first and forms a loop.
 */
public class Spline {

	/**
	 * Copy of the caller's values with the padding filled in, so the caller's array stays as given.
	 */
	private double[] points;
	/**
	 * Number of points the curve passes through, n - 4.
	 */
	private int count;

	public Spline(double[] values) {
		count = values.length - 4;
		points = values.clone();
		// Padding wraps round: [p(m-2), p(m-1), p0 .. p(m-1), p0, p1]
		points[0] = points[2 + wrap(count - 2)];
		points[1] = points[2 + wrap(count - 1)];
		points[count + 2] = points[2];
		points[count + 3] = points[2 + wrap(1)];
	}

	/**
	 * A modulo that stays within 0..count-1 even for negative i: with count 8, wrap(-1) is 7.
	 */
	private int wrap(int i) {
		return ((i % count) + count) % count;
	}

	/**
	 * @param t position on the loop; only its fractional part counts. t = k / m is the k-th point
	 *          (m points), so t = 0 is values[2].
	 */
	public double getCurrentPoint(double t) {
		double u = (t - Math.floor(t)) * count;
		// With 8 points and t = 0.3, u is 2.4, so k = 2 and f = 0.4, and the segment uses
		// points[3] to points[6].
		int k = (int) Math.floor(u);
		double f = u - k;
		if (k >= count) {
			// t just below 1 can round up to a whole loop
			k = 0;
			f = 0;
		}
		// Segment k runs from points[k + 2] to points[k + 3], with one neighbour on each side.
		double p0 = points[k + 1];
		double p1 = points[k + 2];
		double p2 = points[k + 3];
		double p3 = points[k + 4];
		// At f = 0 this gives p1 and at f = 1 it gives p2, so the curve passes through every
		// point.
		return 0.5 * (2 * p1
				+ (p2 - p0) * f
				+ (2 * p0 - 5 * p1 + 4 * p2 - p3) * f * f
				+ (3 * p1 - p0 - 3 * p2 + p3) * f * f * f);
	}

}
