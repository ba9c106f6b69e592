/*
 * Shades a textured surface lit in eye space, with a dark rim toward its silhouette and a tight
 * view-facing highlight. It writes an alpha that rises at highlights, at edges and on low-red
 * texels. The vertex shader passes the eye-space normal, the eye-space position and that position
 * negated as the view vector. fillUniformsAttributes resolves each location through GLES20 and
 * throws on any missing one.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class JarShader extends BaseShader {
    @Override
    protected void fillCode() {
	// vViewVec is the negated eye-space position, pointing from the vertex back to the eye at the
	// origin. vNormal uses w = 0, so it is only rotated.
	vertexShaderCode =
	// This matrix member variable provides a hook to manipulate
	// the coordinates of the objects that use this vertex shader
	"uniform mat4 view_proj_matrix;\n" +
		"uniform mat4 view_matrix;\n" +
		"\n" +
		"attribute vec4 rm_Vertex;\n" +
		"attribute vec3 rm_Normal;\n" +
		"attribute vec2 aTextureCoord;\n" +
		"\n" +
		"varying vec2 vTextureCoord;\n" +
		"varying vec3 vNormal;\n" +
		"varying vec3 vViewVec;\n" +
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
		"  vViewVec = -vec3(view_matrix * rm_Vertex);\n" +
		" \n" +
		"  // Transform position and normal to eye space\n" +
		"  vPositionES  = vec3(view_matrix * rm_Vertex);\n" +
		" \n" +
		"  vTextureCoord = aTextureCoord;\n" +
		"}";

	// shine = (1 - cos²)^10 is 0 where the surface faces the eye and near 1 at the silhouette.
	// With sheen = -0.38, the rim colour becomes (color - 0.38 * shine) * color, which is darker
	// at edges. Facing the eye, cosView = 1 and NdotH = 1, so rgb is 1 + color² and alpha is 2 -
	// color.r. The exponent 20 keeps that highlight narrow.
	fragmentShaderCode =
	"precision highp float;\n" +
		"\n" +
		"varying vec3 vNormal;\n" +
		"varying vec3 vViewVec;\n" +
		"varying vec2 vTextureCoord;\n" +
		"varying vec3 vPositionES;\n" +
		"\n" +
		"uniform sampler2D sTexture;\n" +
		"\n" +
		"void main(void)\n" +
		"{\n" +
		"  const float sheen = -0.38;\n" +
		"  const float furriness = 10.0;\n" +
		"\n" +
		"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
		"\n" +
		"  float diffuse = 0.5 * (1.0 + vNormal.z);\n" +
		"  float cosView = clamp(dot(normalize(vViewVec), vNormal), 0.0, 1.0);\n" +
		"  float shine = pow(1.0 - cosView * cosView, furriness);\n" +
		"\n" +
		"  float NdotH = pow(clamp(dot(normalize(vNormal), normalize(-vPositionES)), 0.0, 1.0),20.0);\n" +
		"\n" +
		"  gl_FragColor = vec4(NdotH) + (color + sheen * shine) * color;\n" +
		"  gl_FragColor.a = NdotH - (sheen * shine) + (1.0-color.r);\n" +
		"}";

    }

    @Override
    protected void fillUniformsAttributes() {
	// Each lookup throws on -1. Because unused GLSL inputs are dropped at link, every name looked
	// up here must stay in use in the source above.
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
    }

    /**
     * Each handle stays at zero until fillUniformsAttributes assigns it.
     */
    public int view_proj_matrix;
    public int view_matrix;
    public int rm_Vertex;
    public int rm_Normal;
    public int aTextureCoord;
    public int sTexture;
}
