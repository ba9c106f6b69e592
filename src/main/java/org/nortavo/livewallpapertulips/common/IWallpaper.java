/*
 * Lets a renderer ask its host for the Android Context, the current surface width and height, and
 * getModelTest's TDModel.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import com.example.objLoader.TDModel;

/**
 * What a renderer needs from the host that shows it: the live wallpaper service or the daydream
 * view.
 */
public interface IWallpaper {

	Context getContext();

	int getSurfaceWidth();

	int getSurfaceHeight();

	TDModel getModelTest();

}
