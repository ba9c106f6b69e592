/*
 * Builds a fixed table of four presets (night, morning, evening and day) once, in a static
 * initializer, and hands the same array to every caller.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.GLColor;

public class Scenes {
	
	/**
	 * The array length, and so the valid indices 0 to 3, follow from this count; adding a preset
	 * below needs it raised.
	 */
	public static final int SCENES_COUNT = 4; 
	
	private static ScenePreset[] scenes;
	
	static {
		scenes = new ScenePreset[SCENES_COUNT];
		// Most colors are given as 0 to 255 integers, but evening's HDR color and day's HDR and
		// smoke colors use 0 to 1 floats, so both GLColor constructors are in use.
		scenes[0] = new ScenePreset("night", "lightmap_2048_night", "lightmap_1024_night", "gradient-night", "sky03", new GLColor(23, 28, 36), 150f, 1500f, "textures-combined-night", new GLColor(24, 28, 36), new GLColor(130, 130, 130));
		scenes[1] = new ScenePreset("morning", "lightmap_2048_morning", "lightmap_1024_morning", "gradient-morning", "sky2", new GLColor(56, 47, 51), 150f, 1500f, "textures-combined", new GLColor(76, 54, 61), new GLColor(207, 131, 85));
		scenes[2] = new ScenePreset("evening", "lightmap_2048_evening", "lightmap_1024_evening", "gradient-evening", "sky4", new GLColor(0.15f, 0.15f, 0.15f), 150f, 1500f, "textures-combined-night", new GLColor(33, 22, 44), new GLColor(207, 131, 85));
		scenes[3] = new ScenePreset("day", "lightmap_2048", "lightmap_1024", "gradient-bw", "sky01", new GLColor(0.2f, 0.2f, 0.2f), 150f, 1500f, "textures-combined", new GLColor(0.6f, 0.6f, 0.6f), new GLColor(255, 255, 255));
		
	}

	public static ScenePreset[] getScenes() {
		return scenes;
	}
	
}
