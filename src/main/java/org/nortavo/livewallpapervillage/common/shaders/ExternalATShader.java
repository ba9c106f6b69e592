/*
 * Builds a textured program with a cutout mask: vertices go through one matrix, and each fragment
 * shows its texel unless a second mask texture marks it as hidden. Its attribute and uniform names
 * differ from those of the diffuse shaders, so the handles are fetched and exposed through its own
 * getters. fillUniformsAttributes runs the parent lookup first.
 */
package org.nortavo.livewallpapervillage.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ExternalATShader extends BaseShader {
    private int uMVPMatrix;
    private int aPosition;
    private int aTextureCoord;
    private int sTexture;
    private int sAlpha;

    public int getuMVPMatrix() {
        return uMVPMatrix;
    }

    public int getaPosition() {
        return aPosition;
    }

    public int getaTextureCoord() {
        return aTextureCoord;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsAlpha() {
        return sAlpha;
    }

    @Override
	protected void fillCode() {
        vertexShaderCode = "uniform highp mat4 uMVPMatrix;\n" +
                "attribute highp vec4 aPosition;\n" +
                "attribute highp vec2 aTextureCoord;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "}";
        // The texel is read before the test. A fragment is discarded when the mask's red channel
        // is below 0.5, so a mask value of 0.4 hides it, and 0.5 or more shows the texel
        // unchanged.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sAlpha;\n" +
                "void main() {\n" +
                " vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                " if(texture2D(sAlpha, vTextureCoord).r < 0.5){ discard; }\n" +
                " else { gl_FragColor = base; }\n" +
                "}";
	}
    @Override
	protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        uMVPMatrix = getUniform("uMVPMatrix");
        aPosition = getAttrib("aPosition");
        aTextureCoord = getAttrib("aTextureCoord");
        sTexture = getUniform("sTexture");
        sAlpha = getUniform("sAlpha");
	}
}
