/*
 * Configures the shared about screen for this edition: it reports that this is not the full
 * version and gives the full version's package name.
 */
package org.nortavo.livewallpapervillagefree;

import android.os.Bundle;

import org.nortavo.livewallpapertulips.common.AboutActivity;

public class About extends AboutActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Boolean isFullVersion() {
		return false;
	}

	@Override
	protected String getFullVersionPackageName() {
		return "org.nortavo.livewallpapervillage";
	}
}
