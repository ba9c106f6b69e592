/*
 * Builds a textured program with depth-of-field: each fragment's texel is blended toward a blurred
 * screen image by how far its depth lies from a focus value. It reuses the parent's vertex shader
 * and handles, adds the viewport-size, blur-sampler, range and focus handles, and exposes them
 * through the IDOFShader getters.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class DiffuseDOFShader extends DiffuseShader implements  IDOFShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // super.fillCode sets the vertex shader this class keeps; the fragment source it also sets
        // is overwritten just below.
        super.fillCode();
        // The mix takes the sharp texel first and the blurred sample second: weight 0 (at the
        // focus depth) yields the texture sample, weight 1 the blur sample. blurCoords maps pixel
        // (640, 360) on a 1280x720 viewport to (0.5, 0.5).
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "\n" +
                             "uniform vec2 fViewportDimensions;\n" +
                             "uniform sampler2D blur;\n" +
                             "uniform float range;\n" +
                             "uniform float focus;\n" +
                             "void main() {\n" +
                             "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                             "    vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\n" +
                             "    gl_FragColor = mix(\n" +
                             "        gl_FragColor, texture2D(blur, blurCoords),\n" +
                             "        clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\n" +
                             "    );\n" +
                             "}";
    }
    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
    }

    @Override
    public int getfViewportDimensions() {
        return fViewportDimensions;
    }

    @Override
    public int getBlur() {
        return blur;
    }

    @Override
    public int getRange() {
        return range;
    }

    @Override
    public int getFocus() {
        return focus;
    }
}
