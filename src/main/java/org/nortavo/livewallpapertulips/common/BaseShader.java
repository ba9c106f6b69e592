/*
 * Compiles a vertex shader and a fragment shader from the source strings a subclass sets and links
 * them into one program. The subclass then looks up its uniform and attribute locations. A compile
 * or link failure is logged with the info log and thrown as a RuntimeException, so construction
 * stops instead of leaving an unusable program id. use() makes the program current for the draws
 * that follow.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL program built from the GLSL text a subclass supplies. Constructing a shader compiles and
 * links it, so it must happen on the GL thread with a current context.
 */
public abstract class BaseShader {

	private static final String TAG = "BaseShader";

	protected String vertexShaderCode;
	protected String fragmentShaderCode;
	protected int programID;

	/**
	 * Runs fillCode(), builds the program, then fillUniformsAttributes(). Both hooks run before
	 * the subclass constructor body and field initialisers, so location fields must not have
	 * initialisers of their own.
	 */
	public BaseShader() {
		fillCode();
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		// programID is set before fillUniformsAttributes, which needs it for every lookup.
		programID = createProgram(vertexShader, fragmentShader);
		fillUniformsAttributes();
	}

	/**
	 * Sets vertexShaderCode and fragmentShaderCode.
	 */
	protected abstract void fillCode();

	/**
	 * Reads the locations the draw code needs. Empty here, and not abstract, because several
	 * shaders call super.fillUniformsAttributes() first.
	 */
	protected void fillUniformsAttributes() {
	}

	/**
	 * @return the location, or -1 when the linked program has no such uniform (also when the
	 *         compiler dropped it as unused)
	 */
	protected int getUniform(String name) {
		int location = GLES20.glGetUniformLocation(programID, name);
		// A missing name returns -1 without raising a GL error, so it shows only in the returned
		// value.
		checkGlError("glGetUniformLocation " + name);
		return location;
	}

	/**
	 * @return the location, or -1 when the linked program has no such attribute
	 */
	protected int getAttrib(String name) {
		int location = GLES20.glGetAttribLocation(programID, name);
		checkGlError("glGetAttribLocation " + name);
		return location;
	}

	public void use() {
		GLES20.glUseProgram(programID);
	}

	/**
	 * Logs a pending GL error under the name of the call that came before it.
	 */
	protected void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	private int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// The info log is read before glDeleteShader, while the shader still exists to be queried.
		if (compiled[0] != GLES20.GL_TRUE) {
			String kind = type == GLES20.GL_VERTEX_SHADER ? "vertex" : "fragment";
			String log = GLES20.glGetShaderInfoLog(shader);
			Log.e(TAG, getClass().getSimpleName() + ": could not compile " + kind + " shader: " + log);
			GLES20.glDeleteShader(shader);
			// Throwing ends the constructor, so no half-built shader object reaches the caller.
			throw new RuntimeException(getClass().getSimpleName() + ": could not compile " + kind + " shader: " + log);
		}
		return shader;
	}

	private int createProgram(int vertexShader, int fragmentShader) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		checkGlError("glAttachShader");
		GLES20.glAttachShader(program, fragmentShader);
		checkGlError("glAttachShader");
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// As with compiling, the log is read before the program is deleted.
		if (linked[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(program);
			Log.e(TAG, getClass().getSimpleName() + ": could not link program: " + log);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException(getClass().getSimpleName() + ": could not link program: " + log);
		}
		return program;
	}

}
