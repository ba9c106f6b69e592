/*
 * Checks Spline3D and RotatingTimer with plain JUnit. A spline is built from coordinate arrays
 * with two padding entries at each end. Its interior points are spread evenly over t in [0, 1),
 * and the path closes back to the first point. RotatingTimer turns elapsed time between two clock
 * readings into a fraction of its period, kept in [0, 1).
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The closed paths the butterflies, characters and camera follow, and the timers that move them.
 */
public class PathsAndTimersTest {

	/** A 100 x 100 square flown anticlockwise from (0, 0), padded as the renderers pad it. */
	private static final Spline3D SQUARE = new Spline3D(
			new double[] {0, 0, 0, 100, 100, 0, 0, 0},
			new double[] {0, 0, 0, 0, 100, 100, 0, 0},
			new double[] {0, 0, 5, 5, 5, 5, 0, 0});

	@Test
	public void splinePassesThroughItsPointsAndClosesTheLoop() {
		// butterfly1 of Insects: the fewest interior points a caller gives (three)
		double[] x = {1977.306519, 1821.633545, 1976.171021};
		double[] y = {8539.534180, 8432.178711, 8337.882813};
		double[] z = {61.203957, 61.203957, 61.203957};
		// Padding adds two zeros at each end; the path must still run only through the three given
		// points.
		Spline3D spline = new Spline3D(padded(x), padded(y), padded(z));
		for (int k = 0; k < 3; k++) {
			// Three points sit at t = 0, 1/3 and 2/3.
			assertPoint("point " + k, x[k], y[k], z[k], spline.getCurrentPoint(k / 3.0), 1e-3);
		}
		// just before the end of the loop the path is back at the first point, and just after the
		// start it leaves it: no jump across the wrap
		assertPoint("t -> 1", x[0], y[0], z[0], spline.getCurrentPoint(1 - 1e-7), 0.05);
		assertPoint("t -> 0", x[0], y[0], z[0], spline.getCurrentPoint(1e-7), 0.05);
		// callers move the point they get: that must not move the path
		Point3D quarter = spline.getCurrentPoint(0.25);
		quarter.x += 500;
		// The point is compared with a fresh call, so changing the returned object must not change
		// later results.
		assertEquals(spline.getCurrentPoint(0.25).x, quarter.x - 500, 1e-3);
	}

	@Test
	public void rotationIsTheHeadingOfTravelInDegrees() {
		// SQUARE's interior points (0,0), (100,0), (100,100), (0,100) sit at t = 0, 1/4, 1/2 and
		// 3/4. At t = 1/8 the path is midway along the first side, heading +x, and the heading is
		// read from rotation.z.
		assertHeading("along +x", 0, SQUARE.getRotation(1 / 8.0));
		assertHeading("along +y", 90, SQUARE.getRotation(3 / 8.0));
		assertHeading("along -x", 180, SQUARE.getRotation(5 / 8.0));
		assertHeading("along -y", -90, SQUARE.getRotation(7 / 8.0));
		// at the first corner the path turns from -y to +x, the same on both sides of the wrap
		assertHeading("t = 0", -45, SQUARE.getRotation(0));
		assertHeading("t -> 1", -45, SQUARE.getRotation(1 - 1e-6));
	}

	@Test
	public void rotatingTimerAdvancesByElapsedOverPeriodAndWraps() {
		RotatingTimer timer = new RotatingTimer(300);
		// iterate takes the current time, then the previous time: 75 ms over a 300 ms period gives
		// 0.25.
		timer.iterate(1075, 1000);
		assertEquals(0.25f, timer.getTimer(), 1e-5f);
		// 225 more ms brings the total to 1.0, which wraps to 0.
		timer.iterate(1300, 1075);
		assertEquals("a whole loop wraps to 0", 0f, timer.getTimer(), 1e-5f);
		// 1000 / 300 = 3.333, which keeps 1/3.
		timer.iterate(2000, 1000);
		assertEquals("whole loops are dropped", 1 / 3f, timer.getTimer(), 1e-5f);
		// -120 / 300 = -0.4, so 1/3 - 0.4 = -0.067, and adding 1 gives 0.933.
		timer.iterate(1000, 1120);
		assertEquals("a clock set back wraps into [0, 1)", 1 / 3f - 0.4f + 1, timer.getTimer(), 1e-5f);
	}

	/** Two entries of padding at each end, as in Insects. */
	private static double[] padded(double[] points) {
		double[] values = new double[points.length + 4];
		System.arraycopy(points, 0, values, 2, points.length);
		return values;
	}

	private static void assertPoint(String what, double x, double y, double z, Point3D p, double delta) {
		assertEquals(what + " x", x, p.x, delta);
		assertEquals(what + " y", y, p.y, delta);
		assertEquals(what + " z", z, p.z, delta);
	}

	private static void assertHeading(String what, double degrees, Point3D rotation) {
		// Maps the difference into [-180, 180) so that equal headings written differently match;
		// e.g. 270 against -90 gives (360 % 360 + 540) % 360 - 180 = 0.
		double diff = ((rotation.z - degrees) % 360 + 540) % 360 - 180;
		assertEquals(what + ": got " + rotation.z, 0, diff, 0.5);
	}

}
