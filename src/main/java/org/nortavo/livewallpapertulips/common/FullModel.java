/*
 * Loads a mesh asset, checks its header against the file size, copies the vertices and indices
 * into native-order direct buffers, and uploads them into a new vertex buffer and index buffer.
 * The model keeps only the buffer ids, the triangle count, the texture ids the caller sets, and a
 * bounding box. loadDataBoundingBox fills that box by reading the same asset a second time.
 * loadModel must come first, since it records the path, and must run on the GL thread, as it
 * creates GL buffers.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * An indexed mesh held in two GL buffers, with its bounding box and the textures drawn on it.
 * <p>
 * The asset (little-endian) is: int32 floats per vertex (5, 7 or 8), int32 vertex count, int32
 * index count (a multiple of 3), the vertex floats, then the 16-bit indices. The vertex data is
 * not kept once it is in the buffers.
 */
public class FullModel {

	private String path;

	private int bufferCoordsID;
	private int bufferIndecesID;
	/**
	 * Number of triangles, index count / 3.
	 */
	private int numIndeces;

	private int diffuseID;
	private int alphaID;

	private Point3D pointBoundingMin = new Point3D();
	private Point3D pointBoundingMax = new Point3D();
	private Point3D pointCenter = new Point3D();

	/**
	 * Reads the model asset and uploads it into new GL buffers.
	 *
	 * @param old a model to reuse, or null; the same object is returned with the new data, so
	 *            the callers' references stay valid
	 * @param path asset path as it is, without extension (e.g. "models/sky")
	 */
	public static FullModel loadModel(FullModel old, Context context, String path) {
		ByteBuffer data = readAsset(context, path);
		// Absolute reads leave the position at 0; checkHeader runs before anything past the header
		// is read.
		int floatsPerVertex = data.getInt(0);
		int vertexCount = data.getInt(4);
		int indexCount = data.getInt(8);
		checkHeader(path, data, floatsPerVertex, vertexCount, indexCount);

		// The renderers reload models only on a new surface, whose new context no longer has the
		// old buffers: deleting their ids there could delete buffers just made for other models.
		FullModel model = old != null ? old : new FullModel();
		model.path = path;

		// Copied value by value into native order; the file is little-endian whatever the device.
		data.position(12);
		FloatBuffer vertices = ByteBuffer.allocateDirect(vertexCount * floatsPerVertex * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// getFloat advances the position, so the floats and then the shorts after them are read in
		// file order.
		for (int i = 0; i < vertexCount * floatsPerVertex; i++) {
			vertices.put(data.getFloat());
		}
		// Rewound so glBufferData copies from the first element.
		vertices.position(0);
		ShortBuffer indices = ByteBuffer.allocateDirect(indexCount * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < indexCount; i++) {
			indices.put(data.getShort());
		}
		indices.position(0);

		int[] buffers = new int[2];
		// Two new names on every load; a reused model simply takes them over.
		GLES20.glGenBuffers(2, buffers, 0);
		model.bufferCoordsID = buffers[0];
		model.bufferIndecesID = buffers[1];

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.bufferCoordsID);
		// Size in bytes: e.g. 100 vertices of 8 floats give 100 * 8 * 4 = 3200.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * floatsPerVertex * 4, vertices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.bufferIndecesID);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indices, GLES20.GL_STATIC_DRAW);
		// Unbound so that later client-side draws (the animations) are not read from these buffers.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		// e.g. 300 indices give 100 triangles; checkHeader guarantees the division is exact.
		model.numIndeces = indexCount / 3;
		return model;
	}

	/**
	 * Reads the asset of the last loadModel again and sets the minimum, maximum and centre of the
	 * vertex positions (x, y, z of each vertex).
	 */
	public void loadDataBoundingBox(Context context) {
		ByteBuffer data = readAsset(context, path);
		int floatsPerVertex = data.getInt(0);
		int vertexCount = data.getInt(4);
		int indexCount = data.getInt(8);
		checkHeader(path, data, floatsPerVertex, vertexCount, indexCount);

		// The zeros are placeholders, since every bound starts from vertex 0; with no vertices the
		// box stays at the origin.
		float minX = 0, minY = 0, minZ = 0, maxX = 0, maxY = 0, maxZ = 0;
		for (int i = 0; i < vertexCount; i++) {
			// Vertex i starts after the 12 header bytes and i strides; with 8 floats per vertex,
			// vertex 2 starts at 12 + 2 * 32 = 76. Only its first three floats are read.
			int offset = 12 + i * floatsPerVertex * 4;
			float x = data.getFloat(offset);
			float y = data.getFloat(offset + 4);
			float z = data.getFloat(offset + 8);
			if (i == 0 || x < minX) minX = x;
			if (i == 0 || y < minY) minY = y;
			if (i == 0 || z < minZ) minZ = z;
			if (i == 0 || x > maxX) maxX = x;
			if (i == 0 || y > maxY) maxY = y;
			if (i == 0 || z > maxZ) maxZ = z;
		}
		// New objects, so Point3D values handed out earlier keep their old coordinates.
		pointBoundingMin = new Point3D(minX, minY, minZ);
		pointBoundingMax = new Point3D(maxX, maxY, maxZ);
		pointCenter = new Point3D((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
	}

	public Point3D getPointBoundingMin() {
		return pointBoundingMin;
	}

	public Point3D getPointBoundingMax() {
		return pointBoundingMax;
	}

	public Point3D getPointCenter() {
		return pointCenter;
	}

	public int getBufferCoordsID() {
		return bufferCoordsID;
	}

	public int getBufferIndecesID() {
		return bufferIndecesID;
	}

	/**
	 * @return the number of triangles; the draw calls use getNumIndeces() * 3 indices
	 */
	public int getNumIndeces() {
		return numIndeces;
	}

	public int getDiffuseID() {
		return diffuseID;
	}

	public void setDiffuseID(int diffuseID) {
		this.diffuseID = diffuseID;
	}

	public int getAlphaID() {
		return alphaID;
	}

	public void setAlphaID(int alphaID) {
		this.alphaID = alphaID;
	}

	private static void checkHeader(String path, ByteBuffer data, int floatsPerVertex, int vertexCount, int indexCount) {
		// The long terms keep large counts from overflowing the size check; e.g. 5 floats, 4
		// vertices and 6 indices need 12 + 80 + 12 = 104 bytes.
		if ((floatsPerVertex != 5 && floatsPerVertex != 7 && floatsPerVertex != 8)
				|| vertexCount < 0 || indexCount < 0 || indexCount % 3 != 0
				|| data.capacity() < 12 + (long) vertexCount * floatsPerVertex * 4 + (long) indexCount * 2) {
			throw new RuntimeException("Not a model file: " + path);
		}
	}

	/**
	 * The whole asset in a little-endian buffer.
	 */
	private static ByteBuffer readAsset(Context context, String path) {
		InputStream in;
		try {
			in = context.getAssets().open(path);
		} catch (IOException e) {
			throw new RuntimeException("Cannot open model asset: " + path, e);
		}
		ByteBuffer data = ByteBuffer.wrap(GLLoader.readAll(in, path)).order(ByteOrder.LITTLE_ENDIAN);
		// The header alone is 12 bytes, and the counts read at offsets 0, 4 and 8 need all of
		// them.
		if (data.capacity() < 12) {
			throw new RuntimeException("Not a model file: " + path);
		}
		return data;
	}

}
