/*
 * Shades an untextured object with a flat colour, a soft wrap-around diffuse term and a grey
 * view-facing highlight, all computed in eye space. fillUniformsAttributes looks up each location
 * directly through GLES20 and throws if any is missing.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class HeadShader extends BaseShader {
    @Override
    protected void fillCode() {

	// The normal is extended with w = 0, so view_matrix rotates it without translating it. The
	// position keeps its own w, so vPositionES is the vertex as seen from an eye at the origin.
	vertexShaderCode =
	// This matrix member variable provides a hook to manipulate
	// the coordinates of the objects that use this vertex shader
	"uniform mat4 view_proj_matrix;\n" +
		"uniform mat4 view_matrix;\n" +
		"\n" +
		"attribute vec4 rm_Vertex;\n" +
		"attribute vec3 rm_Normal;\n" +
		"varying vec3 vNormal;\n" +
		"varying vec3 vPositionES;\n" +
		"\n" +
		"void main(void)\n" +
		"{\n" +
		// the matrix must be included as a modifier of gl_Position
		// Note that the view_proj_matrix factor *must be first* in order
		// for the matrix multiplication product to be correct.
		"  gl_Position = view_proj_matrix * rm_Vertex;\n" +
		"  // Eye-soace lighting\n" +
		"  vNormal = vec3(view_matrix * vec4(rm_Normal, 0.0));\n" +
		"\n" +
		"  // Transform position and normal to eye space\n" +
		"  vPositionES  = vec3(view_matrix * rm_Vertex);\n" +
		"}";

	// For a unit normal, diffuse runs from 0.4 (z = -1) to 1.4 (z = 1), so parts turned away stay
	// lit. A surface facing the eye gets NdotH = 1 and the colour color * 1.4 + 0.5. At a grazing
	// angle NdotH falls toward 0 through the fifth power.
	fragmentShaderCode =
	"precision highp float;\n" +
		"\n" +
		"varying vec3 vNormal;\n" +
		"varying vec3 vPositionES;\n" +
		"\n" +
		"uniform vec4 color;\n" +
		"\n" +
		"void main(void)\n" +
		"{\n" +
		"  // Apply some fabric style lighting\n" +
		"  float diffuse = 0.5 * (1.8 + vNormal.z);\n" +
		"\n" +
		"  float NdotH = pow(clamp(dot(normalize(vNormal), normalize(-vPositionES)), 0.0, 1.0),5.0);\n" +
		"\n" +
		"  gl_FragColor = vec4(NdotH)*0.5 + color * diffuse;\n" +
		"}";

    }

    @Override
    protected void fillUniformsAttributes() {
	// A location of -1 throws, and GLSL compilers drop inputs the program never uses. Removing a
	// name's use from the source therefore makes setup fail here.
	view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
	checkGlError("glGetAttribLocation view_proj_matrix");
	if (view_proj_matrix == -1) {
	    throw new RuntimeException("Could not get attrib location for view_proj_matrix");
	}
	view_matrix = GLES20.glGetUniformLocation(programID, "view_matrix");
	checkGlError("glGetAttribLocation view_matrix");
	if (view_matrix == -1) {
	    throw new RuntimeException("Could not get attrib location for view_matrix");
	}
	rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
	checkGlError("glGetAttribLocation rm_Vertex");
	if (rm_Vertex == -1) {
	    throw new RuntimeException("Could not get attrib location for rm_Vertex");
	}
	rm_Normal = GLES20.glGetAttribLocation(programID, "rm_Normal");
	checkGlError("glGetAttribLocation rm_Normal");
	if (rm_Normal == -1) {
	    throw new RuntimeException("Could not get attrib location for rm_Normal");
	}
	color = GLES20.glGetUniformLocation(programID, "color");
	checkGlError("glGetAttribLocation color");
	if (color == -1) {
	    throw new RuntimeException("Could not get uniform location for color");
	}
    }

    public int view_proj_matrix;
    public int view_matrix;
    public int rm_Vertex;
    public int rm_Normal;
    public int color;
}
