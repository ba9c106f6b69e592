/*
 * Shows the village scene in a plain GLSurfaceView, used as the dream's content. The constructor
 * sets up the EGL context and config, creates a VillageRendererFree, loads its settings from the
 * package's preferences and attaches it. surfaceChanged records the size that the IWallpaper
 * getters report, and touches become taps and speed-changing swipes as in the wallpaper engine.
 */
package org.nortavo.livewallpapervillagefree;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.example.objLoader.TDModel;

import org.nortavo.livewallpapertulips.common.BaseWallpaper;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class WallpaperGLSurfaceView extends GLSurfaceView implements IWallpaper {
    private Context mContext;
    protected SharedPreferences mPreferences;
    private VillageRendererFree renderer;
    protected int surfaceWidth;
    protected int surfaceHeight;

    public WallpaperGLSurfaceView(Context context) {
        super(context);
        mContext = context;
        setEGLContextFactory(new BaseWallpaper.ContextFactory());
        setEGLConfigChooser(new BaseWallpaper.ConfigChooser(5, 6, 5, 0, 16, 0, false));
        renderer = new VillageRendererFree(context, this);
        // Same preferences file as the wallpaper engine and the dream service, so all three share
        // settings.
        mPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        renderer.setAutoRotate(Prefs.getAutoRotate(mPreferences));
        renderer.setSpeed(Prefs.getSpeed(mPreferences));
        renderer.setRotation(Prefs.getRotate(mPreferences));
        renderer.setScene(Prefs.getScene(mPreferences));
        renderer.setCameraMode(Prefs.getCameraMode(mPreferences));
        renderer.setCharacters(Prefs.getCharacters(mPreferences));
        renderer.setInsects(Prefs.getInsects(mPreferences));
        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer, and the renderer's settings are applied before it is attached and rendering
        // begins.
        setRenderer(renderer);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // Until the first surfaceChanged, both sizes stay 0.
        surfaceHeight = height;
        surfaceWidth = width;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    private float prevX, prevY;
    private long lastTouchTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            prevX = event.getX();
            prevY = event.getY();
            lastTouchTime = System.currentTimeMillis();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            renderer.tapScreenUp(event.getX(), event.getY());
            float dx = event.getX() - prevX;
            float dy = event.getY() - prevY;
            // Same swipe test as the wallpaper engine: more than 30 pixels sideways, |dx/dy| above
            // 0.5, and release within 700 ms of the press.
            if (Math.abs(dx) > 30 && Math.abs(dx / dy) > 0.5f && System.currentTimeMillis() - lastTouchTime < 700) {
                renderer.changeSpeed(dx);
            }
        }

        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            int index = event.getActionIndex();
            renderer.tapScreenUp(event.getX(index), event.getY(index));
        }

        // Returning true claims the gesture, so the later up events are delivered too.
        return true;
    }

    @Override
    public TDModel getModelTest() {
        return null;
    }
}
