/*
 * Runs the village scene as a live wallpaper. Each engine builds a VillageRendererFree from stored
 * settings, feeds it scroll offsets and touches, and forwards later setting changes through
 * queueEvent. Taps and quick horizontal swipes go to the renderer, and a double tap opens the
 * Prefs screen when that option is on.
 */
package org.nortavo.livewallpapervillagefree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;

public class Wallpaper extends BaseWallpaper {
	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Uses the package-named preferences file, the same one the dream view reads.
		return new VillageEngine(
				getSharedPreferences(getPackageName(), MODE_PRIVATE));
	}

	public class VillageEngine extends BaseWallpaper.WallpaperEngine {
		/**
		 * Set in the constructor, refreshed through queueEvent when the setting changes, and read
		 * by the double-tap listener.
		 */
		private Boolean bDoubleTap = false;
		private GestureDetector mGesDetect;

		public VillageEngine(SharedPreferences preferences) {
			super(preferences);
			bDoubleTap = Prefs.getDoubleTap(mPreferences);
			mGesDetect = new GestureDetector(getContext(), new DoubleTapGestureDetector());
		}

		@Override
		protected BaseRenderer getRenderer() {
			// Builds a fresh renderer that already holds each stored setting, so it starts as
			// configured; later edits arrive through onSharedPreferenceChanged.
			VillageRendererFree result = new VillageRendererFree(getApplicationContext(), Wallpaper.this);
			result.setResources(getResources());
			result.setAutoRotate(Prefs.getAutoRotate(mPreferences));
			result.setSpeed(Prefs.getSpeed(mPreferences));
			result.setRotation(Prefs.getRotate(mPreferences));
			result.setScene(Prefs.getScene(mPreferences));
			result.setCameraMode(Prefs.getCameraMode(mPreferences));
			result.setCharacters(Prefs.getCharacters(mPreferences));
			result.setInsects(Prefs.getInsects(mPreferences));
			return result;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onOffsetsChanged(final float xOffset, final float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Preview pins the view to the centre, 0.5 on both axes. Otherwise the vertical offset
			// is passed on, with 0 replaced by the centre 0.5.
			if (!isPreview()) {
				if (yOffset == 0.0f) {
					renderer.setYOffset(0.5f);
				} else {
					renderer.setYOffset(yOffset);
				}
			} else {
				renderer.setYOffset(0.5f);
				renderer.setXOffset(0.5f);
			}
		}

		/**
		 * Where and when the last ACTION_DOWN happened, compared on ACTION_UP to spot a quick
		 * swipe.
		 */
		private float prevX, prevY;
		private long lastTouchTime;

		@Override
		public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			// The gesture detector sees every event, so double taps are found alongside the
			// handling below.
			mGesDetect.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				prevX = event.getX();
				prevY = event.getY();
				lastTouchTime = System.currentTimeMillis();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				((VillageRendererFree) renderer).tapScreenUp(event.getX(), event.getY());
				float dx = event.getX() - prevX;
				float dy = event.getY() - prevY;
				// A swipe needs more than 30 pixels of sideways travel, horizontal travel above
				// half the vertical travel, and release within 700 ms. For example, dx 60 with dy
				// 100 gives 0.6 and passes, while dy 200 gives 0.3 and fails; dy 0 makes the float
				// division infinite, which passes.
				if (Math.abs(dx) > 30 && Math.abs(dx / dy) > 0.5f && System.currentTimeMillis()-lastTouchTime<700) {
					((VillageRendererFree) renderer).changeSpeed(dx);
				}
			}

			// A finger lifted while others stay down arrives as ACTION_POINTER_UP with its index
			// packed into the action, so the mask and getActionIndex find its position.
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
				int index = event.getActionIndex();
				((VillageRendererFree) renderer).tapScreenUp(event.getX(index), event.getY(index));
			}
		}

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences prefs, String key) {
			// Each matching key is applied later through queueEvent rather than here; other keys
			// are ignored.
			if (key.equals(Prefs.OPT_DOUBLETAP)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						bDoubleTap = Prefs.getDoubleTap(mPreferences);
					}
				});
			}
			if (key.equals(Prefs.OPT_AUTOROTATE)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree)renderer).setAutoRotate(Prefs.getAutoRotate(prefs));
					}
				});
			}

			if (key.equals(Prefs.OPT_SPEED)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setSpeed(Prefs.getSpeed(mPreferences));
					}
				});
			}
			if (key.equals(Prefs.OPT_ROTATE)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setRotation(Prefs.getRotate(prefs));
					}
				});
			}
			if (key.equals(Prefs.OPT_CAMERA_MODE)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setCameraMode(Prefs.getCameraMode(prefs));
					}
				});
			}

			if (key.equals(Prefs.OPT_SCENE)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setScene(Prefs.getScene(prefs));
					}
				});
			}

			if (key.equals(Prefs.OPT_CHARACTERS)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setCharacters(Prefs.getCharacters(prefs));
					}
				});
			}

			if (key.equals(Prefs.OPT_INSECTS)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((VillageRendererFree) renderer).setInsects(Prefs.getInsects(prefs));
					}
				});
			}
		}

		public class DoubleTapGestureDetector extends
				GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The double tap is consumed either way; the settings screen opens only when the
				// option is on.
				if (bDoubleTap) {
					Intent prefs = new Intent(getContext(), Prefs.class);
					// This flag is required when startActivity is called from outside an activity.
					prefs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(prefs);
				}
				return true;
			}
		}
	}
}
