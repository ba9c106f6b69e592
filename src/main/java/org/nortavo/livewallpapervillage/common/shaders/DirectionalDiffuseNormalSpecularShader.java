/*
 * Builds a normal-mapped lighting program for one directional light. A tangent-space normal from a
 * texture is turned into the mesh's space, then lit with an ambient-to-diffuse blend and a
 * reflection-based specular term. The vertex stage forwards the per-vertex tangent frame and a
 * view vector, and the fragment stage does all lighting per pixel. fillCode writes both sources,
 * and fillUniformsAttributes, after the parent's lookup, stores the handles that callers read
 * through the getters to bind matrices, textures, colors and the light before drawing.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DirectionalDiffuseNormalSpecularShader extends BaseShader {
    /**
     * These fields hold the ints returned by getUniform or getAttrib; diffuse holds the one for
     * the uniform named uDiffuse.
     */
    protected int view_proj_matrix;
    protected int rm_TexCoord0;
    protected int rm_Vertex;
    protected int rm_Binormal;
    protected int rm_Normal;
    protected int rm_Tangent;
    protected int base;
    protected int normalMap;
    protected int specularMap;
    protected int shininess;
    protected int diffuse;
    protected int ambient;
    protected int directionalLightDirection;
    protected int specularColor;
    protected int projInverseMatrix;
    protected int matViewInverse;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Tangent() {
        return rm_Tangent;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getRm_Binormal() {
        return rm_Binormal;
    }

    public int getBase() {
        return base;
    }

    public int getNormalMap() {
        return normalMap;
    }

    public int getSpecularMap() {
        return specularMap;
    }

    public int getDiffuse() {
        return diffuse;
    }

    public int getSpecularColor() {
        return specularColor;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getShininess() {
        return shininess;
    }

    public int getDirectionalLightDirection() {
        return directionalLightDirection;
    }

    public int getProjInverseMatrix() {
        return projInverseMatrix;
    }

    public int getMatViewInverse() {
        return matViewInverse;
    }

    @Override
	protected void fillCode() {
		// Normal, tangent and binormal are passed on untransformed, so lighting happens in the
		// mesh's own space. matViewInverse times the origin gives the camera position in that
		// space, and View points from the vertex toward it. The subtraction is done in four
		// components; when rm_Vertex.w is 1 the w difference is 0, so normalizing the vec4
		// normalizes the direction alone.
		this.vertexShaderCode =
            "precision highp float;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "uniform mat4 matViewInverse;\r\n" +
            "\r\n" +
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "attribute vec3 rm_Normal;\r\n" +
            "attribute vec3 rm_Tangent;\r\n" +
            "attribute vec3 rm_Binormal;\r\n" +
            "\r\n" +
            "varying vec2 Tex;\r\n" +
            "varying vec3 Tangent;\r\n" +
            "varying vec3 Binormal;\r\n" +
            "varying vec3 Normal;\r\n" +
            "varying vec3 View;\r\n" +
            "\r\n" +
            "void main ()\r\n" +
            "{\r\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
            "   \r\n" +
            "   View = vec3( normalize( (matViewInverse * vec4 (0.0, 0.0, 0.0, 1.0)) -  rm_Vertex ) );\r\n" +
            "   //View = -vec3(viewMatrix * rm_Vertex);\r\n" +
            "\r\n" +
            "   Tex = rm_TexCoord0;\r\n" +
            "   Normal   = rm_Normal;\r\n" +
            "   Tangent  = rm_Tangent;\r\n" +
            "   Binormal = rm_Binormal;\r\n" +
            "}\r\n";

        // Normal map texels are decoded from [0, 1] to [-1, 1], so (0.5, 0.5, 1) becomes (0, 0,
        // 1), which the matrix with columns Tangent, Binormal and Normal maps onto the vertex
        // normal. directionalLightDirection acts as the direction toward the light, and only its
        // xyz part counts. The diffuse color runs from ambient when the normal faces away to
        // uDiffuse when it faces the light, so a dot product of 0.5 gives the midpoint; this
        // result multiplies the base texel. The specular weight raises the reflection's alignment
        // with View to the power shininess: alignment 0.9 with shininess 8 gives about 0.43.
        this.fragmentShaderCode =
            "precision mediump float;\r\n" +
            "\r\n" +
            "uniform vec4 directionalLightDirection;\r\n" +
            "uniform sampler2D normalMap;\r\n" +
            "uniform sampler2D specularMap;\r\n" +
            "uniform sampler2D base;\r\n" +
            "uniform vec4 uDiffuse;\r\n" +
            "uniform vec4 specularColor;\r\n" +
            "uniform vec4 ambient;\r\n" +
            "uniform float shininess;\r\n" +
            "\r\n" +
            "varying vec2 Tex;\r\n" +
            "varying vec3 Tangent;\r\n" +
            "varying vec3 Binormal;\r\n" +
            "varying vec3 Normal;\r\n" +
            "varying vec3 View;\r\n" +
            "\r\n" +
            "void main()\r\n" +
            "{\r\n" +
            "   vec3 uSpecularColor = specularColor.xyz;\r\n" +
            "\r\n" +
            "   vec4 colNorm = texture2D( normalMap, Tex );\r\n" +
            "   vec3 vNormal = colNorm.rgb;\r\n" +
            "\r\n" +
            "   vec4 colDiffuse = texture2D( base, Tex);\r\n" +
            "   vNormal = 2.0 * vNormal - 1.0;\r\n" +
            "\r\n" +
            "   mat3 mTangentToWorld;\r\n" +
            "   mTangentToWorld[0] = Tangent;\r\n" +
            "   mTangentToWorld[1] = Binormal;\r\n" +
            "   mTangentToWorld[2] = Normal;   \r\n" +
            "   vec3 vNormalWorld = normalize( mTangentToWorld * vNormal );\r\n" +
            "\r\n" +
            "   vec4 lDirection = /* projInverseMatrix * */directionalLightDirection;\r\n" +
            "   vec3 dirVector = normalize( lDirection.xyz );\r\n" +
            "\r\n" +
            "   //specular calculation\r\n" +
            "   vec3 vReflect = normalize( 2.0 * dot( vNormalWorld, dirVector) * vNormalWorld - dirVector );\r\n" +
            "   float dirSpecularWeight = pow( max( 0.0, dot(vReflect, View)), shininess );\r\n" +
            "   vec4 specular = texture2D(specularMap, Tex) * dirSpecularWeight;\r\n" +
            "   \r\n" +
            "   //diffuse calculation\r\n" +
            "   float dirDiffuseWeightFull = max( dot( vNormalWorld, dirVector ), 0.0 );\r\n" +
            "   //float dirDiffuseWeightHalf = max( 0.5 * dot( vNormalWorld, dirVector ) + 0.5, 0.0 );\r\n" +
            "   //float dirDiffuseWeight = mix( dirDiffuseWeightFull, dirDiffuseWeightHalf, 0.5);\r\n" +
            "   //vec4 diffuse = mix(ambient, uDiffuse, dirDiffuseWeightHalf);\r\n" +
            "   vec4 diffuse = mix(ambient, uDiffuse, dirDiffuseWeightFull);\r\n" +
            "   \r\n" +
            "   gl_FragColor = diffuse * colDiffuse\r\n" +
            "         + specular\r\n" +
            "           * specularColor\r\n" +
            "      ;\r\n" +
            "}\r\n";
	}
	@Override
	protected void fillUniformsAttributes() {
		// The parent lookup runs first, then each name used in the sources is fetched. The names
		// match the GLSL text exactly, as with uDiffuse, which is stored in the diffuse field.
		super.fillUniformsAttributes();
		this.view_proj_matrix = getUniform("view_proj_matrix");
		this.rm_Vertex = getAttrib("rm_Vertex");
		this.rm_TexCoord0 = getAttrib("rm_TexCoord0");
		this.rm_Tangent = getAttrib("rm_Tangent");
		this.rm_Normal = getAttrib("rm_Normal");
		this.rm_Binormal = getAttrib("rm_Binormal");
		this.base = getUniform("base");
		this.normalMap = getUniform("normalMap");
		this.specularMap = getUniform("specularMap");
		this.diffuse = getUniform("uDiffuse");
		this.specularColor = getUniform("specularColor");
		this.ambient = getUniform("ambient");
		this.shininess = getUniform("shininess");
		this.directionalLightDirection = getUniform("directionalLightDirection");
		this.matViewInverse = getUniform("matViewInverse");
	}
}
