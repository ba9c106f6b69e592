/*
 * Stands in for the host and the GL thread so that a renderer can be run one frame at a time. The
 * renderer subclass reads now as its clock, and frames() moves it forward before each onDrawFrame.
 * The loader subclass calls the real GLLoader and records every path it is asked for, along with
 * the id it returned. Tests can then check which files a scene loaded and which texture ids ended
 * up on models. draws is filled through log() by the renderer subclass and cleared before each
 * frame.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.example.objLoader.TDModel;

import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the GL thread and the host for one renderer: a frame clock, a texture loader that records
 * the paths it is asked for (then loads them), and a log of the draw helpers that the renderer's
 * subclass reports.
 */
final class RendererRig {

    /**
     * Starts at wall-clock time and only moves in frames().
     */
    long now = System.currentTimeMillis();
    final List<String> paths = new ArrayList<>();
    /**
     * Keeps the last id per path: a repeated path overwrites its id, while paths keeps every
     * request in order.
     */
    final Map<String, Integer> ids = new HashMap<>();
    final List<Object[]> draws = new ArrayList<>();

    final IWallpaper host = new IWallpaper() {
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        // The surface size matches the 1080x1920 that surface() passes to onSurfaceChanged.
        @Override public int getSurfaceWidth() { return 1080; }
        @Override public int getSurfaceHeight() { return 1920; }
        @Override public TDModel getModelTest() { return null; }
    };

    final GLLoader loader = new GLLoader(RuntimeEnvironment.getApplication().getAssets()) {
        @Override public int loadETC1Texture(String p, boolean clamp) {
            // Every override loads the real texture through super first, then records the path
            // with the id it got.
            return rec(p, super.loadETC1Texture(p, clamp));
        }
        @Override public int loadETC1TextureWithMipmaps(String p, int levels) {
            return rec(p, super.loadETC1TextureWithMipmaps(p, levels));
        }
        @Override public int loadTextureNonPremultiplied(String p, boolean c, boolean m, boolean n) {
            return rec(p, super.loadTextureNonPremultiplied(p, c, m, n));
        }
        @Override public int loadAstcRgbaTexture(String p) {
            return rec(p, super.loadAstcRgbaTexture(p));
        }
        @Override public int loadASTCTexture(String p, int f, int w, int h) {
            return rec(p, super.loadASTCTexture(p, f, w, h));
        }
        @Override public int loadETC2Texture(String p, int f, boolean c, boolean n) {
            return rec(p, super.loadETC2Texture(p, f, c, n));
        }
        @Override public int loadPVRTCTexture(String p, int f) {
            return rec(p, super.loadPVRTCTexture(p, f));
        }
    };

    /**
     * Records a request and passes the id through unchanged to the renderer.
     */
    private int rec(String path, int id) {
        paths.add(path);
        ids.put(path, id);
        return id;
    }

    void log(String helper, Object shader, Object model) {
        // Each entry is {helper label, shader, model}; count() matches the label and the model.
        draws.add(new Object[] {helper, shader, model});
    }

    /** Draws by that helper in the last frame, of that model (or of any, when model is null). */
    int count(String helper, Object model) {
        int n = 0;
        // The model is matched by identity, not equals, so the exact object the renderer drew must
        // be passed.
        for (Object[] d : draws) if (d[0].equals(helper) && (model == null || d[2] == model)) n++;
        return n;
    }

    /** A new surface of 1080x1920, as the GL thread announces it. */
    void surface(GLSurfaceView.Renderer r) {
        // The renderer gets null for the GL interface and the config.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
    }

    /** n frames, stepMs apart on the renderer's clock; the draw log holds only the last frame. */
    void frames(GLSurfaceView.Renderer r, int n, long stepMs) {
        for (int i = 0; i < n; i++) {
            // Clearing before each draw leaves only the last frame, and the clock moves first, so
            // even the first frame sees a step of stepMs.
            draws.clear();
            now += stepMs;
            r.onDrawFrame(null);
        }
    }

    /** A private field of the renderer that nothing else shows. */
    static <T> T field(Object renderer, String name) {
        return ReflectionHelpers.getField(renderer, name);
    }

    boolean loaded(String path) {
        // Only sees requests made since paths was last cleared.
        return paths.contains(path);
    }
}
