/*
 * Builds a program that brightens a texture wherever a mask marks it, by an amount supplied per
 * draw. fillCode sets both source strings. fillUniformsAttributes stores the location ints by
 * name, and the getters hand them to drawing code.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LampFlickerShader extends BaseShader
{
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;
    private int sMask;
    /**
     * Strength of the mask brightening; a value of 0 leaves the texture as sampled.
     */
    private int opacity;
    private int view_proj_matrix;
    
    @Override
    protected void fillCode() 
    {
        vertexShaderCode =
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "\r\n" +
            "varying vec2 vTex;\r\n" +
            "\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
            "   \r\n" +
            "   vTex = rm_TexCoord0;\r\n" +
            "}";
        
        // The mask's green channel scales the boost. A mask value of 1 with opacity 0.5 multiplies
        // the texel, alpha included, by 1.5, and results above 1 saturate in a normalized colour
        // buffer; a mask value of 0 leaves the texel unchanged.
        fragmentShaderCode = 
            "precision mediump float;\r\n" +
            "\r\n" +
            "varying vec2 vTex;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sMask;\r\n" +
            "uniform float opacity;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec4 base = texture2D(sTexture, vTex);\r\n" +
            "   gl_FragColor = base * (1.0 + texture2D(sMask, vTex).g * opacity);\r\n" +
            "}";
    }
    
    @Override
    protected void fillUniformsAttributes() 
    {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        
        view_proj_matrix = getUniform("view_proj_matrix");
        sTexture = getUniform("sTexture");
        sMask = getUniform("sMask");
        opacity = getUniform("opacity");
    }
    
    public int getRm_Vertex() {
        return rm_Vertex;
    }
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }
    public int getsTexture() {
        return sTexture;
    }
    public int getsMask() {
        return sMask;
    }
    public int getOpacity() {
        return opacity;
    }
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }
}
