/*
 * Drives the free wallpaper engine as the system would. It checks that stored settings set up the
 * renderer and that a drawn frame's view matrix moves over real time. It checks that only a quick,
 * mostly sideways flick turns the scene, that a double tap opens Prefs only when doubletap is
 * stored as true, and that offset changes set the renderer's yOffset, with preview mode fixing it
 * at 0.5. EngineHost creates the engines and destroys them after each test. The renderer's GL
 * methods are called directly with null, so the engine gets no surface.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.nortavo.livewallpapervillagefree.EngineHost.field;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @After
    public void destroyEngines() {
        EngineHost.destroyAll();
    }

    @Test
    public void engineRendererIsSeededFromStoredSettingsAndDrawsAMovingCamera() throws Exception {
        // Stored before start(), so the renderer is set up from these values when the engine is
        // created.
        EngineHost.prefs().edit().putString("speed", "2").putString("camera_mode", "s2")
                .putString("scene", "0").putBoolean("rotate", false).putBoolean("autorotate", true)
                .putBoolean("characters", false).putBoolean("insects", false).commit();
        VillageRendererFree renderer = EngineHost.renderer(EngineHost.start());

        // Scene "0" gives scene 0, not dynamic; "s2" gives Swipe2; speed "2" gives 2f; then the
        // four stored booleans in SETTING_FIELDS order.
        assertEquals(Arrays.asList(0, false, CameraMode.Swipe2, 2f, false, true, false, false),
                EngineHost.fields(renderer, EngineHost.SETTING_FIELDS));

        // The GL thread's part.
        renderer.onSurfaceCreated(null, null);
        // A 480×800 portrait surface; every GL call gets a null argument.
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // A copy is kept, so the comparison cannot be spoiled if the renderer writes the next
        // frame into the same array.
        float[] firstView = ((float[]) field(renderer, "mVMatrix")).clone();
        // The camera follows real time, so a 60 ms pause is what lets the second frame differ.
        Thread.sleep(60);
        renderer.onDrawFrame(null);
        assertFalse("camera moved", Arrays.equals(firstView, field(renderer, "mVMatrix")));
    }

    private static void flick(Wallpaper.VillageEngine engine, float dx, float dy, long holdMs)
            throws InterruptedException {
        // The press is always at (200,200) and the release event is always stamped 20 ms later;
        // holdMs only adds real time between the two calls.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        if (holdMs > 0) {
            Thread.sleep(holdMs);
        }
        engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void onlyAQuickSidewaysFlickTurnsTheSceneItsWay() throws Exception {
        Wallpaper.VillageEngine engine = EngineHost.start();
        VillageRendererFree renderer = EngineHost.renderer(engine);

        flick(engine, -200, 10, 0);
        assertTrue("left flick turns left", (float) field(renderer, "rotationImpulse") < 0);
        // 200 down against 40 across is mostly vertical, so it must not change the impulse, which
        // stays negative from the first flick.
        flick(engine, 40, 200, 0);      // mostly vertical
        // The 750 ms hold makes a sideways flick too slow; event times stay 0 and 20, so only the
        // real wait separates it from a quick flick.
        flick(engine, 200, 0, 750);     // too slow
        assertTrue("none of these turned it", (float) field(renderer, "rotationImpulse") < 0);
        flick(engine, 200, 10, 0);
        assertTrue("right flick turns right", (float) field(renderer, "rotationImpulse") > 0);
    }

    private static void doubleTap(Wallpaper.VillageEngine engine) {
        // Real uptime is used so the taps fall inside a double-tap window: presses at t and t+150,
        // each released 50 ms after it.
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapOpensPrefsOnlyWhenDoubleTapIsOn() {
        doubleTap(EngineHost.start());
        // By default doubletap is off, so two taps start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        EngineHost.prefs().edit().putBoolean("doubletap", true).commit();
        // Each engine reads doubletap when it starts, so a new engine is needed after the setting
        // is stored.
        doubleTap(EngineHost.start());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), started.getComponent().getClassName());
        // The engine starts Prefs from a non-activity context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void offsetsSetTheYOffsetAndPreviewCentresIt() throws Exception {
        Wallpaper.VillageEngine engine = EngineHost.start();
        VillageRendererFree renderer = EngineHost.renderer(engine);

        EngineHost.attach(engine, false);
        // The arguments are xOffset, yOffset, then their steps and pixel offsets; with yOffset 0
        // and xOffset 0.5 the field reads 0.5.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.5f, (float) field(renderer, "yOffset"), 0f);
        // A non-zero yOffset of 0.3 is stored as given.
        engine.onOffsetsChanged(0.5f, 0.3f, 0.25f, 0f, 0, 0);
        assertEquals(0.3f, (float) field(renderer, "yOffset"), 0f);

        EngineHost.attach(engine, true);
        engine.onOffsetsChanged(0f, 0.3f, 0.25f, 0f, 0, 0);
        // In preview the field is 0.5 even though 0.3 was passed, so the preview view stays
        // centred.
        assertEquals(0.5f, (float) field(renderer, "yOffset"), 0f);
    }
}
