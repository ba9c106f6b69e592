/*
 * Shows the wallpaper scene as a fullscreen dream, taking the interactive option from the
 * package's preferences.
 */
package org.nortavo.livewallpapervillagefree;

import android.content.SharedPreferences;
import android.service.dreams.DreamService;

public class WallpaperDreamService extends DreamService {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // When not interactive, a touch ends the dream instead of reaching the view.
        setInteractive(Prefs.getInteractive(prefs));
        setFullscreen(true);
        setContentView(new WallpaperGLSurfaceView(this));
    }
}
