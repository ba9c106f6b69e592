/*
 * Renders rising smoke puffs as camera-facing quads computed on the GPU. Each vertex carries a
 * particle centre in rm_Vertex and a corner in rm_TexCoord0. The vertex stage moves the centre up
 * by fTime, wrapping at particlesHeight, and spreads the corner out along camera-aligned axes. It
 * also sets an opacity that fades in between step0 and step1 and fades out near the top.
 * fillUniformsAttributes stores the handles the getters return.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SmokeShader extends BaseShader 
{
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	public int getCamPos() {
		return camPos;
	}

	public int getFadeDist() {
		return fadeDist;
	}

	public int getScale() {
		return scale;
	}

	public int getfTime() {
		return fTime;
	}

	public int getParticlesHeight() {
		return particlesHeight;
	}

	public int getStep0() {
		return step0;
	}

	public int getStep1() {
		return step1;
	}

	public int getBaseMap() {
		return baseMap;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Handles from getUniform and getAttrib, named after the GLSL variables; they hold 0 until
	 * fillUniformsAttributes runs.
	 */
	private int view_proj_matrix;
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int camPos;
	private int fadeDist;
	private int scale;
	private int fTime;
	private int particlesHeight;
	private int step0;
	private int step1;
	private int baseMap;
	private int color;
	
	@Override
	protected void fillCode() 
	{
		//vertex shader
		this.vertexShaderCode = "precision highp float;\n" +
				"varying vec2 Texcoord;\n" +
				"\n" +
				"attribute vec4 rm_Vertex;\n" +
				"attribute vec2 rm_TexCoord0;\n" +
				"uniform mat4 view_proj_matrix;\n" +
				"uniform vec4 camPos;\n" +
				"uniform float fadeDist;\n" +
				"uniform float scale;\n" +
				"uniform float fTime;\n" +
				"uniform float particlesHeight;\n" +
				"uniform float step0;\n" +
				"uniform float step1;\n" +
				"\n" +
				"varying float vOpacity;\n" +
				"\n" +
				"void main( void )\n" +
				"{\n" +
				"   vec3 vAt = normalize(camPos.xyz - rm_Vertex.xyz);\n" +
				"   vec3 vRight = normalize(cross( vec3( 0.0, 0.0, 1.0 ),vAt));\n" +
				"   vec3 vUp = normalize(cross( vAt, vRight ));\n" +
				"\n" +
				"   vec4 pos = vec4(rm_Vertex.xyz, 1.0);\n" +
				"   float z = pos.z + fTime;\n" +
				"   z = mod(z, particlesHeight);\n" +
				"   pos.z = z - step0;\n" +
				"   //pos.z += z;\n" +
				"   vec2 normal = vec2(0.5-rm_TexCoord0.x, rm_TexCoord0.y-0.5);\n" +
				"   vec3 vR = normal.x * vRight;\n" +
				"   vec3 vU = normal.y * vUp;\n" +
				"   vec4 dir = vec4(vR + vU, 0.0);\n" +
				"   float dist = scale * z;\n" +
				"   pos += dir * smoothstep(step0,step1, z) * dist;\n" +
				"   vOpacity = clamp(1.0-(z+fadeDist-particlesHeight)/fadeDist,0.0,1.0);\n" +
				"   vOpacity *= smoothstep(step0, step1, z);\n" +
				"\n" +
				"   gl_Position = view_proj_matrix * pos;\n" +
				"\n" +
				"   Texcoord = rm_TexCoord0;\n" +
				"}";

		//fragment shader
		this.fragmentShaderCode = "precision mediump float;\n" +
				"uniform sampler2D baseMap;\n" +
				"\n" +
				"uniform vec4 color;\n" +
				"\n" +
				"varying vec2 Texcoord;\n" +
				"varying float vOpacity;\n" +
				"\n" +
				"void main( void )\n" +
				"{\n" +
				"    gl_FragColor = texture2D(baseMap, Texcoord) * color * vOpacity;\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() 
	{
		// Attributes go through getAttrib and all other names through getUniform; each string must
		// match the source in fillCode.
		this.rm_Vertex = this.getAttrib("rm_Vertex");
		this.rm_TexCoord0 = this.getAttrib("rm_TexCoord0");
		this.view_proj_matrix = this.getUniform("view_proj_matrix");
		this.camPos = this.getUniform("camPos");
		this.fadeDist = this.getUniform("fadeDist");
		this.scale = this.getUniform("scale");
		this.fTime = this.getUniform("fTime");
		this.particlesHeight = this.getUniform("particlesHeight");
		this.step0 = this.getUniform("step0");
		this.step1 = this.getUniform("step1");
		this.baseMap = this.getUniform("baseMap");
		this.color = this.getUniform("color");
	}

	
}
