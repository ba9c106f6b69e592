/*
 * Builds a lightmapped program that tiles a diffuse texture and multiplies it by a lightmap, with
 * no extra colour term. fillCode sets both source strings. fillUniformsAttributes stores location
 * ints by name, and the IDiffuseScaledLMShader getters return them to drawing code.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMTableShader extends BaseShader implements IDiffuseScaledLMShader 
{
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int sTexture;
    private int sLM;
    /**
     * Scales rm_TexCoord0 before the diffuse lookup. A value of 1 samples the texture once over
     * the coordinates, and 3 repeats it three times along each axis under a repeating wrap mode.
     */
    private int diffuseScale;
    
    @Override 
    protected void fillCode() 
    {
        vertexShaderCode = 
            "uniform mat4 view_proj_matrix;\n" +
            "attribute vec4 rm_Vertex;\n" +
            "attribute vec2 rm_TexCoord0;\n" +
            "attribute vec2 rm_TexCoord1;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTextureCoordLM;\n" +
            "uniform float diffuseScale;\n" +
            "\n" +
            "void main() {\n" +
    		"  gl_Position = view_proj_matrix * rm_Vertex;\n" +
    		"  vTextureCoord = rm_TexCoord0 * diffuseScale;\n" +
    		"  vTextureCoordLM = rm_TexCoord1;\n" +
    		"}";
    		
        // The lightmap texel multiplies the diffuse texel per component, alpha included, so a
        // white lightmap texel keeps the diffuse colour and a lightmap of 0.5 halves it.
        // rm_TexCoord1 is passed unscaled, so the lightmap is never tiled.
        fragmentShaderCode = 
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTextureCoordLM;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sLM;\n" +
            "\n" +
            "void main() {\n" +
            "  vec4 lmColor = texture2D(sLM, vTextureCoordLM);\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord) * lmColor;\n" +
    		"}";
    }
  
    @Override 
    protected void fillUniformsAttributes() 
    {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        sTexture = getUniform("sTexture");
        sLM = getUniform("sLM");
        diffuseScale = getUniform("diffuseScale");
    }

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
    public int getSTexture() {
        return sTexture;
    }

    @Override
    public int getSLM() {
        return sLM;
    }

    @Override
    public int getDiffuseScale() {
        return diffuseScale;
    }

    @Override
    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }
}
