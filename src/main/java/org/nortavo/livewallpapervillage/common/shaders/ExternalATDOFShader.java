/*
 * Adds depth-of-field to the mask-tested texture program: surviving fragments are blended toward a
 * blurred screen image by how far their depth is from a focus value. It keeps the parent's vertex
 * shader, overwrites only the fragment source, and looks up its four extra uniforms after the
 * parent's handles.
 */
package org.nortavo.livewallpapervillage.common.shaders;

public class ExternalATDOFShader extends ExternalATShader {
    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

	@Override
	protected void fillCode() {
        super.fillCode();
        // The mask test reads sAlpha's red channel, unlike the green channel used by the
        // alpha-colored shaders, and no tint is applied. With range 3 and focus 0.5, depth 0.6
        // yields weight 0.3, which takes 30% from the blur sample.
        fragmentShaderCode = "precision mediump float;\n" +
                             "varying mediump vec2 vTextureCoord;\n" +
                             "uniform sampler2D sTexture;\n" +
                             "uniform sampler2D sAlpha;\n" +
                             "uniform vec2 fViewportDimensions;\n" +
                             "uniform sampler2D blur;\n" +
                             "uniform float range;\n" +
                             "uniform float focus;\n" +
                             "void main() {\n" +
                             "    vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                             "    if(texture2D(sAlpha, vTextureCoord).r < 0.5) { discard; }\n" +
                             "    else { gl_FragColor = base; }\n" +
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
