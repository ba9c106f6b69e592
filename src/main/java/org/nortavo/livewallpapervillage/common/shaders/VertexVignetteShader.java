/*
 * Reuses DiffuseShader's program setup and vertex code, and replaces only the fragment stage with
 * one that scales the sampled colour by a factor falling off from the screen centre.
 */
package org.nortavo.livewallpapervillage.common.shaders;

/**
 * Draws a texture on a full-screen quad, darker towards the corners. Keeps DiffuseShader's vertex
 * stage; the quad's texture coordinates run 0..1 across the screen.
 */
public class VertexVignetteShader extends DiffuseShader {

    @Override
    protected void fillCode() {
        // Runs first so that the vertex code it sets is kept; the varying vTextureCoord declared
        // below must match the name that code writes, or the program will not link.
        super.fillCode();
        // dot(screen, screen) is 0 at the centre, 1 at the middle of each edge and 2 in the
        // corners, so the colour is kept whole, at 75% and at 50%. Alpha is left as it is.
        fragmentShaderCode =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "  vec2 screen = vTextureCoord * 2.0 - 1.0;\n" +
            "  float vignette = 1.0 - 0.25 * dot(screen, screen);\n" +
            "  gl_FragColor = vec4(color.rgb * vignette, color.a);\n" +
            "}";
    }
}
