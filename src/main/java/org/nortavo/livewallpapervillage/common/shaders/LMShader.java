/*
 * Builds a lightmapped program that tiles a diffuse texture and tints it by a lightmap and a
 * uniform ambient colour. fillCode sets the vertex and fragment source. fillUniformsAttributes
 * stores the location ints by name, and the getters hand them to drawing code; most of the getters
 * are declared through IDiffuseScaledLMShader.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMShader extends BaseShader implements IDiffuseScaledLMShader 
{
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int sTexture;
    private int sLM;
    /**
     * Multiplier applied to rm_TexCoord0 in the vertex stage. With 4, the coordinate (0.25, 0.5)
     * becomes (1, 2), so the diffuse texture repeats across the surface when its wrap mode
     * repeats.
     */
    private int diffuseScale;
    /**
     * Colour multiplied into every fragment after the diffuse and lightmap samples.
     */
    private int ambient;
    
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
    		
        // Diffuse, lightmap and ambient multiply per component, alpha included. An ambient of
        // (1,1,1,1) leaves diffuse times lightmap unchanged, and an ambient alpha of 0.5 halves
        // the output alpha.
        fragmentShaderCode = 
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTextureCoordLM;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sLM;\n" +
            "uniform vec4 ambient;\r\n" +
            "\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord) * texture2D(sLM, vTextureCoordLM) * ambient;\n" +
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
        ambient = getUniform("ambient");
    }
    
    public int getAmbient() {
        return ambient;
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
