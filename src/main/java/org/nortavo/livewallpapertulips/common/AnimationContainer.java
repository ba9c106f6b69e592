/*
 * Loads the keyframes of a vertex animation from assets into float arrays and checks that every
 * keyframe has the same length as the first. It then blends two neighbouring keyframes into a
 * direct native-order buffer that the draw code reads. loadKeyframes must run before animate or
 * getBuffer, because it sizes frame and buffer and fills them with keyframe 0. Every animate call
 * reuses frame and buffer, so drawing allocates nothing per frame.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.zip.GZIPInputStream;

/**
 * A vertex animation: keyframes of x y z u v triangles, blended into one client-side buffer.
 * <p>
 * Keyframe i of "anims/archer" is the asset "anims/archer/i": int32 vertex count, then
 * float32[vertexCount * 5], little-endian. All keyframes of one animation have the same count.
 */
public class AnimationContainer {

	private float[][] keyframes;
	private boolean loop;
	/**
	 * The blended frame, written by animate() and drawn from client memory.
	 */
	private FloatBuffer buffer;
	private float[] frame;

	/**
	 * @param compressed true when the keyframe files are GZIP-compressed
	 * @param frames     number of keyframes, assets path/0 .. path/(frames - 1)
	 * @param loop       true when the last keyframe blends back into the first
	 */
	public void loadKeyframes(Context context, boolean compressed, String path, int frames, boolean loop) {
		this.loop = loop;
		keyframes = new float[frames][];
		for (int i = 0; i < frames; i++) {
			String framePath = path + "/" + i;
			ByteBuffer data = readAsset(context, compressed, framePath);
			// An asset shorter than 4 bytes gives -1, so the check below rejects the file instead
			// of getInt throwing.
			int vertexCount = data.capacity() >= 4 ? data.getInt(0) : -1;
			// The long cast keeps a large vertex count from overflowing the size check; e.g. 100
			// vertices need 4 + 100 * 5 * 4 = 2004 bytes.
			if (vertexCount < 0 || data.capacity() < 4 + (long) vertexCount * 5 * 4
					|| (i > 0 && vertexCount * 5 != keyframes[0].length)) {
				throw new RuntimeException("Not a keyframe of " + path + ": " + framePath);
			}
			keyframes[i] = new float[vertexCount * 5];
			data.position(4);
			// The float view starts at position 4 and keeps the little-endian order of data, so
			// the floats come out in file order.
			data.asFloatBuffer().get(keyframes[i]);
		}
		int floats = frames > 0 ? keyframes[0].length : 0;
		frame = new float[floats];
		// Native order, as GL reads client memory in the device's byte order; four bytes per
		// float.
		buffer = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		animate(0);
	}

	/**
	 * Fills the buffer with the frame at t, linearly blended between the two keyframes around it.
	 *
	 * @param t progress through the animation, 0..1. Looping animations spread t over all keyframes
	 *          and back to the first (8 frames: t = 0.9375 is halfway from the last to the first);
	 *          the others over frames - 1 intervals, so t = 1 is the last keyframe.
	 */
	public void animate(float t) {
		int frames = keyframes.length;
		int intervals = loop ? frames : frames - 1;
		int from = 0;
		float f = 0;
		if (intervals > 0) {
			// Non-looping with 5 frames: t = 0.6 gives position 2.4, so from is 2 and f is 0.4,
			// blending keyframes 2 and 3.
			float position = Math.max(0, Math.min(1, t)) * intervals;
			from = (int) position;
			f = position - from;
			if (from >= intervals) {
				// t = 1
				from = intervals - 1;
				f = 1;
			}
		}
		float[] a = keyframes[from];
		// The modulo wraps only for looping animations, where from can be the last keyframe; a
		// single non-looping keyframe blends with itself.
		float[] b = keyframes[(from + 1) % frames];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = a[i] + (b[i] - a[i]) * f;
		}
		buffer.position(0);
		buffer.put(frame);
		// Rewound again after the put, so the reader starts at the first vertex.
		buffer.position(0);
	}

	/**
	 * @return the blended frame, five floats per vertex; the draw code sets its position itself
	 */
	public FloatBuffer getBuffer() {
		return buffer;
	}

	/**
	 * The whole asset, decompressed when asked, in a little-endian buffer.
	 */
	private static ByteBuffer readAsset(Context context, boolean compressed, String path) {
		InputStream in;
		try {
			in = context.getAssets().open(path);
			if (compressed) {
				in = new GZIPInputStream(in);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot open animation asset: " + path, e);
		}
		return ByteBuffer.wrap(GLLoader.readAll(in, path)).order(ByteOrder.LITTLE_ENDIAN);
	}

}
