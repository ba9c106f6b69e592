/*
 * Starts the screensaver the way the system would, with a window borrowed from a plain activity,
 * then checks the single GL view it shows. That view's renderer must be set up from the DreamPrefs
 * settings, and the dream must be fullscreen and only as interactive as dream_interactive says. A
 * sideways flick on the view must turn the scene toward the flick. Every host activity is kept so
 * the @After hook can destroy it, which detaches the views and ends their GL threads.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.nortavo.livewallpapervillagefree.EngineHost.field;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDreamServiceTest {
    /**
     * The hosts that lend their windows; closeWindows destroys each one after the test.
     */
    private final List<ActivityController<Activity>> windows = new ArrayList<>();

    /** The system gives the dream its DreamActivity's window, then calls onAttachedToWindow. */
    private WallpaperDreamService startDream() {
        WallpaperDreamService dream = Robolectric.buildService(WallpaperDreamService.class).create().get();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        windows.add(host);
        // A service built by Robolectric has no window, so the window of a set-up activity is put
        // in mWindow before onAttachedToWindow runs.
        ReflectionHelpers.setField(dream, "mWindow", host.get().getWindow());
        dream.onAttachedToWindow();
        return dream;
    }

    private static WallpaperGLSurfaceView shownView(WallpaperDreamService dream) {
        ViewGroup content = dream.getWindow().findViewById(android.R.id.content);
        // The content view must hold exactly the one GL view.
        assertEquals(1, content.getChildCount());
        return (WallpaperGLSurfaceView) content.getChildAt(0);
    }

    /** Closing the window detaches each view, which ends its GL thread. */
    @After
    public void closeWindows() {
        for (ActivityController<Activity> host : windows) {
            host.destroy();
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void dreamShowsSeededViewFullscreenAndInteractiveAsDreamPrefsSays() {
        DreamPrefs settings = Robolectric.buildActivity(DreamPrefs.class).setup().get();
        ((ListPreference) settings.findPreference("speed")).setValue("2");
        CheckBoxPreference interactive = (CheckBoxPreference) settings.findPreference("dream_interactive");
        for (boolean value : new boolean[] {true, false}) {
            interactive.setChecked(value);
            // A new dream is started on each pass, so it reads the interactive value just stored.
            WallpaperDreamService dream = startDream();
            VillageRendererFree renderer = field(shownView(dream), "renderer");
            assertEquals(2f, (float) field(renderer, "speedMultiplier"), 0f);
            assertEquals(value, dream.isInteractive());
            assertTrue(dream.isFullscreen());
        }
    }

    @Test
    public void flickOnTheDreamViewTurnsTheScene() {
        WallpaperGLSurfaceView view = shownView(startDream());
        VillageRendererFree renderer = field(view, "renderer");
        // ACTION_DOWN must return true, or the view would not get the ACTION_UP that finishes the
        // flick.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        // +200 across and +10 down in 20 ms is a right flick, which must make rotationImpulse
        // positive.
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 110, 0));
        assertTrue((float) field(renderer, "rotationImpulse") > 0);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // −200 across and −10 down is a left flick, which must make the impulse negative.
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 90, 0));
        assertTrue((float) field(renderer, "rotationImpulse") < 0);
    }
}
