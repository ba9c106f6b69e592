/*
 * Holds the state shared by the wallpaper renderers: matrices, preference flags, frame timing,
 * extension flags and a texture loader made on first use. On each new surface, onSurfaceCreated
 * clears the texture cache and reads the extension string. It then calls createShaders, loadModels
 * and loadTextures in that order and resets the frame clock. onSurfaceChanged sets the viewport
 * and an orthographic matrix. The matrix helpers write into fields and shared scratch arrays, so
 * they must run on the GL thread one call at a time.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Common base of the wallpaper renderers: the matrices, the texture loader, the device checks and
 * the surface callbacks. The subclass draws the frame (onDrawFrame) and says what to load.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {

	/**
	 * Per instance, so log lines carry the concrete renderer's class name.
	 */
	protected String TAG = getClass().getSimpleName();

	protected Context mContext;
	protected IWallpaper mWallpaper;

	protected float yOffset;
	private float xOffset;
	private float orientationCoeffY;

	protected boolean bDebug;
	protected boolean bLimitFPS;
	protected boolean bTilt;
	protected boolean bVignette;
	/**
	 * The device offers GL_ANDROID_extension_pack_es31a (ASTC among others); set on each new surface.
	 */
	protected boolean bAEP;
	/**
	 * The device offers GL_IMG_texture_compression_pvrtc; set on each new surface.
	 */
	protected boolean bPVRTC;

	protected float anglePitch;
	protected float angleYaw;

	protected int screenWidth;
	protected int screenHeight;

	/**
	 * Filled by calculateMVPMatrix as mProjMatrix * mVMatrix * mMMatrix, column-major as
	 * android.opengl.Matrix keeps them.
	 */
	protected float[] mMVPMatrix = new float[16];
	protected float[] mMMatrix = new float[16];
	protected float[] mVMatrix = new float[16];
	protected float[] mProjMatrix = new float[16];
	/**
	 * Set in onSurfaceChanged to map -1..1 in x and y, for screen-space quads.
	 */
	protected float[] mOrthoMatrix = new float[16];

	/**
	 * Reset at the end of onSurfaceCreated from getSystemTime(), so frame timing restarts after
	 * every load.
	 */
	protected long lastFrameTime;
	protected int framesCount;
	protected long fps;
	/**
	 * Progress along the camera path, 0..1.
	 */
	protected double cameraTimer;

	private Resources resources;
	private GLLoader glLoader;

	/**
	 * Scratch matrices for rotateMatrix and calculateMVPMatrix, so drawing allocates nothing.
	 */
	private float[] tempRotation = new float[16];
	/**
	 * Shared by both helpers: calculateMVPMatrix calls rotateMatrix, which overwrites tempResult,
	 * so the view product is formed only after the last rotation.
	 */
	private float[] tempResult = new float[16];

	public BaseRenderer(Context context, IWallpaper wallpaper) {
		mContext = context;
		mWallpaper = wallpaper;
	}

	/**
	 * Resources whose assets the texture loader reads. Without them it reads the assets of the
	 * context given to the constructor. Set it before the first texture load: the loader is made
	 * once.
	 */
	public void setResources(Resources resources) {
		this.resources = resources;
	}

	/**
	 * One loader per renderer, made on first use, so its cache lives as long as the renderer.
	 */
	protected GLLoader getGLLoader() {
		if (glLoader == null) {
			// The asset source is chosen only here; a later setResources does not change an
			// existing loader.
			glLoader = new GLLoader(resources != null ? resources.getAssets() : mContext.getAssets());
		}
		return glLoader;
	}

	protected abstract void createShaders();

	/**
	 * Called on each new surface, after createShaders().
	 */
	protected void loadGLData() {
		loadModels();
		loadTextures();
	}

	protected abstract void loadModels();

	protected abstract void loadTextures();

	protected abstract void positionCamera();

	protected abstract void drawObjects();

	protected abstract void bindBuffers(FullModel model);

	public abstract void unbindBuffers();

	/**
	 * @return the time in ms that the frame timers run on
	 */
	protected abstract long getSystemTime();

	public abstract void freeGLResources();

	/**
	 * Empties the texture cache, so that the next load of every path reads its file again. The
	 * textures themselves are left alone.
	 */
	protected void clearCache() {
		getGLLoader().clearCache();
	}

	/**
	 * Deletes the texture and forgets it in the cache.
	 */
	protected void unloadTexture(int texture) {
		getGLLoader().unloadTexture(texture);
	}

	/**
	 * Binds the texture to the unit and points the sampler uniform of the program in use at it.
	 */
	protected void setTexture2D(int unit, int texture, int uniform) {
		// GL_TEXTURE0 + unit selects the unit; the sampler uniform takes the unit index, not the
		// texture id.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(uniform, unit);
	}

	/**
	 * Logs a pending GL error under the name of the call that came before it.
	 */
	protected void checkGlError(String op) {
		// glGetError returns and clears one error flag, so each call logs at most one pending
		// error.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	/**
	 * Model matrix in mMMatrix (translate, scale, then rotate about X, Y and Z, angles in degrees)
	 * and mMVPMatrix = projection * view * model.
	 */
	protected void calculateMVPMatrix(float x, float y, float z, float alphaX, float alphaY, float alphaZ,
			float scaleX, float scaleY, float scaleZ) {
		// Same steps as BaseVillageRenderer.prepareMatricesForIntersectionCheck, then projection.
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		// Android's Matrix post-multiplies, so the last operation acts first on a vertex: it is
		// rotated about Z, then Y, then X, then scaled, then translated.
		Matrix.translateM(mMMatrix, 0, x, y, z);
		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);
		rotateMatrix(mMMatrix, 0, alphaX, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, alphaY, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, alphaZ, 0, 0, 1);

		// View times model first, then projection on the left: MVP = P * (V * M).
		Matrix.multiplyMM(tempResult, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, tempResult, 0);
	}

	/**
	 * Rotates m in place by angle degrees about (x, y, z), as Matrix.rotateM does, using scratch
	 * arrays instead of allocating.
	 */
	protected void rotateMatrix(float[] m, int offset, float angle, float x, float y, float z) {
		Matrix.setRotateM(tempRotation, 0, angle, x, y, z);
		// multiplyMM gives undefined results when the output overlaps an input, hence the scratch
		// result copied back into m.
		Matrix.multiplyMM(tempResult, 0, m, offset, tempRotation, 0);
		System.arraycopy(tempResult, 0, m, offset, 16);
	}

	protected float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Perspective projection into matrix.
	 *
	 * @param fovDegrees vertical field of view
	 * @param ratio      width / height
	 */
	protected void setFOV(float[] matrix, float fovDegrees, float ratio, float near, float far) {
		// perspectiveM takes the full vertical angle in degrees; ratio 2 makes the view twice as
		// wide as it is tall.
		Matrix.perspectiveM(matrix, 0, fovDegrees, ratio, near, far);
	}

	/**
	 * Whether the current context is OpenGL ES 3.0 or later. Must run on the GL thread; without a
	 * context the version string is null and the answer is no.
	 */
	public boolean isES3() {
		// The version string reads "OpenGL ES <major>.<minor> <vendor text>"
		String version = GLES20.glGetString(GLES20.GL_VERSION);
		// A length of at least 11 guarantees that charAt(10), the first digit after the prefix,
		// exists; "OpenGL ES 3.1 ..." gives '3' and true, "OpenGL ES 2.0 ..." gives '2' and false.
		if (version == null || !version.startsWith("OpenGL ES ") || version.length() < 11) {
			return false;
		}
		char major = version.charAt(10);
		return Character.isDigit(major) && major >= '3';
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setOrientationCoeffY(float orientationCoeffY) {
		this.orientationCoeffY = orientationCoeffY;
	}

	/**
	 * A new surface comes with a new GL context, in which none of the earlier textures, buffers
	 * or programs exist, so everything is built and loaded again.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Cached ids name textures of the lost context.
		clearCache();

		String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		// A null extension string, as without a current context, leaves both flags false.
		bAEP = extensions != null && extensions.contains("GL_ANDROID_extension_pack_es31a");
		bPVRTC = extensions != null && extensions.contains("GL_IMG_texture_compression_pvrtc");

		// Shaders are built first, so loadGLData runs with the programs ready.
		createShaders();
		loadGLData();
		// Loading can take seconds; keep it out of the first frame's elapsed time.
		lastFrameTime = getSystemTime();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		// Runs after onSurfaceCreated and again on every size change, so the viewport and stored
		// size always follow the surface.
		GLES20.glViewport(0, 0, width, height);
		screenWidth = width;
		screenHeight = height;
		// Full-screen quads lie at z = -5, between the near (1) and far (10) planes.
		Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, 1, 10);
	}

}
