/*
 * Checks model loading and keyframe animation against the raw bytes of the packaged assets under
 * Robolectric. Expected triangle counts and bounds are recomputed from each file by
 * assertBoundsOfFile through TestAssets, so only quad100 is also held to fixed numbers. The
 * animation test decodes every keyframe file itself and compares the container's buffer with those
 * frames and with linear blends between them.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Models and vertex animations read from the real assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsAndKeyframesTest {

	/**
	 * The Robolectric application, whose asset manager serves the same packaged files to the
	 * loaders and to TestAssets.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void modelGivesTheTrianglesAndBoundsOfItsFile() {
		// one model of each stride: 5, 7 and 8 floats per vertex
		for (String path : new String[] {"models/quad100", "models/combined01", "models/terrain-vttr"}) {
			FullModel model = FullModel.loadModel(null, context, path);
			// Bounds and centre are only read after loadDataBoundingBox, which takes the context
			// again.
			model.loadDataBoundingBox(context);
			assertBoundsOfFile(path, model);
		}

		FullModel quad = FullModel.loadModel(null, context, "models/quad100");
		quad.loadDataBoundingBox(context);
		// quad100 must be a 100-unit square centred on the origin in the z = 0 plane, so it spans
		// -50 to 50 in x and y.
		assertPoint("quad100 min", -50, -50, 0, quad.getPointBoundingMin());
		assertPoint("quad100 max", 50, 50, 0, quad.getPointBoundingMax());
		assertPoint("quad100 centre", 0, 0, 0, quad.getPointCenter());

		// a reload keeps the caller's object and gives it the new file's data
		FullModel sky = FullModel.loadModel(quad, context, "models/sky");
		assertSame(quad, sky);
		sky.loadDataBoundingBox(context);
		assertBoundsOfFile("models/sky", sky);
	}

	@Test
	public void aMissingModelOrAFileOfAnotherFormatIsRefused() {
		// Both a path with no file and a texture that is not in model format must throw; any
		// RuntimeException subclass passes.
		assertThrows(RuntimeException.class, () -> FullModel.loadModel(null, context, "models/missing"));
		assertThrows(RuntimeException.class, () -> FullModel.loadModel(null, context, "textures/smoke.pkm"));
	}

	@Test
	public void loopingAnimationBlendsItsKeyframesAndBackIntoTheFirst() {
		float[][] keyframes = new float[8][];
		for (int i = 0; i < 8; i++) {
			ByteBuffer data = TestAssets.read("anims/archer/" + i);
			// Each keyframe file starts with an int vertex count, followed by 5 floats per vertex,
			// so the array holds count * 5 floats.
			keyframes[i] = new float[data.getInt(0) * 5];
			// asFloatBuffer starts at the current position and keeps the little-endian order, so
			// skipping the 4-byte count leaves only vertex data.
			data.position(4);
			data.asFloatBuffer().get(keyframes[i]);
		}
		AnimationContainer archer = new AnimationContainer();
		archer.loadKeyframes(context, false, "anims/archer", 8, true);
		// The container's buffer holds exactly one frame, as long as a single keyframe.
		assertEquals(keyframes[0].length, archer.getBuffer().capacity());

		// 0.999 * 8 = 7.992, so this is segment 7 at fraction 0.992, blending keyframe 7 into
		// keyframe 0; the tolerance is looser here.
		archer.animate(0.999f);
		assertArrayEquals("near t = 1 the last blends back into the first", blend(keyframes[7], keyframes[0], 0.999f * 8 - 7), frame(archer), 1e-2f);
		for (int i = 0; i < 8; i++) {
			// t = i / 8 falls exactly on keyframe i, so no blending is expected.
			archer.animate(i / 8f);
			assertArrayEquals("keyframe " + i, keyframes[i], frame(archer), 1e-4f);
		}
		// 2.5 / 8 * 8 = 2.5: segment 2 at fraction 0.5.
		archer.animate(2.5f / 8);
		assertArrayEquals("halfway from 2 to 3", blend(keyframes[2], keyframes[3], 0.5f), frame(archer), 1e-3f);
	}

	/** Expects the file's index count / 3 and the extent of its x, y, z positions. */
	private static void assertBoundsOfFile(String path, FullModel model) {
		ByteBuffer data = TestAssets.read(path);
		// The header is three ints: floats per vertex, vertex count and index count; vertex floats
		// start at byte 12.
		int stride = data.getInt(0);
		int vertices = data.getInt(4);
		// getNumIndeces must equal the index count divided by 3, e.g. 6 indices give 2.
		assertEquals(path + " triangles", data.getInt(8) / 3, model.getNumIndeces());
		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		// -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive float and
		// would break an all-negative axis.
		float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int v = 0; v < vertices; v++) {
			for (int axis = 0; axis < 3; axis++) {
				// Only the first three floats of a vertex are read. With stride 8, vertex 2, axis
				// 1 lies at 12 + (2 * 8 + 1) * 4 = 80.
				float value = data.getFloat(12 + (v * stride + axis) * 4);
				min[axis] = Math.min(min[axis], value);
				max[axis] = Math.max(max[axis], value);
			}
		}
		assertPoint(path + " min", min[0], min[1], min[2], model.getPointBoundingMin());
		assertPoint(path + " max", max[0], max[1], max[2], model.getPointBoundingMax());
		assertPoint(path + " centre", (min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2,
				model.getPointCenter());
	}

	private static void assertPoint(String what, float x, float y, float z, Point3D p) {
		assertEquals(what + " x", x, p.x, 1e-3f);
		assertEquals(what + " y", y, p.y, 1e-3f);
		assertEquals(what + " z", z, p.z, 1e-3f);
	}

	/**
	 * Linear interpolation: f = 0 gives a and f = 1 gives b.
	 */
	private static float[] blend(float[] a, float[] b, float f) {
		float[] out = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = a[i] + (b[i] - a[i]) * f;
		}
		return out;
	}

	private static float[] frame(AnimationContainer animation) {
		// A duplicate lets the read move its own position, not the container's, and position(0)
		// reads from the start whatever the original position was.
		FloatBuffer buffer = animation.getBuffer().duplicate();
		float[] out = new float[buffer.capacity()];
		buffer.position(0);
		buffer.get(out);
		return out;
	}

}
