/*
 * Reads texture assets whole into direct buffers, checks the header of each format, and uploads
 * the data into the GL context that is current on the calling thread, returning the texture name.
 * Every public loader first looks the path up in the cache. It then reads the asset, creates and
 * binds a texture with createTexture, and uploads through uploadETC1Level, uploadCompressed or
 * glTexImage2D. It adds the uploaded bytes to memoryUsed and records the id with store. Because
 * createTexture leaves the new texture bound, the upload must follow it directly.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads textures from assets into the current GL context and returns their ids.
 * <p>
 * Each path is read once: loading it again returns the cached id until clearCache() empties the
 * cache. Every loader throws a RuntimeException naming the path when the asset is missing or its
 * header is not of the loader's format.
 */
public class GLLoader {

	/**
	 * Public so that callers and tests can pass it; loadPVRTCTexture sizes this format at 2 bits
	 * per pixel.
	 */
	public static final int GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG = 0x8C01;

	private static final int GL_ETC1_RGB8_OES = 0x8D64;
	/**
	 * The lowest ASTC enum: loadAstcRgbaTexture adds the index of the matching ASTC_BLOCKS row, so
	 * 8x8, which is row 7, becomes 0x93B7.
	 */
	private static final int GL_COMPRESSED_RGBA_ASTC_4x4_KHR = 0x93B0;

	/**
	 * Block sizes of the KHR ASTC formats, in the order of their enums from 0x93B0 (4x4) to 0x93BD
	 * (12x12).
	 */
	private static final int[][] ASTC_BLOCKS = {
			{4, 4}, {5, 4}, {5, 5}, {6, 5}, {6, 6}, {8, 5}, {8, 6}, {8, 8},
			{10, 5}, {10, 6}, {10, 8}, {10, 10}, {12, 10}, {12, 12}};

	private static final int PKM_HEADER_SIZE = 16;
	private static final int ASTC_HEADER_SIZE = 16;
	/**
	 * Fixed part of a PVR v3 header; a metadata block follows it, with its size read at offset 48.
	 */
	private static final int PVR_HEADER_SIZE = 52;
	/**
	 * Compared with the first four bytes of the file, read as a little-endian int.
	 */
	private static final int PVR_VERSION = 0x03525650;

	private AssetManager assets;
	/**
	 * Path to texture id of every texture loaded since the last clearCache().
	 */
	private Map<String, Integer> cache = new HashMap<String, Integer>();
	/**
	 * A long, so a large total does not wrap as an int would.
	 */
	private long memoryUsed = 0;

	public GLLoader(AssetManager assets) {
		this.assets = assets;
	}

	/**
	 * ETC1 .pkm with REPEAT wrapping.
	 */
	public int loadETC1Texture(String path) {
		return loadETC1Texture(path, false);
	}

	/**
	 * @param clamp true for CLAMP_TO_EDGE, false for REPEAT
	 */
	public int loadETC1Texture(String path, boolean clamp) {
		// The cache is keyed by path alone, so a second call with the same path but a different
		// clamp returns the first texture with its first wrapping.
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		// createTexture leaves the new texture bound, and that is where the glCompressedTexImage2D
		// in uploadETC1Level uploads.
		int texture = createTexture(clamp, false, false);
		uploadETC1Level(path, data, 0);
		return store(path, texture);
	}

	/**
	 * One file holding the given number of ETC1 .pkm images back to back, level 0 first. Filtered
	 * with LINEAR_MIPMAP_LINEAR and wrapped with REPEAT.
	 */
	public int loadETC1TextureWithMipmaps(String path, int levels) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		int texture = createTexture(false, true, false);
		for (int level = 0; level < levels; level++) {
			// Each call leaves the buffer's position after the level it read, so the next call
			// finds the following PKM header; asking for more levels than the file holds throws at
			// that header check.
			uploadETC1Level(path, data, level);
		}
		return store(path, texture);
	}

	/**
	 * PNG without mipmaps, linear filtering.
	 *
	 * @param clamp true for CLAMP_TO_EDGE, false for REPEAT
	 */
	public int loadTextureNonPremultiplied(String path, boolean clamp) {
		return loadTextureNonPremultiplied(path, clamp, false, false);
	}

	/**
	 * PNG decoded without premultiplying alpha, so the colour channels keep the values stored in
	 * the file even where alpha is 0 (the lightmaps keep data there).
	 *
	 * @param clamp   true for CLAMP_TO_EDGE, false for REPEAT
	 * @param mipmaps true to generate mip levels and filter with LINEAR_MIPMAP_LINEAR (or
	 *                NEAREST_MIPMAP_NEAREST with nearest)
	 * @param nearest true for NEAREST filtering, false for LINEAR
	 */
	public int loadTextureNonPremultiplied(String path, boolean clamp, boolean mipmaps, boolean nearest) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this the decoder multiplies colour by alpha, which would zero RGB wherever alpha
		// is 0.
		options.inPremultiplied = false;
		// ARGB_8888 lies in memory as R, G, B, A bytes, which is what GL_RGBA/GL_UNSIGNED_BYTE reads.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap;
		InputStream in = openAsset(path);
		try {
			// decodeStream returns null for data it cannot decode, and the check below turns that
			// into an exception.
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Closing in finally releases the stream even if decoding throws.
			close(in);
		}
		if (bitmap == null) {
			throw new RuntimeException("Not a PNG image: " + path);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Sized from getRowBytes, so the buffer has room for every row that copyPixelsToBuffer
		// writes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer leaves the position at the end, and glTexImage2D reads from the
		// position, so the buffer is rewound first.
		pixels.position(0);
		// The pixels are now in the buffer, so the bitmap's memory is freed at once rather than
		// left for the collector.
		bitmap.recycle();

		int texture = createTexture(clamp, mipmaps, nearest);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		if (mipmaps) {
			// Generated after level 0 is uploaded, because the smaller levels are built from it.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		// Counts 4 bytes per pixel, so a 1024 x 1024 image adds 4194304; the cast to long comes
		// before the multiplication so the product cannot overflow int.
		memoryUsed += (long) width * height * 4;
		return store(path, texture);
	}

	/**
	 * .astc file; the format comes from the header's block size and the size from its extents.
	 * REPEAT, linear filtering.
	 */
	public int loadAstcRgbaTexture(String path) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		// The length check inside comes before the header reads below, so a short file throws here
		// instead of failing on get().
		checkAstcMagic(path, data);
		// Bytes 4 to 6 hold the block dimensions; they are masked to 0..255 because Java bytes are
		// signed.
		int blockX = data.get(4) & 0xFF;
		int blockY = data.get(5) & 0xFF;
		int blockZ = data.get(6) & 0xFF;
		// The extents are 24-bit little-endian values at offsets 7, 10 and 13.
		int width = read24(data, 7);
		int height = read24(data, 10);
		int depth = read24(data, 13);
		int format = -1;
		// The rows are unique, so at most one matches, and blockZ must be 1 because only 2D block
		// sizes are listed.
		for (int i = 0; i < ASTC_BLOCKS.length; i++) {
			if (ASTC_BLOCKS[i][0] == blockX && ASTC_BLOCKS[i][1] == blockY && blockZ == 1) {
				format = GL_COMPRESSED_RGBA_ASTC_4x4_KHR + i;
			}
		}
		if (format == -1) {
			throw new RuntimeException("Unsupported ASTC block size " + blockX + "x" + blockY + "x" + blockZ + ": " + path);
		}
		// 16 bytes per block, with partial blocks rounded up: 1000 x 1000 in 6x6 blocks gives 167
		// * 167 * 1 * 16 = 446224 bytes.
		int size = ceilDiv(width, blockX) * ceilDiv(height, blockY) * depth * 16;
		return uploadCompressed(path, data, ASTC_HEADER_SIZE, size, format, width, height, false, false);
	}

	/**
	 * .astc file whose format and size the caller knows; only the magic number of the header is
	 * checked, and everything after the header is uploaded. REPEAT, linear filtering.
	 */
	public int loadASTCTexture(String path, int format, int width, int height) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		checkAstcMagic(path, data);
		// The caller's width and height are not compared with the header, so they must match the
		// file.
		return uploadCompressed(path, data, ASTC_HEADER_SIZE, data.capacity() - ASTC_HEADER_SIZE,
				format, width, height, false, false);
	}

	/**
	 * ETC2 .pkm (version "20"), uploaded as the caller's format; everything after the header is
	 * uploaded.
	 *
	 * @param clamp   true for CLAMP_TO_EDGE, false for REPEAT
	 * @param nearest true for NEAREST filtering, false for LINEAR
	 */
	public int loadETC2Texture(String path, int format, boolean clamp, boolean nearest) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		checkPkmHeader(path, data, 0, "20");
		// PKM fields are big-endian while readAsset returns a little-endian buffer, and getShort
		// follows the buffer's order.
		data.order(ByteOrder.BIG_ENDIAN);
		int width = data.getShort(12) & 0xFFFF;
		int height = data.getShort(14) & 0xFFFF;
		return uploadCompressed(path, data, PKM_HEADER_SIZE, data.capacity() - PKM_HEADER_SIZE,
				format, width, height, clamp, nearest);
	}

	/**
	 * PVR v3 file; the size comes from the header, the format from the caller. Only level 0 is
	 * uploaded. REPEAT, linear filtering.
	 */
	public int loadPVRTCTexture(String path, int format) {
		Integer cached = cache.get(path);
		if (cached != null) return cached;

		ByteBuffer data = readAsset(path);
		// The length is tested first, so the header reads at offsets 24, 28 and 48 below stay in
		// range.
		if (data.capacity() < PVR_HEADER_SIZE || data.getInt(0) != PVR_VERSION) {
			throw new RuntimeException("Not a PVR v3 file: " + path);
		}
		int height = data.getInt(24);
		int width = data.getInt(28);
		int metadataSize = data.getInt(48);
		int size;
		// The two formats compared here are sized at 2 bpp and every other format at 4 bpp. For
		// example, 512 x 256 at 2 bpp is 512 * 256 / 4 = 32768 bytes, and a 4 x 4 image at 4 bpp
		// is padded to 8 x 8, giving 32 bytes.
		if (format == GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG || format == 0x8C03) {
			// 2 bpp, in 8x4 blocks with at least 2x2 blocks
			size = Math.max(width, 16) * Math.max(height, 8) / 4;
		} else {
			// 4 bpp, in 4x4 blocks with at least 2x2 blocks
			size = Math.max(width, 8) * Math.max(height, 8) / 2;
		}
		// The pixel data starts after both the fixed header and its metadata block.
		return uploadCompressed(path, data, PVR_HEADER_SIZE + metadataSize, size, format, width, height, false, false);
	}

	/**
	 * Bytes uploaded by the loads that actually read a file; cache hits add nothing.
	 */
	public long getMemoryUsed() {
		return memoryUsed;
	}

	/**
	 * Forgets every cached id, so the next load of each path reads the file again. The textures
	 * are not deleted: this is called when a new surface comes, and the old context has taken its
	 * textures with it.
	 */
	public void clearCache() {
		cache.clear();
	}

	/**
	 * Deletes the texture and drops the cache entries that hold its id.
	 */
	public void unloadTexture(int texture) {
		// The loop drops every path whose cached id is this texture, so a later load of that path
		// reads the file again; the Integer is unboxed, so ids compare by value.
		GLES20.glDeleteTextures(1, new int[] {texture}, 0);
		Iterator<Map.Entry<String, Integer>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == texture) {
				it.remove();
			}
		}
	}

	/**
	 * Every loader returns through here only after its upload has succeeded.
	 */
	private int store(String path, int texture) {
		cache.put(path, texture);
		return texture;
	}

	/**
	 * Generates and binds a texture and sets its filters and wrapping.
	 */
	private int createTexture(boolean clamp, boolean mipmaps, boolean nearest) {
		// The new texture is bound to GL_TEXTURE_2D and stays bound, so the parameters below and
		// the caller's upload apply to it.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		int minFilter;
		if (mipmaps) {
			minFilter = nearest ? GLES20.GL_NEAREST_MIPMAP_NEAREST : GLES20.GL_LINEAR_MIPMAP_LINEAR;
		} else {
			minFilter = nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
		}
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		// Magnification never uses mip levels, so it takes only NEAREST or LINEAR.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		return textures[0];
	}

	/**
	 * Reads the PKM image at the buffer's position into the bound texture as the given level, and
	 * leaves the position after it.
	 */
	private void uploadETC1Level(String path, ByteBuffer data, int level) {
		// start is where this image's header begins: 0 for the first level, and just after the
		// previous level's blocks for each later one.
		int start = data.position();
		checkPkmHeader(path, data, start, "10");
		data.order(ByteOrder.BIG_ENDIAN);
		// The field at offset 6 must be 0, or the image is refused as not ETC1.
		int format = data.getShort(start + 6) & 0xFFFF;
		if (format != 0) {
			throw new RuntimeException("Not an ETC1 image (format " + format + ") at level " + level + ": " + path);
		}
		// The padded sizes set the byte count, while the real sizes read below are what GL is
		// given.
		int paddedWidth = data.getShort(start + 8) & 0xFFFF;
		int paddedHeight = data.getShort(start + 10) & 0xFFFF;
		int width = data.getShort(start + 12) & 0xFFFF;
		int height = data.getShort(start + 14) & 0xFFFF;
		// 8 bytes per 4x4 block, so a padded 512 x 256 image gives 128 * 64 * 8 = 65536 bytes.
		int size = (paddedWidth / 4) * (paddedHeight / 4) * 8;
		// Refuses a level whose blocks would run past the end of the file, before anything for
		// that level is uploaded.
		if (data.capacity() - start - PKM_HEADER_SIZE < size) {
			throw new RuntimeException("ETC1 data cut short at level " + level + ": " + path);
		}
		// slice starts at the buffer's position, so the position is first moved past the header.
		data.position(start + PKM_HEADER_SIZE);
		ByteBuffer blocks = slice(data, size);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, level, GL_ETC1_RGB8_OES, width, height, 0, size, blocks);
		memoryUsed += size;
		// Leaves the position at the next image's header, which the mipmap loop relies on.
		data.position(start + PKM_HEADER_SIZE + size);
	}

	private int uploadCompressed(String path, ByteBuffer data, int offset, int size, int format,
			int width, int height, boolean clamp, boolean nearest) {
		// A negative size, or one longer than the data after offset, is refused before any texture
		// is created.
		if (size < 0 || data.capacity() - offset < size) {
			throw new RuntimeException("Texture data cut short: " + path);
		}
		data.position(offset);
		ByteBuffer blocks = slice(data, size);
		int texture = createTexture(clamp, false, nearest);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, size, blocks);
		memoryUsed += size;
		return store(path, texture);
	}

	/**
	 * The length is tested first, so the six byte reads stay in range; then "PKM " and the
	 * two-character version at start + 4 are compared.
	 */
	private void checkPkmHeader(String path, ByteBuffer data, int start, String version) {
		if (data.capacity() - start < PKM_HEADER_SIZE
				|| data.get(start) != 'P' || data.get(start + 1) != 'K' || data.get(start + 2) != 'M' || data.get(start + 3) != ' '
				|| data.get(start + 4) != version.charAt(0) || data.get(start + 5) != version.charAt(1)) {
			throw new RuntimeException("Not a PKM " + version + " file: " + path);
		}
	}

	private void checkAstcMagic(String path, ByteBuffer data) {
		// The length is tested first, then the four magic bytes are compared as unsigned values.
		if (data.capacity() < ASTC_HEADER_SIZE || (data.get(0) & 0xFF) != 0x13 || (data.get(1) & 0xFF) != 0xAB
				|| (data.get(2) & 0xFF) != 0xA1 || (data.get(3) & 0xFF) != 0x5C) {
			throw new RuntimeException("Not an ASTC file: " + path);
		}
	}

	private static int read24(ByteBuffer data, int offset) {
		// Low byte first: the bytes 00 04 00 give 1024.
		return (data.get(offset) & 0xFF) | (data.get(offset + 1) & 0xFF) << 8 | (data.get(offset + 2) & 0xFF) << 16;
	}

	private static int ceilDiv(int a, int b) {
		// Rounds up for positive a and b, so ceilDiv(1000, 6) is 167.
		return (a + b - 1) / b;
	}

	/**
	 * The next size bytes of data as a buffer of their own, positioned at 0.
	 */
	private static ByteBuffer slice(ByteBuffer data, int size) {
		// slice shares the bytes with data rather than copying them, and the limit cuts off
		// anything after the image.
		ByteBuffer part = data.slice();
		part.limit(size);
		return part;
	}

	private InputStream openAsset(String path) {
		try {
			// A missing path makes open throw IOException, which is rethrown unchecked with the
			// path in the message.
			return assets.open(path);
		} catch (IOException e) {
			throw new RuntimeException("Cannot open texture asset: " + path, e);
		}
	}

	/**
	 * The whole asset in a direct, little-endian buffer.
	 */
	private ByteBuffer readAsset(String path) {
		byte[] bytes = readAll(openAsset(path), path);
		// Little-endian order suits the ASTC and PVR headers; the PKM loaders switch the order
		// themselves.
		ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
		// put leaves the position at the end, so it is set back to 0 for the reads that follow.
		data.put(bytes).position(0);
		return data;
	}

	/**
	 * Reads the stream to its end and closes it; the loaders of models and keyframes use it too.
	 */
	static byte[] readAll(InputStream in, String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 16 KiB chunks, appending each until read returns -1 at the end of the
			// stream.
			byte[] chunk = new byte[16384];
			int read;
			while ((read = in.read(chunk)) != -1) {
				out.write(chunk, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read asset: " + path, e);
		} finally {
			// Closing in finally releases the stream whether reading succeeded or threw.
			close(in);
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// nothing was written, so there is nothing to lose
		}
	}

}
