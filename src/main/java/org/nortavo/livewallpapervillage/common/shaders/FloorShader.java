package org.nortavo.livewallpapervillage.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

/**
 * Draws a textured surface tinted by clearColor.
 */
public class FloorShader extends BaseShader {
    @Override
    protected void fillCode() {

	vertexShaderCode =
	// This matrix member variable provides a hook to manipulate
	// the coordinates of the objects that use this vertex shader
	"uniform mat4 view_proj_matrix;\n" +
		"attribute vec4 rm_Vertex;\n" +
		"attribute vec2 aTextureCoord;\n" +
		"\n" +
		"varying vec2 vTextureCoord;\n" +
		"\n" +
		"void main(void)\n" +
		"{\n" +
		// the matrix must be included as a modifier of gl_Position
		// Note that the view_proj_matrix factor *must be first* in order
		// for the matrix multiplication product to be correct.
		"  gl_Position = view_proj_matrix * rm_Vertex;\n" +
		"  vTextureCoord = aTextureCoord;\n" +
		"}";

	// The tint is component-wise: clearColor (1,1,1,1) leaves the texture unchanged, and a lower
	// alpha lowers the output alpha.
	fragmentShaderCode =
	"precision mediump float;\n" +
		"\n" +
		"varying vec2 vTextureCoord;\n" +
		"\n" +
		"uniform vec4 clearColor;\n" +
		"uniform sampler2D sTexture;\n" +
		"\n" +
		"void main(void)\n" +
		"{\n" +
		"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
		"\n" +
		"  gl_FragColor = clearColor * color;\n" +
		"}";
    }

    @Override
    protected void fillUniformsAttributes() {
	// Each lookup throws on -1. GLSL compilers drop unused declarations, so removing the last use
	// of a uniform or attribute from the shader text makes this method throw.
	view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
	checkGlError("glGetAttribLocation view_proj_matrix");
	if (view_proj_matrix == -1) {
	    throw new RuntimeException("Could not get attrib location for view_proj_matrix");
	}
	rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
	checkGlError("glGetAttribLocation rm_Vertex");
	if (rm_Vertex == -1) {
	    throw new RuntimeException("Could not get attrib location for rm_Vertex");
	}
	aTextureCoord = GLES20.glGetAttribLocation(programID, "aTextureCoord");
	checkGlError("glGetAttribLocation aTextureCoord");
	if (aTextureCoord == -1) {
	    throw new RuntimeException("Could not get attrib location for aTextureCoord");
	}
	sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
	checkGlError("glGetAttribLocation sTexture");
	if (sTexture == -1) {
	    throw new RuntimeException("Could not get uniform location for sTexture");
	}
	clearColor = GLES20.glGetUniformLocation(programID, "clearColor");
	checkGlError("glGetAttribLocation clearColor");
	if (clearColor == -1) {
	    throw new RuntimeException("Could not get uniform location for clearColor");
	}

    }

    /**
     * Public and written only by fillUniformsAttributes, so they stay 0 until the program's
     * locations have been read.
     */
    public int view_proj_matrix;
    public int rm_Vertex;
    public int aTextureCoord;
    public int sTexture;
    public int clearColor;
}
