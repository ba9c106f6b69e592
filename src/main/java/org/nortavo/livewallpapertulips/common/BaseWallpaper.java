/*
 * Runs a GL renderer inside a wallpaper engine by using GLSurfaceView's GL thread without ever
 * adding the view to a window. Each engine makes its own view, whose getHolder returns the
 * engine's surface holder, and forwards the engine's surface and visibility callbacks to it. The
 * view asks for an ES 3 context with an ES 2 fallback and a 565 config with 16-bit depth. The
 * service shares the last reported surface size with renderers through IWallpaper, and every
 * engine writes the same two fields. queueEvent is how other threads hand work to the renderer on
 * its GL thread.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.example.objLoader.TDModel;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A live wallpaper whose engine draws with a GLSurfaceView's GL thread on the engine's own
 * surface. Subclasses give the engine and, through it, the renderer.
 */
public abstract class BaseWallpaper extends WallpaperService implements IWallpaper {
	// Size of the surface last reported to an engine; the renderer reads it through IWallpaper.
	private int surfaceWidth;
	private int surfaceHeight;

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	@Override
	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	@Override
	public TDModel getModelTest() {
		// Always null here.
		return null;
	}

	/**
	 * Creates an OpenGL ES 3 context where the device has one, an ES 2 context otherwise.
	 */
	public static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		/**
		 * EGL10 has no name for this EGL 1.3 attribute, so its value is written out.
		 */
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			int[] attribES3 = {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE};
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribES3);
			// Drivers without ES 3 refuse the request and give EGL_NO_CONTEXT.
			if (context == null || context == EGL10.EGL_NO_CONTEXT) {
				int[] attribES2 = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
				context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribES2);
			}
			// May still be EGL_NO_CONTEXT when neither version can be created.
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Picks an ES 2 renderable config with exactly the given colour sizes and at least the given
	 * depth and stencil sizes, 4x multisampled when asked.
	 */
	public static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		/**
		 * The EGL renderable-type bit for ES 2, which EGL10 also lacks.
		 */
		private static final int EGL_OPENGL_ES2_BIT = 4;

		private final int mRedSize;
		private final int mGreenSize;
		private final int mBlueSize;
		private final int mAlphaSize;
		private final int mDepthSize;
		private final int mStencilSize;
		private final boolean mMultisample;

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil, boolean multisample) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
			mMultisample = multisample;
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Zero sample buffers and samples are EGL's defaults: no multisampling.
			int[] spec = {
					EGL10.EGL_RED_SIZE, mRedSize,
					EGL10.EGL_GREEN_SIZE, mGreenSize,
					EGL10.EGL_BLUE_SIZE, mBlueSize,
					EGL10.EGL_ALPHA_SIZE, mAlphaSize,
					EGL10.EGL_DEPTH_SIZE, mDepthSize,
					EGL10.EGL_STENCIL_SIZE, mStencilSize,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_SAMPLE_BUFFERS, mMultisample ? 1 : 0,
					EGL10.EGL_SAMPLES, mMultisample ? 4 : 0,
					EGL10.EGL_NONE};

			int[] numConfigs = new int[1];
			// The first call, with a null array, only counts the matches so the array can be
			// sized.
			egl.eglChooseConfig(display, spec, null, 0, numConfigs);
			if (numConfigs[0] <= 0) {
				throw new IllegalArgumentException("No EGL config matches the requested sizes");
			}
			EGLConfig[] configs = new EGLConfig[numConfigs[0]];
			egl.eglChooseConfig(display, spec, configs, numConfigs[0], numConfigs);

			// The sizes in the spec are minimums and EGL lists the deepest colour first, so
			// 8888 would come before 565: look for the exact colour sizes.
			for (EGLConfig config : configs) {
				// With (5, 6, 5, 0, 16, 0), an 8888 config with depth 24 passes this test but
				// fails the colour match below, while a 565 config with depth 16 is returned.
				int depth = getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int stencil = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				if (depth < mDepthSize || stencil < mStencilSize) {
					continue;
				}
				if (getAttrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
						&& getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
						&& getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
						&& getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
					return config;
				}
			}
			// No exact colour match: the first config still meets every minimum.
			return configs[0];
		}

		/**
		 * A failed query counts as 0, which fails any positive minimum and matches only a
		 * requested size of 0.
		 */
		private static int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
			int[] value = new int[1];
			if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
				return value[0];
			}
			return 0;
		}
	}

	/**
	 * Runs {@link #renderer} on a GL thread that draws into this engine's surface, and passes
	 * preference changes to the subclass.
	 */
	public abstract class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		protected SharedPreferences mPreferences;
		protected BaseRenderer renderer;
		private EngineGLSurfaceView glSurfaceView;

		public WallpaperEngine(SharedPreferences preferences) {
			mPreferences = preferences;
			// Registered in the constructor and unregistered in onDestroy, so the engine hears
			// preference changes while it lives.
			mPreferences.registerOnSharedPreferenceChangeListener(this);
		}

		protected abstract BaseRenderer getRenderer();

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Engines get no touch events unless they ask for them; flicks and taps need them.
			setTouchEventsEnabled(true);

			// BaseWallpaper.this is the service, used as the view's Context.
			glSurfaceView = new EngineGLSurfaceView(BaseWallpaper.this);
			// GLSurfaceView registered itself on the engine's holder; the surface callbacks are
			// forwarded below instead, so each one reaches the GL thread once.
			getSurfaceHolder().removeCallback(glSurfaceView);
			glSurfaceView.setEGLContextFactory(new ContextFactory());
			// 5/6/5 colour, no alpha, at least 16-bit depth, no stencil and no multisampling; the
			// chooser prefers an exact 565 match.
			glSurfaceView.setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0, false));
			// Both factories must be set before setRenderer, which starts the GL thread;
			// GLSurfaceView refuses EGL setters after that.
			renderer = getRenderer();
			glSurfaceView.setRenderer(renderer);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			glSurfaceView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Stored before forwarding, so the size is already in place for the renderer to read
			// through IWallpaper.
			surfaceWidth = width;
			surfaceHeight = height;
			glSurfaceView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			glSurfaceView.surfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// A hidden wallpaper stops drawing.
			if (visible) {
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
		}

		/**
		 * Runs the task on the GL thread, where the renderer's state may be touched.
		 */
		protected void queueEvent(Runnable r) {
			glSurfaceView.queueEvent(r);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			// Queued before the view's GL thread is told to end, because the renderer's GL objects
			// belong to that thread's context.
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.freeGLResources();
				}
			});
			glSurfaceView.onDestroy();
		}

		/**
		 * A GLSurfaceView that is never attached to a window: it takes the engine's surface
		 * holder as its own.
		 */
		private class EngineGLSurfaceView extends GLSurfaceView {
			EngineGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView's own code, including its constructor, calls getHolder, so the
				// view and its GL thread work on the engine's surface.
				return WallpaperEngine.this.getSurfaceHolder();
			}

			// The view is never detached from a window, so this is what ends its GL thread.
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
