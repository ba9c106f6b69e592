/*
 * Extends the tinted-texture shader with a cutout mask: a second texture decides for each fragment
 * whether it is drawn, while the vertex shader and the other handles come from the parent.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class AlphaColoredShader extends DiffuseColoredShader {
	private int sAlpha;

    public int getSAlpha() {
        return sAlpha;
    }

    @Override
	protected void fillCode() {
        super.fillCode();
        // A fragment is discarded when sAlpha's green channel is below 0.5, so a mask texel of 0.3
        // leaves a hole and one of 0.7 draws color times the texel.
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "uniform sampler2D sAlpha;\n" +
                             "uniform vec4 color;\n" +
                             "\n" +
                             "void main() {\n" +
                             "  if(texture2D(sAlpha, vTextureCoord).g < 0.5) { discard; }\n" +
                             "  else { gl_FragColor = color * texture2D(sTexture, vTextureCoord); }\n" +
                             "}";
	}
	@Override
	protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        sAlpha = getUniform("sAlpha");
	}
}
