/*
 * Entry activity that points the shared main screen at Wallpaper as its wallpaper service.
 */
package org.nortavo.livewallpapervillagefree;

import org.nortavo.livewallpapertulips.common.MainActivity;

public class Main extends MainActivity {
	@Override
	protected Class<?> getWallpaperClass() {
		return Wallpaper.class;
	}
}
