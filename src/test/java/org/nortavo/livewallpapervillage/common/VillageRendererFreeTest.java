/*
 * Runs the free build's renderer through RendererRig. The Free subclass swaps in the rig's clock
 * and loader and reports each draw helper under a short label before delegating, so tests can
 * count draws per helper and per model. Most tests start a renderer with a scene, a new surface
 * and two 33 ms frames, then change settings and inspect protected or private state. They cover
 * scene loading, the depth-of-field pass, camera modes, choosing the scene by time of day,
 * reloading on a new surface, per-device texture files and flick decay.
 */
package org.nortavo.livewallpapervillage.common;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.AnimationContainer;
import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapervillage.common.shaders.*;
import org.nortavo.livewallpapervillagefree.VillageRendererFree;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

/** The free build's renderer driven as the GL thread drives it. */
@RunWith(RobolectricTestRunner.class)
public class VillageRendererFreeTest {

    /** The real free renderer on the rig's clock and loader, reporting its draw helpers. */
    static class Free extends VillageRendererFree {
        /**
         * The rig this renderer reports to and reads its clock from.
         */
        final RendererRig rig;
        Free(RendererRig rig) { super(RuntimeEnvironment.getApplication(), rig.host); this.rig = rig; }
        /**
         * Expose protected renderer state for the assertions.
         */
        float yaw() { return angleYaw; }
        double camTimer() { return cameraTimer; }
        /**
         * A copy, so later frames cannot change what a test saved.
         */
        float[] view() { return mVMatrix.clone(); }
        /**
         * Frame time comes from rig.now, which frames() advances.
         */
        @Override protected long getSystemTime() { return rig.now; }
        @Override protected GLLoader getGLLoader() { return rig.loader; }
        /**
         * Each override logs under its label and then calls super, so the real draw still runs.
         * Labels: lmhdr, tree, alpha, terrain, diffuse, character, smoke, butterfly, firefly.
         */
        @Override protected void drawLMHDRVBOTranslatedRotatedScaled(LMHDRShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("lmhdr", s, m); super.drawLMHDRVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(LMHDRAlphaAnimatedShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("tree", s, m); super.drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawLMHDRAlphaVBOTranslatedRotatedScaled(LMHDRAlphaShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("alpha", s, m); super.drawLMHDRAlphaVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawLMHDRTerrainVBOTranslatedRotatedScaled(LMHDRTerrainShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("terrain", s, m); super.drawLMHDRTerrainVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("diffuse", s, m); super.drawDiffuseVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawDiffuseAnimatedTranslatedRotatedScaled(IDiffuseShader s, AnimationContainer m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("character", s, m); super.drawDiffuseAnimatedTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawSmokeVBOTranslatedRotatedScaled(SmokeShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("smoke", s, m); super.drawSmokeVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawEATAnimatedTranslatedRotatedScaled(ExternalATShader s, AnimationContainer m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("butterfly", s, m); super.drawEATAnimatedTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
        @Override protected void drawFirefliesPointsVBOTranslatedRotatedScaled(PointSpriteShader s, FullModel m, float x, float y, float z, float a, float b, float c, float d, float e, float f) {
            rig.log("firefly", s, m); super.drawFirefliesPointsVBOTranslatedRotatedScaled(s, m, x, y, z, a, b, c, d, e, f); }
    }

    /**
     * The expected butterfly count is two per butterfly spline.
     */
    private static final int BUTTERFLIES = 2 * Insects.getButterflySplines().length;
    private final RendererRig rig = new RendererRig();
    /**
     * Saved so the UTC default set by one test is undone after it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The scene is set before the surface, so its textures load in onSurfaceCreated; after two
     * frames the draw log holds the second.
     */
    private Free started(int scene) {
        Free r = new Free(rig);
        r.setScene(scene);
        rig.surface(r);
        rig.frames(r, 2, 33);
        return r;
    }

    private static void assertEye(float x, float y, float z, Point3D eye) {
        assertArrayEquals(new float[] {x, y, z}, new float[] {eye.x, eye.y, eye.z}, 0.01f);
    }

    private void assertOnPath(Free r) {
        // The eye must be exactly the camera spline's point at the renderer's own cameraTimer.
        Point3D p = Cameras.getPath().getCameraSpline().getCurrentPoint(r.camTimer());
        assertEye(p.x, p.y, p.z, r.pointEye);
    }

    private static String lightmap(String name) {
        return "textures/lightmaps/" + name + ".png";
    }

    @Test
    public void oneFrameCycleLoadsTheSceneAndDrawsTheVillage() {
        Free r = started(2);
        ScenePreset s = Scenes.getScenes()[2];
        for (String p : new String[] {lightmap(s.getLightmap2048()), lightmap(s.getLightmap1024()),
                "textures/gradients/" + s.getGradientMap() + ".png", "textures/sky/" + s.getSkyTexture() + "_small.png",
                "textures/" + s.getDiffuseTexture() + ".pkm"}) {
            assertTrue(p, rig.loaded(p));
        }
        int houses = 0;
        // Houses are counted by the identity of each house's model, summed over all houses.
        for (HouseParams h : RendererRig.<HouseParams[]>field(r, "housesParams")) houses += rig.count("lmhdr", h.getModel());
        assertTrue("houses drawn", houses > 0);
        assertEquals(1, rig.count("terrain", null));
        assertEquals(1, rig.count("diffuse", RendererRig.field(r, "fmSky")));
        // Ten characters, each also with one diffuse quad.
        assertEquals(10, rig.count("character", null));
        assertEquals(10, rig.count("diffuse", RendererRig.field(r, "fmQuad")));
        assertEquals(2, rig.count("smoke", null));
    }

    @Test
    public void depthOfFieldPassDrawsWhatTheFrameDraws() {
        Free r = started(3);
        int trees = rig.count("tree", null), alpha = rig.count("alpha", null);
        assertTrue(trees > 0 && alpha > 0);
        for (boolean dof : new boolean[] {false, true}) {
            rig.draws.clear();
            // Called directly, once without and once with depth of field; both must draw the same
            // trees, alpha objects and smoke as a whole frame.
            r.drawSceneObjectsWithDOF(rig.now, dof);
            assertEquals(trees, rig.count("tree", null));
            assertEquals(alpha, rig.count("alpha", null));
            assertEquals(2, rig.count("smoke", null));
        }
    }

    @Test
    public void cameraModesPlaceTheEye() {
        Free r = started(3);
        assertOnPath(r);
        float[] view = r.view();
        // A 1000 ms step moves the camera along the path, so the view matrix must change.
        rig.frames(r, 1, 1000);
        assertOnPath(r);
        assertFalse(Arrays.equals(view, r.view()));

        r.setCameraMode(CameraMode.Fixed);
        rig.frames(r, 1, 33);
        boolean atFixed = false;
        for (CameraPosition c : Cameras.getCameraPositions()) {
            // Exact float equality: fixed mode must use one of the camera positions as it is.
            atFixed |= c.getPosition().x == r.pointEye.x && c.getPosition().y == r.pointEye.y && c.getPosition().z == r.pointEye.z;
        }
        assertTrue(atFixed);

        CameraMode[] swipes = {CameraMode.Swipe1, CameraMode.Swipe2, CameraMode.Swipe3};
        for (int i = 0; i < 3; i++) {
            Point3D a = Cameras.getPositionsStart()[i].getPosition(), b = Cameras.getPositionsEnd()[i].getPosition();
            r.setCameraMode(swipes[i]);
            // By the formula below, yaw 0 gives t = 1 - (0 + 0.5) = 0.5, the midpoint.
            r.setRotation(false); // yaw 0: midway
            rig.frames(r, 1, 33);
            assertEye((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2, r.pointEye);
            r.setRotation(true);
            r.changeSpeed(1);
            rig.frames(r, 1, 100);
            assertTrue(r.yaw() > 0);
            // E.g. yaw 36 gives t = 1 - (0.1 + 0.5) = 0.4, so the eye lies 40% of the way from
            // start to end.
            float t = 1 - (r.yaw() / 360f + 0.5f);
            assertEye(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t, r.pointEye);
        }
    }

    @Test
    public void sceneFollowsTheClockUnlessFixed() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Scene -1 makes the scene follow the clock, which the loop below drives through
        // SystemClock, separately from rig.now.
        Free r = started(-1);
        long midnight = 1704844800000L; // 2024-01-10 00:00 UTC
        // minutes after midnight; scene; fireflies and butterflies drawn in that frame
        int[][] day = {{120, 0, Insects.getFireflyCenters().length, 0}, {420, 1, 0, 0}, {720, 3, 0, BUTTERFLIES}, {1050, 2, 0, 0}};
        // E.g. 120 minutes in must give scene 0 with every firefly centre drawn, and 720 minutes
        // scene 3 with all butterflies.
        for (int[] d : day) {
            SystemClock.setCurrentTimeMillis(midnight + d[0] * 60000L);
            rig.frames(r, 1, 33);
            assertEquals(Scenes.getScenes()[d[1]], r.getScene());
            assertEquals(d[2], rig.count("firefly", null));
            assertEquals(d[3], rig.count("butterfly", null));
        }
        r.setScene(3); // fixed: day in the evening
        // After a fixed scene 3 is set, butterflies stay at full count whatever the clock.
        rig.frames(r, 2, 33);
        assertEquals(BUTTERFLIES, rig.count("butterfly", null));
        // Turning insects off removes the butterflies of a fixed day scene.
        r.setInsects(false);
        rig.frames(r, 1, 33);
        assertEquals(0, rig.count("butterfly", null));
        // Scene 0 drew fireflies when chosen by the clock, but with insects off it draws none.
        r.setScene(0);
        rig.frames(r, 1, 33);
        assertEquals(0, rig.count("firefly", null));
        r.setCharacters(false);
        rig.frames(r, 1, 33);
        // Turning characters off removes both the characters and their quads.
        assertEquals(0, rig.count("character", null) + rig.count("diffuse", RendererRig.field(r, "fmQuad")));
    }

    @Test
    public void newSurfaceReloadsTheChosenSceneAndKeepsLightmapsLive() {
        // Starting on 3 and switching to 0 makes the first pass of the loop cover a scene change.
        Free r = started(3);
        ScenePreset s = Scenes.getScenes()[0];
        r.setScene(0);
        rig.frames(r, 1, 33);
        // after a scene change, and after a plain new surface (a new GL context)
        for (int reload = 0; reload < 2; reload++) {
            int old2048 = RendererRig.field(r, "lm2048");
            // Cleared so that loaded() and ids reflect only this surface's requests.
            rig.paths.clear();
            rig.surface(r);
            rig.frames(r, 1, 33);
            int lm2048 = RendererRig.field(r, "lm2048"), lm1024 = RendererRig.field(r, "lm1024");
            // Each surface must create a new 2048 lightmap texture.
            assertNotEquals(old2048, lm2048);
            assertEquals((Integer) lm2048, rig.ids.get(lightmap(s.getLightmap2048())));
            assertEquals((Integer) lm1024, rig.ids.get(lightmap(s.getLightmap1024())));
            assertTrue(rig.loaded("textures/gradients/" + s.getGradientMap() + ".png"));
            assertTrue(rig.loaded("textures/" + s.getDiffuseTexture() + ".pkm"));
            assertEquals(rig.ids.get("textures/sky/" + s.getSkyTexture() + "_small.png"),
                    (Integer) RendererRig.<FullModel>field(r, "fmSky").getDiffuseID());
            for (String f : new String[] {"housesParams", "roofsParams", "treesParams", "alphaParams"}) {
                for (HouseParams p : RendererRig.<HouseParams[]>field(r, f)) {
                    // Every placed object must point at one of the two current lightmaps, not an
                    // id from an earlier surface.
                    assertTrue(f, p.getLightmapTexture() == lm2048 || p.getLightmapTexture() == lm1024);
                }
            }
        }
    }

    private void assertBranch(boolean aep, boolean es3, boolean pvrtc, String lightmap, String sky) {
        // A fresh rig, so paths holds only this renderer's first surface.
        RendererRig rig = new RendererRig();
        Free r = new Free(rig) {
            @Override protected void loadGLData() {
                // The flags are set before super.loadGLData, so its loading branch sees them.
                bAEP = aep;
                bPVRTC = pvrtc;
                super.loadGLData();
            }
            @Override public boolean isES3() { return es3; }
        };
        r.setScene(3);
        rig.surface(r);
        int lightmaps = 0, skies = 0;
        for (String p : rig.paths) {
            if (p.startsWith("textures/lightmaps/")) lightmaps++;
            if (p.startsWith("textures/sky/")) skies++;
        }
        // Exactly two lightmaps and one sky are requested per branch.
        assertEquals(2, lightmaps);
        assertEquals(1, skies);
        // The 1024 lightmap path is the 2048 one with the size replaced.
        assertTrue(rig.loaded(lightmap.replace("2048", "1024")));
        assertTrue(rig.loaded(lightmap));
        assertEquals(rig.ids.get(sky), (Integer) RendererRig.<FullModel>field(r, "fmSky").getDiffuseID());
    }

    @Test
    public void eachDeviceBranchLoadsItsOwnFiles() {
        // The cases in order: AEP gives ASTC lightmaps and sky; ES3 gives an ETC2 sky; PVRTC gives
        // a PVRTC sky; none of them gives the small PNG sky.
        assertBranch(true, false, false, "textures/lightmaps/astc/lightmap_2048.astc", "textures/sky/astc/sky01.astc");
        assertBranch(false, true, false, "textures/lightmaps/lightmap_2048.png", "textures/sky/etc2/sky01.pkm");
        assertBranch(false, false, true, "textures/lightmaps/lightmap_2048.png", "textures/sky/pvrtc/sky01.pvr");
        assertBranch(false, false, false, "textures/lightmaps/lightmap_2048.png", "textures/sky/sky01_small.png");
    }

    @Test
    public void flickTurnsTheSceneOneWayOrTheOtherAndDecays() {
        Free r = started(3);
        // A flick of 2 turns yaw up, and each frame adds less than the one before.
        r.changeSpeed(2);
        rig.frames(r, 1, 33);
        float first = r.yaw();
        rig.frames(r, 1, 33);
        float second = r.yaw() - first;
        assertTrue(first > 0 && second > 0 && second < first);
        rig.frames(r, 100, 33);
        float settled = r.yaw();
        rig.frames(r, 1, 33);
        // After 100 more frames the turn has stopped completely: the tolerance is 0.
        assertEquals(settled, r.yaw(), 0f);
        r.changeSpeed(-2);
        rig.frames(r, 1, 33);
        // A negative flick turns the other way, below the settled yaw.
        assertTrue(r.yaw() < settled);
    }
}
