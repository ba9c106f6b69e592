/*
 * Starts the launcher activity and checks that it opens the live-wallpaper chooser preset to this
 * package's Wallpaper service, then finishes at once.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void launcherOpensTheChooserPresetToWallpaperAndFinishes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(main, Wallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The launcher finishes right after starting the chooser, so it leaves no screen of its
        // own.
        assertTrue(main.isFinishing());
    }
}
