/*
 * Builds every camera path, fixed view and walking loop once, in a static initialiser, and hands
 * out the same objects through static getters. Each Spline3D here has eight points, so t = k / 8
 * lands on the k-th point: the cinematic camera is at (1800, 7300, 350) at t = 0 and at (3150,
 * 8650, 380) at t = 0.25. The start and end arrays match by index, so a swipe must read the same
 * index from both.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline;
import org.nortavo.livewallpapertulips.common.Spline3D;

/**
 * Camera data and walking paths in the village's own coordinates: z is up, the houses stand
 * within x 900..2700, y 7900..9400 and reach z 240 at most, the ground is at z 0.
 */
public class Cameras {

	/**
	 * Built once when the class loads and shared by every caller, like the splines in Insects.
	 */
	private static CameraPosition[] cameraPositions;
	/**
	 * Start and end of each swipe mode: index 0 is Swipe1, 1 Swipe2, 2 Swipe3.
	 */
	private static CameraPosition[] positionsStart;
	private static CameraPosition[] positionsEnd;
	/**
	 * The cinematic path; its camera, look-at and banking splines are all given below.
	 */
	private static CameraPath path;
	/**
	 * The NewYear path, on a tighter loop than path.
	 */
	private static CameraPath pathNY;
	/**
	 * All four walking splines are 0 in z everywhere, so the points they return always lie on the
	 * ground.
	 */
	private static Spline3D splineWalking1;
	private static Spline3D splineWalking2;
	private static Spline3D splineWalking3;
	private static Spline3D splineWalking4;

	static {

		// As in Insects, every array begins with two zeros and ends with two zeros (padding the
		// spline fills itself so the loop closes), and the points lie between them. The x, y and z
		// arrays of one spline must keep the same length.

		// Cinematic path: a loop of radius 1350 around the village centre (1800, 8650), starting
		// south and going anticlockwise, 330..460 high, well above the highest roof (230).
		path = new CameraPath();
		// The heights alternate between about 330 and 460, so the camera rises and falls as it
		// circles; Catmull-Rom passes through each value exactly at t = k / 8.
		path.setCameraSpline(new Spline3D(
				new double[] { 0, 0, 1800, 2755, 3150, 2755, 1800, 845, 450, 845, 0, 0 },
				new double[] { 0, 0, 7300, 7695, 8650, 9605, 10000, 9605, 8650, 7695, 0, 0 },
				new double[] { 0, 0, 350, 420, 380, 460, 400, 440, 360, 330, 0, 0 }));
		// The camera looks at the near half of the village: a point 250 from the centre towards
		// the camera, at roof height.
		path.setLookatSpline(new Spline3D(
				new double[] { 0, 0, 1800, 1977, 2050, 1977, 1800, 1623, 1550, 1623, 0, 0 },
				new double[] { 0, 0, 8400, 8473, 8650, 8827, 8900, 8827, 8650, 8473, 0, 0 },
				new double[] { 0, 0, 60, 70, 50, 80, 60, 70, 50, 60, 0, 0 }));
		// Radians; small, so the horizon only tilts a little.
		path.setBankingSpline(new Spline(
				new double[] { 0, 0, 0.03, -0.02, 0.04, -0.03, 0.02, -0.04, 0.03, -0.01, 0, 0 }));

		// NewYear path: a closer loop of radius 430 around the fir (1760, 8700) and the snowmen,
		// 270..310 high, so it clears the roofs it passes (200 at most).
		pathNY = new CameraPath();
		// At t = 0 the NewYear camera stands at (1760, 8270, 280), 430 south of the fir, with its
		// target (1760, 8640, 80) on the same north-south line.
		pathNY.setCameraSpline(new Spline3D(
				new double[] { 0, 0, 1760, 2064, 2190, 2064, 1760, 1456, 1330, 1456, 0, 0 },
				new double[] { 0, 0, 8270, 8396, 8700, 9004, 9130, 9004, 8700, 8396, 0, 0 },
				new double[] { 0, 0, 280, 300, 270, 310, 290, 300, 270, 290, 0, 0 }));
		// The targets form a loop of radius 60 around the fir, so the view swings only gently as
		// the camera circles.
		pathNY.setLookatSpline(new Spline3D(
				new double[] { 0, 0, 1760, 1802, 1820, 1802, 1760, 1718, 1700, 1718, 0, 0 },
				new double[] { 0, 0, 8640, 8658, 8700, 8742, 8760, 8742, 8700, 8658, 0, 0 },
				new double[] { 0, 0, 80, 90, 70, 90, 80, 90, 70, 80, 0, 0 }));
		// The signs alternate, so the roll swings from side to side by at most 0.03.
		pathNY.setBankingSpline(new Spline(
				new double[] { 0, 0, -0.02, 0.02, -0.03, 0.01, -0.02, 0.03, -0.01, 0.02, 0, 0 }));

		// Fixed cameras: the village seen from each side and two diagonals. The renderer shakes
		// the target by up to 150, so the targets sit near the middle of the village.
		cameraPositions = new CameraPosition[6];
		// south
		cameraPositions[0] = new CameraPosition(new Point3D(1800, 7200, 380), new Point3D(1800, 8600, 60));
		// east
		cameraPositions[1] = new CameraPosition(new Point3D(3300, 8650, 420), new Point3D(1900, 8650, 60));
		// north
		cameraPositions[2] = new CameraPosition(new Point3D(1800, 10100, 400), new Point3D(1800, 8700, 60));
		// west
		cameraPositions[3] = new CameraPosition(new Point3D(400, 8700, 380), new Point3D(1700, 8650, 60));
		// south-east, higher
		cameraPositions[4] = new CameraPosition(new Point3D(2900, 7500, 450), new Point3D(1800, 8600, 40));
		// north-west, lower
		cameraPositions[5] = new CameraPosition(new Point3D(900, 9700, 350), new Point3D(1700, 8800, 50));

		// Swipes: the renderer moves the eye and the target on straight lines from start to end,
		// so each pair pans along one side of the village, outside it.
		positionsStart = new CameraPosition[3];
		positionsEnd = new CameraPosition[3];
		// Swipe1: along the south side, west to east
		positionsStart[0] = new CameraPosition(new Point3D(900, 7350, 320), new Point3D(1300, 8500, 60));
		// The eye moves 1800 in x at constant y and z while the target moves 1000, so the view
		// turns a little as it pans.
		positionsEnd[0] = new CameraPosition(new Point3D(2700, 7350, 320), new Point3D(2300, 8500, 60));
		// Swipe2: along the east side, south to north
		positionsStart[1] = new CameraPosition(new Point3D(3250, 7900, 350), new Point3D(2200, 8300, 60));
		// The eye travels 1500 north while the target travels 700, both keeping their x.
		positionsEnd[1] = new CameraPosition(new Point3D(3250, 9400, 350), new Point3D(2200, 9000, 60));
		// Swipe3: along the north side, east to west
		positionsStart[2] = new CameraPosition(new Point3D(2600, 9950, 400), new Point3D(2200, 8900, 50));
		// The eye moves 1700 west and the target 800.
		positionsEnd[2] = new CameraPosition(new Point3D(900, 9950, 400), new Point3D(1400, 8900, 50));

		// Walking paths: closed loops on the ground (z 0) in the lanes between the houses, at
		// least 50 from any wall.

		// walking1: round the square with the fir and the snowmen
		splineWalking1 = new Spline3D(
				new double[] { 0, 0, 1500, 1770, 2020, 2090, 1990, 1760, 1500, 1440, 0, 0 },
				new double[] { 0, 0, 8480, 8400, 8480, 8700, 8920, 8980, 8900, 8690, 0, 0 },
				new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

		// walking2: round the south-east house
		splineWalking2 = new Spline3D(
				new double[] { 0, 0, 2150, 2300, 2470, 2500, 2460, 2300, 2150, 2130, 0, 0 },
				new double[] { 0, 0, 8000, 7960, 8000, 8150, 8320, 8360, 8300, 8150, 0, 0 },
				new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

		// walking3: round the house in the middle of the north row
		splineWalking3 = new Spline3D(
				new double[] { 0, 0, 1700, 1900, 2110, 2130, 2040, 1860, 1760, 1690, 0, 0 },
				new double[] { 0, 0, 9100, 9080, 9120, 9300, 9440, 9450, 9330, 9220, 0, 0 },
				new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

		// walking4: round the west house
		splineWalking4 = new Spline3D(
				new double[] { 0, 0, 1100, 1250, 1390, 1410, 1380, 1250, 1090, 1060, 0, 0 },
				new double[] { 0, 0, 8520, 8500, 8540, 8700, 8870, 8920, 8870, 8700, 0, 0 },
				new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	/**
	 * Returns the shared array itself; the renderer picks one at random for each fixed-camera
	 * loop.
	 */
	public static CameraPosition[] getCameraPositions() {
		return cameraPositions;
	}

	public static CameraPosition[] getPositionsStart() {
		// Returns the shared array, so a write into it changes what every later caller sees.
		return positionsStart;
	}

	public static CameraPosition[] getPositionsEnd() {
		return positionsEnd;
	}

	public static CameraPath getPath() {
		// Returns the same CameraPath object on every call.
		return path;
	}

	public static CameraPath getPathNY() {
		return pathNY;
	}

	public static Spline3D getSplineWalking1() {
		// The walking getters return shared Spline3D objects, but getCurrentPoint makes a new
		// point on each call, so callers may change the points it returns.
		return splineWalking1;
	}

	public static Spline3D getSplineWalking2() {
		return splineWalking2;
	}

	public static Spline3D getSplineWalking3() {
		return splineWalking3;
	}

	public static Spline3D getSplineWalking4() {
		return splineWalking4;
	}

}
