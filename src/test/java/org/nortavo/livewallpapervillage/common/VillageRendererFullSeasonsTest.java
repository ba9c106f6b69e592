/*
 * Checks that the full renderer loads each season's textures and draws that season's effects, by
 * counting draw calls that the overridden helpers in Full log to a RendererRig before drawing as
 * usual. Full reads its clock and GL loader from the rig, so the frames the rig drives are the
 * same on every run. run() sets the season and then the scene before the surface exists and draws
 * three frames, which the count checks then read. Two tests change the season on a renderer that
 * already has a surface, and one reads the season back from stored preferences.
 */
package org.nortavo.livewallpapervillage.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.AnimationContainer;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapervillage.common.shaders.*;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** VillageRendererFull with setSeason, driven as the GL thread drives it. */
@RunWith(RobolectricTestRunner.class)
public class VillageRendererFullSeasonsTest {

    /** The real full renderer on the rig's clock and loader, reporting its draw helpers. */
    static class Full extends VillageRendererFull {
        final RendererRig rig;
        Full(RendererRig rig) { super(RuntimeEnvironment.getApplication(), rig.host); this.rig = rig; }
        /**
         * Exposes the protected cameraTimer, so the New Year test can find where the camera spline
         * should be at the renderer's own time.
         */
        double camTimer() { return cameraTimer; }
        /**
         * Keeps every id passed to unloadTexture in call order, duplicates included, so the
         * refresh test can count repeats with Collections.frequency.
         */
        final List<Integer> unloaded = new ArrayList<>();
        @Override protected void unloadTexture(int id) { unloaded.add(id); super.unloadTexture(id); }
        /**
         * The renderer's time is rig.now, so animation advances only as far as the rig moves that
         * value between frames.
         */
        @Override protected long getSystemTime() { return rig.now; }
        @Override protected GLLoader getGLLoader() { return rig.loader; }
        @Override protected void drawLMHDRVBOTranslatedRotatedScaled(LMHDRShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("lmhdr", s, m); super.drawLMHDRVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawLMHDRAlphaVBOTranslatedRotatedScaled(LMHDRAlphaShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("lmhdrAlpha", s, m); super.drawLMHDRAlphaVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawAlphaColoredVBOTranslatedRotatedScaled(AlphaColoredShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("alphaColored", s, m); super.drawAlphaColoredVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawEATAnimatedTranslatedRotatedScaled(ExternalATShader s, AnimationContainer m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("butterfly", s, m); super.drawEATAnimatedTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        /**
         * Snow and fireflies share one point-sprite helper, so the shader's subclass is what keeps
         * snow passes out of the firefly count.
         */
        @Override protected void drawFirefliesPointsVBOTranslatedRotatedScaled(PointSpriteShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log(s instanceof PointSpriteSnowShader ? "snow" : "firefly", s, m); super.drawFirefliesPointsVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
    }

    private final RendererRig rig = new RendererRig();

    private Full run(Season season, int scene, String... loaded) {
        Full r = new Full(rig);
        // The season is set before the scene and before the surface, so the first surface already
        // loads that season's textures.
        r.setSeason(season);
        r.setScene(scene);
        rig.surface(r);
        // Three frames with 33 as the step given to the rig, so timed effects have started before
        // anything is counted.
        rig.frames(r, 3, 33);
        // Each listed path is checked under the "textures/" prefix, and the path is the failure
        // message, so a missing load names itself.
        for (String p : loaded) assertTrue(p, rig.loaded("textures/" + p));
        return r;
    }

    /** Snow (three passes of the snow shader), snowmen and fir drawn in the last frame. */
    private void assertWinterDecos(Full r, int firs) {
        assertEquals(3, rig.count("snow", null));
        // A winter frame draws none of the warm-season effects: no fireflies, no butterflies and
        // no falling petals or leaves.
        assertEquals(0, rig.count("firefly", null) + rig.count("butterfly", null) + rig.count("alphaColored", null));
        assertEquals(1, rig.count("lmhdr", RendererRig.field(r, "fmSnowmen1")));
        assertEquals(1, rig.count("lmhdr", RendererRig.field(r, "fmSnowmen2")));
        // Plain winter expects no fir and New Year expects one, so callers pass 0 or 1.
        assertEquals(firs, rig.count("lmhdrAlpha", RendererRig.field(r, "fmFir")));
    }

    @Test
    public void summerDrawsInsectsWithTheBaseTextures() {
        Full r = run(Season.Summer, 3, "textures-combined.pkm", "alpha_vegetation.pkm", "Diffuse_roof_512.pkm",
                "ground/Diffuse_grass_512.pkm", "characters/archer256.pkm", "lightmaps/lightmap_2048.png");
        // Butterflies are drawn twice per spline: with 3 splines the count must be 6.
        assertEquals(2 * Insects.getButterflySplines().length, rig.count("butterfly", null));
        assertEquals(0, rig.count("alphaColored", null) + rig.count("snow", null));
        assertEquals(0, rig.count("lmhdr", RendererRig.field(r, "fmSnowmen1")));
        // A summer surface never loads the winter lightmap, so season textures are not preloaded.
        assertFalse(rig.loaded("textures/lightmaps/lightmap_winter_day.png"));
    }

    @Test
    public void springDrawsFortyPetalsAFrame() {
        run(Season.Spring, 3, "leaves/petal.pkm", "leaves/petal-alpha.pkm", "textures-combined-spring.pkm",
                "alpha_vegetation-spring.pkm", "ground/Diffuse_grass_512-spring.pkm", "ground/Diffuse_ground_512-spring.pkm");
        // Spring's falling petals are the 40 alphaColored draws of one frame, and no butterflies
        // fly.
        assertEquals(40, rig.count("alphaColored", null));
        assertEquals(0, rig.count("butterfly", null));
    }

    @Test
    public void autumnDrawsFortyLeavesAFrame() {
        run(Season.Autumn, 1, "leaves/leaf1.pkm", "leaves/leaf3_alpha.pkm", "leaves/leaf4.pkm",
                "textures-combined-autumn.pkm", "ground/Diffuse_ground_512-autumn.pkm");
        // Autumn reuses the alphaColored pass for its 40 falling leaves; scene 1 is enough to load
        // the leaf textures.
        assertEquals(40, rig.count("alphaColored", null));
    }

    @Test
    public void winterDrawsSnowAndSnowmenWithWinterTextures() {
        // Scene 0 in winter loads the night variants of the textures and lightmaps, and plain
        // winter draws no fir.
        assertWinterDecos(run(Season.Winter, 0, "textures-combined-night-winter.pkm", "alpha_vegetation-winter.pkm",
                "Diffuse_roof_512_winter.pkm", "characters/archer256_winter.pkm", "characters/woman_blue_winter.pkm",
                "lightmaps/lightmap_2048_night_winter.png", "lightmaps/lightmap_1024_night.png",
                "lightmaps/lightmap_winter_night.png"), 0);
    }

    @Test
    public void newYearDrawsSnowSnowmenAndFirOnItsOwnPath() {
        Full r = run(Season.NewYear, 2, "textures-combined-night-winter.pkm", "characters/warrior_winter.pkm",
                "lightmaps/lightmap_2048_evening_newyear.png", "lightmaps/lightmap_1024_evening_newyear.png",
                "lightmaps/lightmap_winter_evening.png", "FirTree.pkm", "FirTree_alpha.pkm");
        assertWinterDecos(r, 1);
        // The eye must sit on the New Year camera path at the renderer's current cameraTimer, to
        // within 0.01 on each axis, so the season has its own camera path.
        Point3D eye = Cameras.getPathNY().getCameraSpline().getCurrentPoint(r.camTimer());
        assertArrayEquals(new float[] {eye.x, eye.y, eye.z}, new float[] {r.pointEye.x, r.pointEye.y, r.pointEye.z}, 0.01f);
    }

    @Test
    public void newSurfaceAfterSetSeasonLoadsTheNewSeason() {
        Full r = run(Season.Summer, 1);
        // Clearing the recorded paths means the checks below see only loads made after the season
        // change.
        rig.paths.clear();
        r.setSeason(Season.Winter);
        // The new season takes effect when a new surface is created: scene 1 in winter then loads
        // the morning textures.
        rig.surface(r);
        // One frame is enough for the winter effects to be counted.
        rig.frames(r, 1, 33);
        for (String p : new String[] {"textures-combined-winter.pkm", "characters/archer_red_winter.pkm",
                "lightmaps/lightmap_2048_morning_winter.png", "lightmaps/lightmap_winter_morning.png"}) {
            assertTrue(p, rig.loaded("textures/" + p));
        }
        assertWinterDecos(r, 0);
    }

    @Test
    public void sceneRefreshesUnloadEachOldTextureOnce() {
        Full r = run(Season.Winter, 0);
        String[] old = {"lightmaps/lightmap_winter_night.png", "FirTree.pkm", "FirTree_alpha.pkm",
                "characters/woman_brown_winter.pkm", "characters/woman_blue_winter.pkm"};
        // Summer is set without a new surface, so the winter textures are swapped out only by the
        // scene refreshes below.
        r.setSeason(Season.Summer);
        for (int refresh = 0; refresh < 2; refresh++) {
            // setScene(0) is called twice with a frame after each, so a second refresh must not
            // unload the same winter ids again.
            r.setScene(0);
            rig.frames(r, 1, 33);
        }
        // Each old path is mapped to its GL id through rig.ids, and each id must appear in the
        // unload list exactly once.
        for (String p : old) assertEquals(p, 1, Collections.frequency(r.unloaded, rig.ids.get("textures/" + p)));
    }

    @Test
    public void getSeasonReadsTheStoredSetting() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("org.nortavo.livewallpapervillage", Context.MODE_PRIVATE);
        // With nothing stored, the season reads as Summer.
        assertEquals(Season.Summer, VillagePrefsFull.getSeason(prefs));
        // "NY" is the stored form of NewYear, and an unknown value such as "Monsoon" falls back to
        // Summer.
        String[] stored = {"Summer", "Autumn", "Winter", "Spring", "NY", "Monsoon"};
        Season[] read = {Season.Summer, Season.Autumn, Season.Winter, Season.Spring, Season.NewYear, Season.Summer};
        for (int i = 0; i < stored.length; i++) {
            // commit() writes before it returns, so getSeason on the next line sees the new value.
            prefs.edit().putString(VillagePrefsFull.OPT_SEASON, stored[i]).commit();
            assertEquals(stored[i], read[i], VillagePrefsFull.getSeason(prefs));
        }
    }
}
