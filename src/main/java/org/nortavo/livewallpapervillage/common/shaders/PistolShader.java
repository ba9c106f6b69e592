/*
 * Supplies the GLSL ES source for a normal-mapped, specular-mapped surface and keeps the handles
 * for its inputs. fillCode fills vertexShaderCode and fragmentShaderCode. fillUniformsAttributes
 * then asks the base class, by the names declared in that source, for each uniform and attribute,
 * and stores the results for the getters to hand to drawing code. The vertex stage moves the light
 * and eye directions into tangent space. The fragment stage lights each pixel with a normal read
 * from a texture.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class PistolShader extends BaseShader
{
	/**
	 * Handles from getUniform and getAttrib, one per GLSL variable of the same spelling; as int
	 * fields they read 0 until fillUniformsAttributes assigns them.
	 */
	private int view_proj_matrix;
	private int light_position;
	private int CAMERA_POSITION;
	private int rm_TexCoord0;
	private int rm_Vertex;
	private int rm_Tangent;
	private int rm_Normal;
	private int rm_Binormal;
	private int base;
	private int normalMap;
	private int specularMap;
	private int diffuse;
	private int specularColor;
	private int ambient;
	private int shininess;

	@Override
	protected void fillCode() 
	{
		// The light and eye vectors are built from rm_Vertex.xyz with no model transform, so
		// light_position and CAMERA_POSITION must be given in the same space as the vertex data.
		// Putting a vector on the left of TBNMatrix, as in lightvec *= TBNMatrix, applies the
		// transpose. That takes the vector into the tangent frame built from rm_Tangent,
		// rm_Binormal and rm_Normal.
		this.vertexShaderCode = "precision highp float;\r\n" +
				"uniform mat4 view_proj_matrix;\r\n" +
				"uniform vec4 light_position;\r\n" +
				"uniform vec4 CAMERA_POSITION;\r\n" +
				"\r\n" +
				"attribute vec4 rm_Vertex;\r\n" +
				"attribute vec2 rm_TexCoord0;\r\n" +
				"attribute vec3 rm_Tangent;\r\n" +
				"attribute vec3 rm_Normal;\r\n" +
				"attribute vec3 rm_Binormal;\r\n" +
				"\r\n" +
				"varying vec3 lightvec;\r\n" +
				"varying vec2 vTexCoord;\r\n" +
				"varying vec3 position;\r\n" +
				"varying vec3 eyevec;\r\n" +
				"\r\n" +
				"void main( void )\r\n" +
				"{\r\n" +
				"   //gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\r\n" +
				"   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
				"\r\n" +
				"   //vTexCoord = vec2(gl_MultiTexCoord0);\r\n" +
				"   vTexCoord = rm_TexCoord0;\r\n" +
				"\r\n" +
				"   position = rm_Vertex.xyz;\r\n" +
				"   mat3 TBNMatrix = mat3 (rm_Tangent, rm_Binormal, rm_Normal);\r\n" +
				"   lightvec = normalize(light_position.xyz - position);\r\n" +
				"   lightvec *= TBNMatrix;\r\n" +
				"   eyevec = (CAMERA_POSITION.xyz - position) * TBNMatrix;\r\n" +
				"}";

		// Texel values in 0..1 are remapped to -1..1 for the normal, so 0.5 gives 0 and 1.0 gives
		// 1. The diffuse term goes from ambient to diffuse by the square root of N·L, so an N·L of
		// 0.25 lands halfway. Specular uses the half vector raised to shininess and is skipped
		// when N·L is 0, so faces turned from the light get no highlight. lightvec and eyevec are
		// renormalized here because interpolation across the triangle shortens them.
		this.fragmentShaderCode = "precision highp float;" +
			    "uniform sampler2D base;\r\n" +
				"uniform sampler2D normalMap;\r\n" +
				"uniform sampler2D specularMap;\r\n" +
				"uniform vec4 CAMERA_POSITION;\r\n" +
				"//uniform sampler2D glossMap;\r\n" +
				"//uniform vec4 CAMERA_POSITION;\r\n" +
				"//varying vec3 position;\r\n" +
				"varying vec3 position;\r\n" +
				"varying vec3 lightvec;\r\n" +
				"varying vec3 eyevec;\r\n" +
				"varying vec2 vTexCoord;\r\n" +
				"uniform vec4 diffuse;\r\n" +
				"uniform vec4 specularColor;\r\n" +
				"uniform vec4 ambient;\r\n" +
				"uniform float shininess;\r\n" +
				"//uniform float glossMax;\r\n" +
				"//uniform float glossMin;\r\n" +
				"void main()\r\n" +
				"{\r\n" +
				"   vec3 norm = texture2D(normalMap,vTexCoord).rgb * 2.0 - 1.0;\r\n" +
				"   vec4 baseColor = texture2D(base,vTexCoord);\r\n" +
				"   //vec4 baseColor = vec4(1.0);\r\n" +
				"   \r\n" +
				"   float dist = length(lightvec);\r\n" +
				"   \r\n" +
				"   vec3 lightVector = normalize(lightvec);\r\n" +
				"   float nxDir = max(0.0, dot(norm, lightVector));\r\n" +
				"\r\n" +
				"   vec4 diffuse2 = mix(ambient, diffuse, pow(nxDir, 0.5));\r\n" +
				"   \r\n" +
				"   float specularPower = 0.0;\r\n" +
				"   if(nxDir != 0.0)\r\n" +
				"   {\r\n" +
				"      vec3 cameraVector = normalize(eyevec);\r\n" +
				"      vec3 halfVector = normalize(lightVector + cameraVector);\r\n" +
				"      float nxHalf = dot(norm, halfVector);\r\n" +
				"\r\n" +
				"      specularPower = pow(max(nxHalf, 0.0), shininess);\r\n" +
				"   }\r\n" +
				"\r\n" +
				"   vec4 specular = texture2D(specularMap,vTexCoord) * specularPower\r\n" +
				"      //* 1.2 // boost specular texture instead\r\n" +
				"   ;\r\n" +
				"\r\n" +
				"   gl_FragColor =\r\n" +
				"      + (diffuse2 * baseColor)\r\n" +
				"      + specular \r\n" +
				"        * specularColor\r\n" +
				"      ;\r\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() 
	{
		// Runs the base class lookups before this shader's own.
		super.fillUniformsAttributes();

		// Each name must match a declaration in the fillCode source; vertex attributes go through
		// getAttrib and everything else through getUniform.
		this.view_proj_matrix = this.getUniform("view_proj_matrix");
		this.light_position = this.getUniform("light_position");
		this.CAMERA_POSITION = this.getUniform("CAMERA_POSITION");
		this.rm_Vertex = this.getAttrib("rm_Vertex");
		this.rm_TexCoord0 = this.getAttrib("rm_TexCoord0");
		this.rm_Tangent = this.getAttrib("rm_Tangent");
		this.rm_Normal = this.getAttrib("rm_Normal");
		this.rm_Binormal = this.getAttrib("rm_Binormal");
		this.base = this.getUniform("base");
		this.normalMap = this.getUniform("normalMap");
		this.specularMap = this.getUniform("specularMap");
		this.diffuse = this.getUniform("diffuse");
		this.specularColor = this.getUniform("specularColor");
		this.ambient = this.getUniform("ambient");
		this.shininess = this.getUniform("shininess");
	}

	public int getView_proj_matrix() 
	{
		return view_proj_matrix;
	}

	public int getLight_position() 
	{
		return light_position;
	}

	public int getCAMERA_POSITION() 
	{
		return CAMERA_POSITION;
	}

	public int getRm_TexCoord0() 
	{
		return rm_TexCoord0;
	}

	public int getRm_Vertex() 
	{
		return rm_Vertex;
	}

	public int getRm_Tangent() 
	{
		return rm_Tangent;
	}

	public int getRm_Normal() 
	{
		return rm_Normal;
	}

	public int getRm_Binormal() 
	{
		return rm_Binormal;
	}

	public int getBase() 
	{
		return base;
	}

	public int getNormalMap() 
	{
		return normalMap;
	}

	public int getSpecularMap() 
	{
		return specularMap;
	}

	public int getDiffuse() 
	{
		return diffuse;
	}

	public int getSpecularColor() 
	{
		return specularColor;
	}

	public int getAmbient() 
	{
		return ambient;
	}

	public int getShininess() 
	{
		return shininess;
	}
}
