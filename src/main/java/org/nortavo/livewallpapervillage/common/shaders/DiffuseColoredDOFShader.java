/*
 * Builds a textured, color-tinted program that also blends each fragment toward a blurred screen
 * image by its distance from a focus depth. It keeps the parent's vertex shader, replaces only the
 * fragment source, and adds four uniform handles after the parent's in fillUniformsAttributes.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class DiffuseColoredDOFShader extends DiffuseColoredShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        super.fillCode();
        // Unlike the alpha-tested variant, no fragment is discarded. blurCoords divides the window
        // position by the viewport size, so the blur texture is read as covering the whole
        // viewport. With range 2 and focus 0.4, depth 0.65 gives weight 0.5, an even mix of sharp
        // and blurred.
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "uniform vec4 color;\n" +
                             "\n" +
                             "uniform vec2 fViewportDimensions;\n" +
                             "uniform sampler2D blur;\n" +
                             "uniform float range;\n" +
                             "uniform float focus;\n" +
                             "void main() {\n" +
                             "    gl_FragColor = color * texture2D(sTexture, vTextureCoord);\n" +
                             "    vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\n" +
                             "    gl_FragColor = mix(\n" +
                             "        gl_FragColor, texture2D(blur, blurCoords),\n" +
                             "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\n" +
                             "    );\n" +
                             "}" ;
    }
    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
    }

    public int getfViewportDimensions() {
        return fViewportDimensions;
    }

    public int getBlur() {
        return blur;
    }

    public int getRange() {
        return range;
    }

    public int getFocus() {
        return focus;
    }
}
