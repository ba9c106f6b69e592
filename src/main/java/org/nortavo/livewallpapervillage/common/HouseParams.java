/*
 * Groups a FullModel, a float array model matrix, a lightmap texture and a lightmap channel into
 * one mutable record; DistanceComparator reads the model's center point to sort such records. The
 * array is stored by reference, so later changes to it by the caller show through getModelMatrix.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.FullModel;

public class HouseParams {

	private FullModel model;
	private float[] modelMatrix;
	private int lightmapTexture;
	private int lightmapChannel;
	
	/**
	 * Leaves the model and matrix null and both ints zero until the setters are called.
	 */
	public HouseParams() {}
	
	public HouseParams(FullModel model, float[] modelMatrix,
			int lightmapTexture, int lightmapChannel) {
		this.model = model;
		this.modelMatrix = modelMatrix;
		this.lightmapTexture = lightmapTexture;
		this.lightmapChannel = lightmapChannel;
	}

	public FullModel getModel() {
		return model;
	}

	public void setModel(FullModel model) {
		this.model = model;
	}

	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public void setModelMatrix(float[] modelMatrix) {
		this.modelMatrix = modelMatrix;
	}

	public int getLightmapTexture() {
		return lightmapTexture;
	}

	public void setLightmapTexture(int lightmapTexture) {
		this.lightmapTexture = lightmapTexture;
	}

	public int getLightmapChannel() {
		return lightmapChannel;
	}

	public void setLightmapChannel(int lightmapChannel) {
		this.lightmapChannel = lightmapChannel;
	}
	
}
