/*
 * Draws camera-facing textured quads tinted by a colour uniform. The vertex shader moves each
 * vertex into view space and builds a right and an up axis that face the camera. It then pushes
 * the vertex out along them by an amount set by its texture coordinate and scale. The fragment
 * shader multiplies the texture sample by color.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FireflyShader extends BaseShader {

    @Override
    protected void fillUniformsAttributes() {
	rm_Vertex = getAttrib("rm_Vertex");
	rm_TexCoord0 = getAttrib("rm_TexCoord0");
	camPos = getUniform("camPos");
	scale = getUniform("scale");
	baseMap = getUniform("baseMap");
	color = getUniform("color");
	matView = getUniform("matView");
	matProjection = getUniform("matProjection");
    }

    /**
     * @return the matView
     */
    public int getMatView() {
	return matView;
    }

    /**
     * @return the matProjection
     */
    public int getMatProjection() {
	return matProjection;
    }

    /**
     * @return the rm_Vertex
     */
    public int getRm_Vertex() {
	return rm_Vertex;
    }

    /**
     * @return the rm_TexCoord0
     */
    public int getRm_TexCoord0() {
	return rm_TexCoord0;
    }

    /**
     * @return the camPos
     */
    public int getCamPos() {
	return camPos;
    }

    /**
     * @return the scale
     */
    public int getScale() {
	return scale;
    }

    /**
     * @return the baseMap
     */
    public int getBaseMap() {
	return baseMap;
    }

    /**
     * @return the color
     */
    public int getColor() {
	return color;
    }

    private int matView;
    private int matProjection;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int camPos;
    private int scale;
    private int baseMap;
    private int color;

    @Override
    protected void fillCode() {
	// camPos is multiplied by matView as a vec4, so its w must be 1 for the view translation to
	// apply. The texture coordinate picks the corner: (0,0) gives normal (0.5, -0.5), moving the
	// vertex half a scale along vRight and half a scale against vUp. (1,1) moves it the opposite
	// way, and (0.5,0.5) leaves it in place.
	vertexShaderCode = "precision highp float;\n" +
		"varying vec2 Texcoord;\n" +
		"\n" +
		"attribute vec4 rm_Vertex;\n" +
		"attribute vec2 rm_TexCoord0;\n" +
		"//uniform mat4 view_proj_matrix;\n" +
		"uniform mat4 matView;\n" +
		"uniform mat4 matProjection;\n" +
		"uniform vec4 camPos;\n" +
		"uniform float scale;\n" +
		"\n" +
		"void main( void )\n" +
		"{\n" +
		"   vec4 vertex = matView * rm_Vertex;\n" +
		"   vec3 vAt = normalize((matView * camPos).xyz - vertex.xyz);\n" +
		"   vec3 vRight = normalize(cross( vec3( 0.0, 1.0, 0.0 ),vAt));\n" +
		"   vec3 vUp = normalize(cross( vAt, vRight ));\n" +
		"\n" +
		"   vec4 pos = vec4(vertex.xyz, 1.0);\n" +
		"   vec2 normal = vec2(0.5-rm_TexCoord0.x, rm_TexCoord0.y-0.5);\n" +
		"   vec3 vR = normal.x * vRight;\n" +
		"   vec3 vU = normal.y * vUp;\n" +
		"   vec4 dir = vec4(vR + vU, 0.0);\n" +
		"   pos += dir * scale;\n" +
		"\n" +
		"   gl_Position = matProjection * pos;\n" +
		"\n" +
		"   Texcoord = rm_TexCoord0;\n" +
		"}";

	// The colour's alpha multiplies the texture's alpha, so color.a scales the quad's opacity.
	fragmentShaderCode = "precision mediump float;\n" +
		"uniform sampler2D baseMap;\n" +
		"\n" +
		"uniform vec4 color;\n" +
		"\n" +
		"varying vec2 Texcoord;\n" +
		"\n" +
		"void main( void )\n" +
		"{\n" +
		"    gl_FragColor = texture2D(baseMap, Texcoord) * color;\n" +
		"}";
    }

}
