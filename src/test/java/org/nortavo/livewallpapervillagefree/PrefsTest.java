/*
 * Checks the settings screens. One test sets each wallpaper preference the way a user would while
 * an engine is running, waits for the engine's GL thread, and then reads the renderer fields that
 * each key controls. The other checks that Prefs and DreamPrefs show their keys and write to the
 * package-named file that EngineHost.prefs() reads, and that the last entry opens About. The
 * @After hook destroys the engines so their GL threads end.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.nortavo.livewallpapervillagefree.EngineHost.field;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    /**
     * The order matches the chosen values below, and doubletap is kept last so DreamPrefs, which
     * lacks it, can take the first seven.
     */
    private static final String[] WALLPAPER_KEYS = {"scene", "camera_mode", "speed", "rotate",
            "autorotate", "characters", "insects", "doubletap"};

    @After
    public void destroyEngines() {
        EngineHost.destroyAll();
    }

    @Test
    public void eachSettingReachesTheRunningEngine() throws Exception {
        Wallpaper.VillageEngine engine = EngineHost.start();
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        // As the user would, in WALLPAPER_KEYS order.
        Object[] chosen = {"0", "s3", "3", false, true, false, false, true};
        for (int i = 0; i < chosen.length; i++) {
            Preference preference = prefs.findPreference(WALLPAPER_KEYS[i]);
            // Booleans go to checkboxes and strings to list preferences, so a wrong preference
            // type fails here with a ClassCastException.
            if (chosen[i] instanceof Boolean) {
                ((CheckBoxPreference) preference).setChecked((Boolean) chosen[i]);
            } else {
                ((ListPreference) preference).setValue((String) chosen[i]);
            }
        }
        // Setting changes reach the renderer through events queued on the GL thread, so the fields
        // are read only after that queue has run.
        EngineHost.awaitGlThread(engine);

        // Traced value by value: scene "0" gives currentScene 0 with bDynamicScene false, "s3"
        // gives Swipe3, speed "3" gives 3f, then rotate false, autorotate true, characters false
        // and insects false.
        assertEquals(Arrays.asList(0, false, CameraMode.Swipe3, 3f, false, true, false, false),
                EngineHost.fields(EngineHost.renderer(engine), EngineHost.SETTING_FIELDS));
        // The double-tap setting is kept on the engine, not the renderer.
        assertEquals(true, field(engine, "bDoubleTap"));
    }

    @Test
    public void prefsAndDreamPrefsShowTheirKeysInThePackageFile() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        DreamPrefs dreamPrefs = Robolectric.buildActivity(DreamPrefs.class).setup().get();
        for (String key : WALLPAPER_KEYS) {
            assertNotNull(key, prefs.findPreference(key));
        }
        assertNotNull(dreamPrefs.findPreference("dream_interactive"));
        for (String key : Arrays.copyOf(WALLPAPER_KEYS, 7)) { // all but doubletap
            assertNotNull(key, dreamPrefs.findPreference(key));
        }
        String pkg = prefs.getPackageName();
        // Both screens must write to the file named after the package, the same file
        // EngineHost.prefs() opens, or saved settings would never reach the engine.
        assertEquals(pkg, prefs.getPreferenceManager().getSharedPreferencesName());
        assertEquals(pkg, dreamPrefs.getPreferenceManager().getSharedPreferencesName());

        // The last entry of the settings opens About.
        PreferenceScreen screen = prefs.getPreferenceScreen();
        Preference about = screen.getPreference(screen.getPreferenceCount() - 1);
        assertEquals(About.class.getName(), about.getIntent().getComponent().getClassName());
    }
}
