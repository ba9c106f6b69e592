/*
 * Stores one lighting preset: a name, resource names for two lightmap sizes, a gradient map, a sky
 * and a diffuse texture, three GLColor values and two float distances. All fields are set only in
 * the constructor and there are no setters, so a preset reads the same wherever it is passed.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.GLColor;

public class ScenePreset {

	private String lightmap2048;
	private String lightmap1024;
	private String gradientMap;
	private String sky;
	private GLColor colorHDR;
	private float HdrStartDistance;
	private float HdrDistance;
	private String diffuseTexture;
	private GLColor colorSmoke;
	private GLColor colorCharacters;
	private String name;
	
	/**
	 * The name comes first, then the 2048 and 1024 lightmaps; swapping those two String arguments
	 * at a call site would still compile.
	 */
	public ScenePreset(String name, String lightmap2048, String lightmap1024, String gradientMap, String sky, GLColor colorHDR, float HdrStartDistance, float HdrDistance, String diffuseTexture, GLColor colorSmoke, GLColor colorCharacters) {
		this.lightmap1024 = lightmap1024;
		this.lightmap2048 = lightmap2048;
		this.gradientMap = gradientMap;
		this.sky = sky;
		this.colorHDR = colorHDR;
		this.HdrStartDistance = HdrStartDistance;
		this.HdrDistance = HdrDistance;
		this.diffuseTexture = diffuseTexture;
		this.colorSmoke = colorSmoke;
		this.colorCharacters = colorCharacters;
		this.name = name;
	}

	public String getLightmap2048() {
		return lightmap2048;
	}

	public String getLightmap1024() {
		return lightmap1024;
	}

	public String getGradientMap() {
		return gradientMap;
	}
	
	/**
	 * The getter's name differs from the field's name; it returns the sky value.
	 */
	public String getSkyTexture() {
		return sky;
	}

	public GLColor getColorHDR() {
		return colorHDR;
	}

	/**
	 * In every preset that Scenes builds, the start distance is 150 and the distance is 1500.
	 */
	public float getHdrStartDistance() {
		return HdrStartDistance;
	}

	public float getHdrDistance() {
		return HdrDistance;
	}

	public String getDiffuseTexture() {
		return diffuseTexture;
	}

	public GLColor getColorSmoke() {
		return colorSmoke;
	}
	
	public GLColor getColorCharacters() {
		return colorCharacters;
	}
	
	public String getName() {
		return name;
	}

}
