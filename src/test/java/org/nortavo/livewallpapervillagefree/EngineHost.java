/*
 * Test helpers that play the system's part for the free wallpaper engine, which Robolectric does
 * not do itself. start() creates the service and the engine the way the system would and remembers
 * each engine. destroyAll(), called from each test's @After, destroys them all so no GL thread
 * outlives its test. Other helpers reach private state through reflection: the engine's renderer,
 * any named field, and the preview flag behind isPreview(). awaitGlThread queues a latch behind
 * earlier events, so a test can read renderer fields after setting changes have reached the GL
 * thread.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The wallpaper host's part that Robolectric leaves out (WallpaperTest, PrefsTest). */
final class EngineHost {
    private EngineHost() {
    }

    /**
     * Opens the preference file named after the package in mode 0, private. Tests write settings
     * here before start() so the engine reads them.
     */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    /**
     * Static and shared by all tests in a class, so destroyAll must run after each test or engines
     * pile up across tests.
     */
    private static final List<Wallpaper.VillageEngine> started = new ArrayList<>();

    /** As the system does: onCreateEngine, then onCreate with the engine's holder (no surface). */
    static Wallpaper.VillageEngine start() {
        Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
        Wallpaper.VillageEngine engine = (Wallpaper.VillageEngine) service.onCreateEngine();
        // The engine gets its own holder, but no surface is ever created, so tests that need
        // frames call the renderer's GL methods directly.
        engine.onCreate(engine.getSurfaceHolder());
        started.add(engine);
        return engine;
    }

    /** As the system does when the wallpaper goes: ends each engine's GL thread. */
    static void destroyAll() {
        for (Wallpaper.VillageEngine engine : started) {
            engine.onDestroy();
        }
        started.clear();
    }

    static VillageRendererFree renderer(Wallpaper.VillageEngine engine) {
        return ReflectionHelpers.getField(engine, "renderer");
    }

    /** Waits until the engine's GL thread has run everything queued so far. */
    static void awaitGlThread(Wallpaper.VillageEngine engine) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ReflectionHelpers.callInstanceMethod(engine, "queueEvent",
                ClassParameter.from(Runnable.class, (Runnable) latch::countDown));
        // Waits at most 5 seconds, then fails the test instead of hanging.
        assertTrue("GL thread ran the queued events", latch.await(5, TimeUnit.SECONDS));
    }

    /** The system attaches an IWallpaperEngineWrapper; its mIsPreview answers isPreview(). */
    static void attach(Wallpaper.VillageEngine engine, boolean preview) throws Exception {
        // Unsafe.allocateInstance makes the wrapper without running its constructor, so only
        // mIsPreview is set and every other field keeps its default value.
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Object unsafe = ReflectionHelpers.getStaticField(unsafeClass.getDeclaredField("theUnsafe"));
        Object wrapper = unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        // A later attach replaces the wrapper, so a test can switch between preview and
        // non-preview on the same engine.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
    }

    static <T> T field(Object target, String name) {
        return ReflectionHelpers.getField(target, name);
    }

    static List<Object> fields(Object target, String... names) {
        // Values come back in the order of the names, so tests compare them with one ordered list.
        List<Object> values = new ArrayList<>();
        for (String name : names) {
            values.add(ReflectionHelpers.getField(target, name));
        }
        return values;
    }

    /** Renderer state set by scene, camera_mode, speed, rotate, autorotate, characters, insects. */
    static final String[] SETTING_FIELDS = {"currentScene", "bDynamicScene", "cameraMode",
            "speedMultiplier", "bRotation", "bAutoRotate", "bCharacters", "bInsects"};
}
