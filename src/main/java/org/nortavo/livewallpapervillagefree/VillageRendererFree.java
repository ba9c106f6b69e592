/*
 * Village renderer for this edition: it passes the context and wallpaper to the shared base
 * renderer and answers true to both of its build flags.
 */
package org.nortavo.livewallpapervillagefree;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapervillage.common.BaseVillageRenderer;

public class VillageRendererFree extends BaseVillageRenderer {
	public VillageRendererFree(Context _context, IWallpaper wallpaper) {
		super(_context, wallpaper);
	}

	@Override
	protected boolean isES3Build() {
		return true;
	}

	@Override
	protected boolean isAepBuild() {
		return true;
	}

	@Override
	protected void refreshScene() {

	}
}
