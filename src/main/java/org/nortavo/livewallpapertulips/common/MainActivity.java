/*
 * When created, shows the main layout and opens the system live wallpaper chooser with the
 * subclass's service preselected. It then shows a hint toast and finishes at once, so the activity
 * itself never stays on screen.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Launcher activity: sends the user to the system's live wallpaper chooser, preset to this
 * package's wallpaper service, and closes.
 */
public abstract class MainActivity extends Activity {
	/**
	 * Subclasses return their wallpaper service class here; it becomes the component the chooser
	 * preselects.
	 */
	protected abstract Class<?> getWallpaperClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, getWallpaperClass()));
		startActivity(intent);
		// The chooser only previews the wallpaper; the user still has to confirm it there.
		Toast.makeText(this, R.string.select_wallpaper, Toast.LENGTH_LONG).show();
		finish();
	}
}
