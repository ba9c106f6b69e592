/*
 * Runs GLLoader under Robolectric against the app's assets and checks, through getMemoryUsed, that
 * each loader counts exactly the bytes its format implies, computed here from the file headers.
 * Another test refuses wrong or missing files, and the last follows the cache through clearCache
 * and unloadTexture. JUnit makes a new instance for each test, so every test starts with a new
 * loader and an empty id set.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Texture loading from the real assets, in each format the renderers ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class GLLoaderTest {

	private static final String ETC1 = "textures/smoke.pkm";
	private static final String ETC1_MIPS = "textures/ground/Diffuse_grass_512.pkm";
	private static final String PNG = "textures/lightmaps/lightmap_1024.png";
	private static final String ASTC = "textures/lightmaps/astc/lightmap_1024.astc";
	private static final String ASTC_SKY = "textures/sky/astc/sky01.astc";
	private static final String ETC2 = "textures/sky/etc2/sky01.pkm";
	private static final String PVR = "textures/sky/pvrtc/sky01.pvr";
	/** The formats the renderers pass for the sky: ASTC 8x8 and ETC2 RGB8. */
	private static final int ASTC_8x8 = 37815;
	private static final int ETC2_RGB8 = 37492;

	private final GLLoader loader = new GLLoader(RuntimeEnvironment.getApplication().getAssets());
	/**
	 * Collects every id returned within one test, so that expectLoad can tell a reused id from a
	 * new one.
	 */
	private final Set<Integer> ids = new HashSet<>();

	@Test
	public void eachLoaderUploadsItsFormatAndCountsTheBytes() {
		// smoke.pkm holds a single ETC1 image, so its size comes from the header at offset 0.
		expectLoad(etc1Size(TestAssets.read(ETC1), 0), () -> loader.loadETC1Texture(ETC1));

		ByteBuffer mips = TestAssets.read(ETC1_MIPS);
		long mipBytes = 0;
		int offset = 0;
		// Walks the nine chained PKM images as uploadETC1Level does: each level starts 16 header
		// bytes after the end of the previous level's blocks.
		for (int level = 0; level < 9; level++) {
			int size = etc1Size(mips, offset);
			mipBytes += size;
			offset += 16 + size;
		}
		expectLoad(mipBytes, () -> loader.loadETC1TextureWithMipmaps(ETC1_MIPS, 9));

		// PNG header: width and height big-endian at 16 and 20; uploaded as RGBA bytes
		ByteBuffer png = TestAssets.read(PNG).order(ByteOrder.BIG_ENDIAN);
		expectLoad(4L * png.getInt(16) * png.getInt(20), () -> loader.loadTextureNonPremultiplied(PNG, false, false, false));

		ByteBuffer astc = TestAssets.read(ASTC);
		int blockX = astc.get(4), blockY = astc.get(5);
		// The same formula as loadAstcRgbaTexture: 1024 x 1024 in 8 x 8 blocks at depth 1 gives 16
		// * 128 * 128 = 262144 bytes.
		long astcBytes = 16L * ceilDiv(le24(astc, 7), blockX) * ceilDiv(le24(astc, 10), blockY) * le24(astc, 13);
		expectLoad(astcBytes, () -> loader.loadAstcRgbaTexture(ASTC));

		// loadASTCTexture uploads everything after the 16-byte header, so the expected count is
		// the file length less 16.
		expectLoad(TestAssets.read(ASTC_SKY).capacity() - 16, () -> loader.loadASTCTexture(ASTC_SKY, ASTC_8x8, 1024, 512));

		// The loader uploads every byte after the PKM header, so this expects the body of the file
		// to be exactly the block bytes of the padded size in its header.
		expectLoad(etc1Size(TestAssets.read(ETC2), 0), () -> loader.loadETC2Texture(ETC2, ETC2_RGB8, false, false));

		// PVR v3 header: height at 24, width at 28; PVRTC 2 bpp in blocks of at least 16 x 8
		ByteBuffer pvr = TestAssets.read(PVR);
		// Mirrors the loader's 2 bpp formula, so 512 x 256 would give 32768 bytes.
		long pvrBytes = (long) Math.max(pvr.getInt(28), 16) * Math.max(pvr.getInt(24), 8) / 4;
		expectLoad(pvrBytes, () -> loader.loadPVRTCTexture(PVR, GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
	}

	@Test
	public void aFileOfAnotherFormatOrAMissingOneIsRefused() {
		// Each call gives a loader a file of another format, so its header or magic check throws
		// before anything is uploaded.
		assertThrows(RuntimeException.class, () -> loader.loadETC1Texture(PNG));
		assertThrows(RuntimeException.class, () -> loader.loadPVRTCTexture(ETC1, GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
		assertThrows(RuntimeException.class, () -> loader.loadAstcRgbaTexture(ETC1));
		assertThrows(RuntimeException.class, () -> loader.loadASTCTexture(ETC2, ASTC_8x8, 1024, 512));
		assertThrows(RuntimeException.class, () -> loader.loadETC2Texture(ETC1, ETC2_RGB8, false, false));
		// a mip file with fewer levels than asked for
		assertThrows(RuntimeException.class, () -> loader.loadETC1TextureWithMipmaps(ETC1_MIPS, 10));
		// openAsset rethrows the IOException from the asset manager as a RuntimeException.
		assertThrows(RuntimeException.class, () -> loader.loadETC1Texture("textures/missing.pkm"));
		assertThrows(RuntimeException.class, () -> loader.loadTextureNonPremultiplied("textures/missing.png", true));
	}

	@Test
	public void aPathIsReadOnceUntilTheCacheIsClearedOrItsTextureUnloaded() {
		int size = etc1Size(TestAssets.read(ETC1), 0);
		int first = loader.loadETC1Texture(ETC1);
		long used = loader.getMemoryUsed();
		// A cache hit returns the stored id without reading or uploading anything.
		assertEquals("cached", first, loader.loadETC1Texture(ETC1));
		assertEquals("nothing read", used, loader.getMemoryUsed());

		loader.clearCache();
		int second = loader.loadETC1Texture(ETC1);
		// clearCache only forgets ids, so the reload creates a new texture name and counts its
		// bytes again.
		assertNotEquals("read again after clearCache", first, second);
		assertEquals(used + size, loader.getMemoryUsed());

		int sky = loader.loadETC2Texture(ETC2, ETC2_RGB8, false, false);
		used = loader.getMemoryUsed();
		// Deletes second and drops only the cache entries holding that id, so the ETC1 path
		// reloads while the sky entry stays.
		loader.unloadTexture(second);
		int third = loader.loadETC1Texture(ETC1);
		assertNotEquals("read again after unloadTexture", second, third);
		assertEquals(used + size, loader.getMemoryUsed());
		assertEquals("other textures stay cached", sky, loader.loadETC2Texture(ETC2, ETC2_RGB8, false, false));
		assertEquals(used + size, loader.getMemoryUsed());
	}

	/** Loads, and checks that a new texture id came back and exactly the given bytes were counted. */
	private void expectLoad(long bytes, IntSupplier load) {
		// Compares a difference, so the bytes from earlier loads in the same test do not matter.
		long before = loader.getMemoryUsed();
		int id = load.getAsInt();
		assertTrue("texture id " + id, id > 0);
		// Set.add returns false for an id already seen, which would mean a cached texture came
		// back instead of a new one.
		assertTrue("a new texture id", ids.add(id));
		assertEquals("bytes uploaded", bytes, loader.getMemoryUsed() - before);
	}

	/** Block bytes of the PKM image at offset: 8 bytes per 4x4 block of the padded size. */
	private static int etc1Size(ByteBuffer pkm, int offset) {
		// A padded size of 512 x 512 gives 128 * 128 * 8 = 131072 bytes.
		return (be16(pkm, offset + 8) / 4) * (be16(pkm, offset + 10) / 4) * 8;
	}

	private static int ceilDiv(int a, int b) {
		return (a + b - 1) / b;
	}

	private static int be16(ByteBuffer data, int offset) {
		// PKM header fields are big-endian, so the high byte comes first.
		return (data.get(offset) & 0xFF) << 8 | (data.get(offset + 1) & 0xFF);
	}

	private static int le24(ByteBuffer data, int offset) {
		// Reads three little-endian bytes, the same way as GLLoader.read24.
		return (data.get(offset) & 0xFF) | (data.get(offset + 1) & 0xFF) << 8 | (data.get(offset + 2) & 0xFF) << 16;
	}

}
