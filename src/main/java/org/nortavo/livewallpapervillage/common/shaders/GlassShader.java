/*
 * Renders a glass-like surface by keeping the parent class's vertex source and replacing only the
 * fragment shader. The fragment stage lights with one directional light. It uses the texture's
 * green channel as a mask for both diffuse and specular, and its red channel to blend the result
 * toward dotColor. fillUniformsAttributes fills the inherited location fields plus dotColor.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class GlassShader extends DirectionalDiffuseNormalSpecularShader {

    @Override
    protected void fillCode() {
	// The fragment source is assigned after super.fillCode(), so this class's fragment shader
	// replaces whatever the parent set. The vertex source comes only from the parent call.
	super.fillCode();
	// With the fixed normal (0,0,1), the tangent-to-world product is just the Normal varying, so
	// lighting follows the mesh normal. The output mixes by dotCoef = colDiffuse.r: at r = 1 the
	// pixel is exactly dotColor, and at r = 0 it is diffuse times g plus the specular term times
	// specularColor.
	fragmentShaderCode =
		"precision mediump float;\r\n" +
			"\r\n" +
			"uniform vec4 directionalLightDirection;\r\n" +
			"uniform sampler2D base;\r\n" +
			"uniform vec4 uDiffuse;\r\n" +
			"uniform vec4 specularColor;\r\n" +
			"uniform vec4 ambient;\r\n" +
			"uniform float shininess;\r\n" +
			"uniform vec4 dotColor;\r\n" +
			"\r\n" +
			"varying vec2 Tex;\r\n" +
			"varying vec3 Tangent;\r\n" +
			"varying vec3 Binormal;\r\n" +
			"varying vec3 Normal;\r\n" +
			"varying vec3 View;\r\n" +
			"\r\n" +
			"void main()\r\n" +
			"{\r\n" +
			"   //vec4 colNorm = texture2D( normalMap, Tex );\r\n" +
			"   //vec4 colNorm = vec4(0.5, 0.5, 1.0, 1.0);\r\n" +
			"   //vec3 vNormal = colNorm.rgb;\r\n" +
			"\r\n" +
			"   vec4 colDiffuse = texture2D(base, Tex);\r\n" +
			"   //vNormal = 2.0 * vNormal - 1.0;\r\n" +
			"   vec3 vNormal = vec3(0.0, 0.0, 1.0);\r\n" +
			"\r\n" +
			"   mat3 mTangentToWorld;\r\n" +
			"   mTangentToWorld[0] = Tangent;\r\n" +
			"   mTangentToWorld[1] = Binormal;\r\n" +
			"   mTangentToWorld[2] = Normal;   \r\n" +
			"   vec3 vNormalWorld = normalize( mTangentToWorld * vNormal );\r\n" +
			"\r\n" +
			"   vec4 lDirection = directionalLightDirection;\r\n" +
			"   vec3 dirVector = normalize( lDirection.xyz );\r\n" +
			"\r\n" +
			"   //specular calculation\r\n" +
			"   vec3 vReflect = normalize( 2.0 * dot( vNormalWorld, dirVector) * vNormalWorld - dirVector );\r\n" +
			"   float dirSpecularWeight = pow( max( 0.0, dot(vReflect, View)), shininess );\r\n" +
			"   float specular = colDiffuse.g * dirSpecularWeight;\r\n" +
			"   \r\n" +
			"   //diffuse calculation\r\n" +
			"   float dirDiffuseWeightFull = max( dot( vNormalWorld, dirVector ), 0.0 );\r\n" +
			"   float dirDiffuseWeightHalf = max( 0.5 * dot( vNormalWorld, dirVector ) + 0.5, 0.0 );\r\n" +
			"   float dirDiffuseWeight = mix( dirDiffuseWeightFull, dirDiffuseWeightHalf, 0.5);\r\n" +
			"   vec4 diffuse = mix(ambient, uDiffuse, dirDiffuseWeightFull);\r\n" +
			"   \r\n" +
			"   float dotCoef = colDiffuse.r;\r\n" +
			"\r\n" +
			"   gl_FragColor = \r\n" +
			"      mix(\r\n" +
			"         (diffuse * vec4(colDiffuse.g))\r\n" +
			"         + specular\r\n" +
			"           * mix(specularColor, dotColor, dotCoef)\r\n" +
			"      , dotColor, dotCoef);\r\n" +
			"\r\n" +
			"      \r\n" +
			"}\r\n";

    }

    /**
     * @return the dotColor
     */
    public int getDotColor() {
	return dotColor;
    }

    @Override
    protected void fillUniformsAttributes() {
	view_proj_matrix = getUniform("view_proj_matrix");
	rm_Vertex = getAttrib("rm_Vertex");
	rm_TexCoord0 = getAttrib("rm_TexCoord0");
	rm_Tangent = getAttrib("rm_Tangent");
	rm_Normal = getAttrib("rm_Normal");
	rm_Binormal = getAttrib("rm_Binormal");
	base = getUniform("base");
	// The field named diffuse is read from the uniform uDiffuse that the fragment source declares.
	diffuse = getUniform("uDiffuse");
	specularColor = getUniform("specularColor");
	ambient = getUniform("ambient");
	shininess = getUniform("shininess");
	directionalLightDirection = getUniform("directionalLightDirection");
	matViewInverse = getUniform("matViewInverse");
	dotColor = getUniform("dotColor");
    }

    private int dotColor;
}
