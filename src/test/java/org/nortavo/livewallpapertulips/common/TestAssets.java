/*
 * Reads a whole packaged asset into a little-endian ByteBuffer so tests can decode file headers
 * and data directly.
 */
package org.nortavo.livewallpapertulips.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.RuntimeEnvironment;

/**
 * Reads a packaged asset in the test, to work out what the loaders should make of it.
 */
final class TestAssets {

	/**
	 * Static helpers only; never instantiated.
	 */
	private TestAssets() {
	}

	/** The whole asset, little-endian. */
	static ByteBuffer read(String path) {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		} catch (IOException e) {
			// Unchecked, with the path as the message, so callers need not declare IOException.
			throw new UncheckedIOException(path, e);
		}
	}

}
