/*
 * Gives VillagePrefs this package's settings XML and names the shared preferences file after the
 * package.
 */
package org.nortavo.livewallpapervillagefree;

import org.nortavo.livewallpapervillage.common.VillagePrefs;

public class Prefs extends VillagePrefs {
	@Override
	protected int getSettingsResource() {
		return R.xml.settings;
	}

	@Override
	protected String getPreferencesIdentifier() {
		// Wallpaper, WallpaperDreamService and WallpaperGLSurfaceView open this same file.
		return getPackageName();
	}
}
