package org.nortavo.livewallpapervillagefree;

import android.content.SharedPreferences;
import android.service.dreams.DreamService;

public class WallpaperDreamService extends DreamService {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
        // Touch handling follows the stored setting; a non-interactive dream ends on touch.
        setInteractive(Prefs.getInteractive(prefs));
        setFullscreen(true);
        WallpaperGLSurfaceView view = new WallpaperGLSurfaceView(this);
        setContentView(view);
    }
}
