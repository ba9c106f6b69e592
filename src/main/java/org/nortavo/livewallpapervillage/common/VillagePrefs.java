/*
 * Provides a base preferences screen and static readers for each stored wallpaper option. onCreate
 * points the PreferenceManager at the file named by getPreferencesIdentifier, inflates
 * getSettingsResource and registers this activity as the change listener; onDestroy unregisters
 * it. The static getters accept any SharedPreferences and fall back to the matching default
 * constant when a key is absent. String-valued options are parsed into numbers or a CameraMode.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public abstract class VillagePrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String OPT_CHARACTERS = "characters";
	public static final boolean OPT_CHARACTERS_DEF = true;

	public static final String OPT_SCENE = "scene";
	/**
	 * The scene is stored as text, so this default parses to -1.
	 */
	public static final String OPT_SCENE_DEF = "-1";

	public static final String OPT_INSECTS = "insects";
	public static final boolean OPT_INSECTS_DEF = true;

	public static final String OPT_INTERACTIVE = "dream_interactive";
	private static final boolean OPT_INTERACTIVE_DEF = false;

	public static final String OPT_DOUBLETAP = "doubletap";
	private static final boolean OPT_DOUBLETAP_DEF = false;

	public static final String OPT_ROTATE = "rotate";
	private static final boolean OPT_ROTATE_DEF = true;
	
	public static final String OPT_AUTOROTATE = "autorotate";
	private static final boolean OPT_AUTOROTATE_DEF = false;

	public static final String OPT_SPEED = "speed";
	private static final String OPT_SPEED_DEF = "1";

	public static final String OPT_CAMERA_MODE = "camera_mode";
	public static final String OPT_CAMERA_MODE_DEF = "c";

	protected abstract int getSettingsResource();

	protected abstract String getPreferencesIdentifier();

	public static boolean getCharacters(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_CHARACTERS, OPT_CHARACTERS_DEF);
	}

	public static boolean getInsects(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_INSECTS, OPT_INSECTS_DEF);
	}

	/**
	 * Parses the stored string with Integer.parseInt: an absent key gives -1, and non-numeric text
	 * throws NumberFormatException.
	 */
	public static int getScene(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString(OPT_SCENE, OPT_SCENE_DEF));
	}

	public static boolean getInteractive(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_INTERACTIVE, OPT_INTERACTIVE_DEF);
	}

	public static boolean getDoubleTap(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_DOUBLETAP, OPT_DOUBLETAP_DEF);
	}

	public static boolean getRotate(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_ROTATE, OPT_ROTATE_DEF);
	}
	
	public static boolean getAutoRotate(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_AUTOROTATE, OPT_AUTOROTATE_DEF);
	}

	/**
	 * Parses the stored text with Float.parseFloat: an absent key gives 1.0, and a non-numeric
	 * value throws NumberFormatException.
	 */
	public static float getSpeed(SharedPreferences prefs) {
		return Float.parseFloat(prefs.getString(OPT_SPEED, OPT_SPEED_DEF));
	}

	/**
	 * Maps short codes to modes, so "f" gives Fixed and "s2" gives Swipe2. An absent key gives
	 * "c", and any unknown code also falls back to Cinematic, so Navigation and Walking are never
	 * returned here.
	 */
	public static CameraMode getCameraMode(SharedPreferences prefs) {
		String value = prefs.getString(OPT_CAMERA_MODE, OPT_CAMERA_MODE_DEF);
		if (value.equals("c"))
			return CameraMode.Cinematic;
		else if (value.equals("f"))
			return CameraMode.Fixed;
		else if (value.equals("s1"))
			return CameraMode.Swipe1;
		else if (value.equals("s2"))
			return CameraMode.Swipe2;
		else if (value.equals("s3"))
			return CameraMode.Swipe3;
        else
            return CameraMode.Cinematic;
	}

	/**
	 * Does nothing here; a subclass can override it to react while the screen is open.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The file name is set before addPreferencesFromResource, so the inflated preferences read
		// and write that named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				getPreferencesIdentifier());
		addPreferencesFromResource(getSettingsResource());
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the activity is not left registered as a
		// listener after it is destroyed.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

}
