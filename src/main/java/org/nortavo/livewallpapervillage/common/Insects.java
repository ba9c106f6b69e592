/*
 * Builds fixed scene data for two kinds of insects once in a static initializer, when the class is
 * first used: seven 3D spline paths for butterflies and fifty 3D center points for fireflies. Both
 * getters hand out the same static arrays, so every caller shares one set of objects. All
 * coordinates lie in one region, with x from about 1100 to 3130 and y from about 8000 to 9550.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class Insects {

	/**
	 * One Spline3D per butterfly, at indices 0 to 6; each is built from separate x, y and z arrays
	 * of equal length: seven entries for paths with three non-zero points and eight for paths with
	 * four.
	 */
	private static Spline3D[] butterflySplines;
	/**
	 * Sized exactly to the assignments at indices 0 through 49; adding a point without growing the
	 * array makes class initialization fail.
	 */
	private static Point3D[] fireflyCenters;
	
	static {

		// Each coordinate array below opens and closes with two zero entries around the path
		// points, and these are passed to Spline3D as they are. Every z value in butterfly1 is
		// 61.203957, so that path stays at one height, while butterfly3 climbs from 120.58 to
		// 153.35 across its four points.
		butterflySplines = new Spline3D[7];

		// butterfly1
		butterflySplines[0] = new Spline3D(
				new double[] { 0, 0, 1977.306519, 1821.633545, 1976.171021, 0,
						0 },
				new double[] { 0, 0, 8539.534180, 8432.178711, 8337.882813, 0,
						0 },
				new double[] { 0, 0, 61.203957, 61.203957, 61.203957, 0, 0 });

        // butterfly2
		butterflySplines[1] = new Spline3D(
				new double[] { 0, 0, 1987.700073, 1904.874390, 1822.763062,
						1870.875122, 0, 0 },
				new double[] { 0, 0, 8395.793945, 8298.262695, 8402.676758,
						8541.420898, 0, 0 },
				new double[] { 0, 0, 42.962532, 42.962532, 42.962532, 42.962532,
						0, 0 });

        // butterfly3
		butterflySplines[2] = new Spline3D(
				new double[] { 0, 0, 1417.285278, 1295.531616, 1198.020874,
						1324.689087, 0, 0 },
				new double[] { 0, 0, 8436.017578, 8579.939453, 8492.371094,
						8357.409180, 0, 0 },
				new double[] { 0, 0, 120.580864, 120.580864, 150.263519,
						153.353729, 0, 0 });

        // butterfly4
		butterflySplines[3] = new Spline3D(
				new double[] { 0, 0, 1408.789307, 1254.251831, 1409.924805, 0,
						0 },
				new double[] { 0, 0, 8368.954102, 8463.250000, 8570.605469, 0,
						0 },
				new double[] { 0, 0, 198.952698, 198.952698, 198.952698, 0, 0 });

        // butterfly5
		butterflySplines[4] = new Spline3D(
				new double[] { 0, 0, 1621.533081, 1457.062256, 1587.602173, 0,
						0 },
				new double[] { 0, 0, 8913.036133, 8884.498047, 8718.233398, 0,
						0 },
				new double[] { 0, 0, 122.801010, 122.801010, 122.801010, 0, 0 });

        // butterfly6
		butterflySplines[5] = new Spline3D(
				new double[] { 0, 0, 1512.002197, 1696.067139, 1683.297974, 0,
						0 },
				new double[] { 0, 0, 9012.790039, 8920.690430, 9118.145508, 0,
						0 },
				new double[] { 0, 0, 93.689255, 93.689255, 93.689255, 0, 0 });

        // butterfly7
		butterflySplines[6] = new Spline3D(
				new double[] { 0, 0, 1557.287231, 1641.925171, 1714.332031,
						1628.896484, 0, 0 },
				new double[] { 0, 0, 9048.790039, 9120.194336, 9053.642578,
						8877.440430, 0, 0 }, new double[] { 0, 0, 52.479626,
						42.962532, 55.749035, 98.559601, 0, 0 });


        // fireflies
        fireflyCenters = new Point3D[50];
        // Most fireflies share the height 65.8182; entries 19 to 21 sit lower, and many later
        // entries range between about 37 and 192.
        fireflyCenters[0] = new Point3D(1768.2072f, 9106.697f, 65.8182f);
        fireflyCenters[1] = new Point3D(1862.1566f, 9115.454f, 65.8182f);
        fireflyCenters[2] = new Point3D(2216.3743f, 9069.82f, 65.8182f);
        fireflyCenters[3] = new Point3D(2310.2285f, 9053.308f, 65.8182f);
        fireflyCenters[4] = new Point3D(1536.5964f, 9213.848f, 65.8182f);
        fireflyCenters[5] = new Point3D(1604.5325f, 9280.975f, 65.8182f);
        fireflyCenters[6] = new Point3D(1703.5018f, 9356.274f, 65.8182f);
        fireflyCenters[7] = new Point3D(1794.7522f, 9354.694f, 65.8182f);
        fireflyCenters[8] = new Point3D(1863.2494f, 9250.6f, 65.8182f);
        fireflyCenters[9] = new Point3D(1938.3141f, 9275.861f, 65.8182f);
        fireflyCenters[10] = new Point3D(2006.1982f, 9340.804f, 65.8182f);
        fireflyCenters[11] = new Point3D(2072.6216f, 9370.367f, 65.8182f);
        fireflyCenters[12] = new Point3D(1393.1069f, 9183.252f, 65.8182f);
        fireflyCenters[13] = new Point3D(1409.9978f, 9087.829f, 65.8182f);
        fireflyCenters[14] = new Point3D(1555.8722f, 8969.357f, 65.8182f);
        fireflyCenters[15] = new Point3D(1526.5494f, 8874.3955f, 65.8182f);
        fireflyCenters[16] = new Point3D(1554.4586f, 8779.119f, 65.8182f);
        fireflyCenters[17] = new Point3D(1595.3069f, 9026.188f, 65.8182f);
        fireflyCenters[18] = new Point3D(1682.4753f, 9066.268f, 65.8182f);
        // Entries 19 and 20 share y 8945.137 and height 54.1088, which places them about 69 units
        // apart along x.
        fireflyCenters[19] = new Point3D(1625.0365f, 8945.137f, 54.1088f);
        fireflyCenters[20] = new Point3D(1693.9941f, 8945.137f, 54.1088f);
        fireflyCenters[21] = new Point3D(1755.6141f, 8736.442f, 48.5775f);
        fireflyCenters[22] = new Point3D(1740.4093f, 8520.733f, 65.8182f);
        fireflyCenters[23] = new Point3D(1873.2397f, 8254.391f, 65.8182f);
        fireflyCenters[24] = new Point3D(2093.7212f, 8507.755f, 65.8182f);
        fireflyCenters[25] = new Point3D(2080.4946f, 8309.81f, 109.1979f);
        fireflyCenters[26] = new Point3D(2436.4563f, 9003.252f, 65.8182f);
        fireflyCenters[27] = new Point3D(2513.6514f, 8945.466f, 65.8182f);
        fireflyCenters[28] = new Point3D(2389.2544f, 8898.298f, 168.6884f);
        fireflyCenters[29] = new Point3D(1899.3701f, 9317.345f, 173.4957f);
        fireflyCenters[30] = new Point3D(1687.8193f, 9516.734f, 192.3761f);
        fireflyCenters[31] = new Point3D(1591.0569f, 9384.18f, 170.4665f);
        fireflyCenters[32] = new Point3D(2403.7039f, 9545.495f, 162.8739f);
        fireflyCenters[33] = new Point3D(2591.3882f, 8825.015f, 160.4648f);
        fireflyCenters[34] = new Point3D(2265.6138f, 8521.403f, 156.6242f);
        fireflyCenters[35] = new Point3D(2358.8735f, 8375.554f, 52.3697f);
        fireflyCenters[36] = new Point3D(2164.8445f, 8019.5605f, 162.2951f);
        fireflyCenters[37] = new Point3D(1946.6298f, 8064.825f, 90.7745f);
        fireflyCenters[38] = new Point3D(1303.2599f, 8106.9526f, 90.7745f);
        fireflyCenters[39] = new Point3D(1461.538f, 8112.0527f, 167.8282f);
        fireflyCenters[40] = new Point3D(1799.7712f, 7997.9146f, 167.8282f);
        fireflyCenters[41] = new Point3D(1109.3185f, 8333.255f, 182.8789f);
        fireflyCenters[42] = new Point3D(1695.4489f, 8336.995f, 37.179f);
        fireflyCenters[43] = new Point3D(1582.1404f, 8332.185f, 170.3316f);
        fireflyCenters[44] = new Point3D(1457.9056f, 8508.504f, 161.8035f);
        fireflyCenters[45] = new Point3D(1443.962f, 8695.989f, 119.5968f);
        // Entries 46 and 47 share x 1265.7736 and lie about 240 apart along y.
        fireflyCenters[46] = new Point3D(1265.7736f, 9010.97f, 161.9496f);
        fireflyCenters[47] = new Point3D(1265.7736f, 9251.064f, 103.261f);
        fireflyCenters[48] = new Point3D(2571.675f, 9109.291f, 132.7623f);
        // At x 3126.9, this is the point furthest out along x of all fifty.
        fireflyCenters[49] = new Point3D(3126.8984f, 8918.615f, 154.8925f);
	}
	
	/**
	 * Returns the shared static array without copying it, so replacing an element changes it for
	 * every later caller.
	 */
	public static Point3D[] getFireflyCenters() {
		return fireflyCenters;
	}
	
	/**
	 * Returns the shared array without copying it; index i holds the path labelled butterfly i+1.
	 */
	public static Spline3D[] getButterflySplines() {
		return butterflySplines;
	}
	
}
