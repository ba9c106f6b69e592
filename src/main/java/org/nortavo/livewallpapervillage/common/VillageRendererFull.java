/*
 * Adds season-dependent rendering to the base village renderer. The season field picks texture
 * name suffixes, lightmaps, the camera path and which decoration is drawn: insects, petals,
 * falling leaves or snow, with snowmen in Winter and NewYear and a fir only in NewYear. Leaves and
 * petals share three position arrays, filled randomly at construction and moved along x by elapsed
 * time each time they are drawn. Two rotating timers drive the snow and are advanced in
 * updateTimers. loadGLData loads textures for the current season, and refreshScene unloads and
 * reloads the season-dependent ones.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.Context;
import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapervillage.common.shaders.AlphaColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaFirShader;
import org.nortavo.livewallpapervillage.common.shaders.PointSpriteSnowShader;

public class VillageRendererFull extends BaseVillageRenderer {

    private PointSpriteSnowShader shaderPointSpriteSnow;

    /**
     * Point cloud drawn three times per frame by drawSnow, each time with a different rotation and
     * offset.
     */
    private FullModel fmSnowPoints;
    /**
     * One quad, reused for every leaf and petal.
     */
    private FullModel fmQuad;

    /**
     * Radius of the circular sway added to the snow's centre; each sway offset stays within
     * -15..15.
     */
    private static final float SNOW_WONDER = 15;

    /**
     * Its value times 700 is the snow's fall offset, matching the particle height of 700 passed
     * beside it.
     */
    private RotatingTimer timerSnowFall;

    private static final int LEAVES_COUNT = 40;
    /**
     * Integer division makes this 13 and the next 26, so leaves 0-12 use leaf1, 13-25 use leaf2
     * and 26-39 (14 leaves) use leaf3.
     */
    private static final int LEAVES_THRESHOLD_ONE_THIRD = LEAVES_COUNT / 3;
    private static final int LEAVES_THRESHOLD_TWO_THIRDS = LEAVES_THRESHOLD_ONE_THIRD * 2;
    /**
     * Elapsed milliseconds are divided by this to get the x advance: a 35 ms frame moves a leaf 1
     * unit, so crossing the 1800-unit x range takes 63000 ms.
     */
    private static final float LEAVES_SPEED = 35;
    /**
     * Quad scale at full size; it is multiplied by the fade factor, so it shrinks to 0 at both
     * ends of the path.
     */
    private static final float LEAVES_SCALE = 5;
    private static final float PETALS_SCALE = 2;
    /**
     * Radius of each leaf's circular wobble around its base position.
     */
    private static final float LEAVES_ROTATION_RADIUIS = 15;
    /**
     * Its value times 2π is the sway angle applied to the snow's centre.
     */
    private RotatingTimer timerSnowWonder;
    /**
     * Base positions shared by leaves and petals; only x changes after fillLeaves, and it wraps
     * within the min/max bounds.
     */
    private float[] leavesXOffset;
    private float[] leavesYOffset;
    private float[] leavesZOffset;
    private static final float LEAVES_MIN_X = 900;
    private static final float LEAVES_MAX_X = 2700;
    private static final float LEAVES_MIN_Y = 7900;
    private static final float LEAVES_MAX_Y = 9400;
    private static final float LEAVES_MIN_Z = 35;
    private static final float LEAVES_MAX_Z = 180;
    /**
     * Over the first and last 50 units of x, the scale ramps linearly from 0 to 1 and back to 0.
     */
    private static final float LEAVES_FADE_DIST = 50;

    /**
     * Lightmap id for snowmen and fir; -1 outside Winter/NewYear, which refreshScene checks before
     * unloading.
     */
    private int lmSnowmen;

    private int leaf1Diff;
    private int leaf2Diff;
    private int leaf3Diff;
    private int petalDiff;
    private int leaf1Alpha;
    private int leaf2Alpha;
    private int leaf3Alpha;
    private int petalAlpha;


    /**
     * Snowmen are split over two models drawn with lightmap channels 0 and 1 of the same lmSnowmen
     * texture.
     */
    private FullModel fmSnowmen1;
    private FullModel fmSnowmen2;
    private FullModel fmFir;

    private LMHDRAlphaFirShader shaderLMHDRAlphaFir;

    /**
     * Summer until setSeason changes it.
     */
    private Season season = Season.Summer;

    public VillageRendererFull(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        // Positions are filled here rather than at GL load, so they survive later reloads.
        fillLeaves();
        timerSnowFall = new RotatingTimer(12000);
        timerSnowWonder = new RotatingTimer(4000);
    }

    /**
     * super runs first so base shaders exist before the two extra ones are created.
     */
    @Override
    protected void createShaders() {
        super.createShaders();
        shaderPointSpriteSnow = new PointSpriteSnowShader();
        shaderLMHDRAlphaFir = new LMHDRAlphaFirShader();
    }

    /**
     * Math.random is in [0,1), so each coordinate is uniform in [min, max), for example x in [900,
     * 2700).
     */
    private void fillLeaves() {
        leavesXOffset = new float[LEAVES_COUNT];
        leavesYOffset = new float[LEAVES_COUNT];
        leavesZOffset = new float[LEAVES_COUNT];
        for (int i = 0; i < LEAVES_COUNT; i++) {
            leavesXOffset[i] = (float) (LEAVES_MIN_X + Math.random() * (LEAVES_MAX_X - LEAVES_MIN_X));
            leavesYOffset[i] = (float) (LEAVES_MIN_Y + Math.random() * (LEAVES_MAX_Y - LEAVES_MIN_Y));
            leavesZOffset[i] = (float) (LEAVES_MIN_Z + Math.random() * (LEAVES_MAX_Z - LEAVES_MIN_Z));
        }
    }

    /**
     * Models and leaf textures load for every season; lightmap and fir textures load only in
     * Winter/NewYear, otherwise -1 is stored.
     */
    @Override
    protected void loadGLData() {
        super.loadGLData();
        fmQuad = FullModel.loadModel(fmQuad, mWallpaper.getContext(), "models/quad");
        leaf1Diff = getGLLoader().loadETC1Texture("textures/leaves/leaf1.pkm");
        leaf1Alpha = getGLLoader().loadETC1Texture("textures/leaves/leaf1_alpha.pkm");
        leaf2Diff = getGLLoader().loadETC1Texture("textures/leaves/leaf4.pkm");
        leaf2Alpha = getGLLoader().loadETC1Texture("textures/leaves/leaf4_alpha.pkm");
        leaf3Diff = getGLLoader().loadETC1Texture("textures/leaves/leaf3.pkm");
        leaf3Alpha = getGLLoader().loadETC1Texture("textures/leaves/leaf3_alpha.pkm");
        petalDiff = getGLLoader().loadETC1Texture("textures/leaves/petal.pkm");
        petalAlpha = getGLLoader().loadETC1Texture("textures/leaves/petal-alpha.pkm");
        fmSnowPoints = FullModel.loadModel(fmSnowPoints, mWallpaper.getContext(), "models/snow");
        fmSnowmen1 = FullModel.loadModel(fmSnowmen1, mWallpaper.getContext(), "models/snowmen1");
        fmSnowmen2 = FullModel.loadModel(fmSnowmen2, mWallpaper.getContext(), "models/snowmen2");
        fmFir = FullModel.loadModel(fmFir, mWallpaper.getContext(), "models/firtree");
        if (season == Season.Winter || season == Season.NewYear) {
            // The name includes the scene name, for example a scene named "evening" gives
            // textures/lightmaps/lightmap_winter_evening.png.
            lmSnowmen = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/lightmap_winter_" + getScene().getName() + ".png", false, false, false);
            fmFir.setDiffuseID(getGLLoader().loadETC1Texture("textures/FirTree.pkm"));
            fmFir.setAlphaID(getGLLoader().loadETC1Texture("textures/FirTree_alpha.pkm"));
        } else {
            lmSnowmen = -1;
            fmFir.setDiffuseID(-1);
            fmFir.setAlphaID(-1);
        }
    }

    /**
     * Old season textures are unloaded before their ids are overwritten by the reload below; once
     * overwritten, those handles are no longer held here.
     */
    @Override
    protected void refreshScene() {
        super.refreshScene();
        if (lmSnowmen != -1) unloadTexture(lmSnowmen);
        if (fmFir.getDiffuseID() != -1) unloadTexture(fmFir.getDiffuseID());
        if (fmFir.getAlphaID() != -1) unloadTexture(fmFir.getAlphaID());
        if (season == Season.Winter || season == Season.NewYear) {
            lmSnowmen = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/lightmap_winter_" + getScene().getName() + ".png", false, false, false);
            fmFir.setDiffuseID(getGLLoader().loadETC1Texture("textures/FirTree.pkm"));
            fmFir.setAlphaID(getGLLoader().loadETC1Texture("textures/FirTree_alpha.pkm"));
        } else {
            lmSnowmen = -1;
            fmFir.setDiffuseID(-1);
            fmFir.setAlphaID(-1);
        }

        // Character textures are always reloaded because getCharacterTextureName picks a winter
        // variant, so a season change alters their names.
        unloadTexture(diffuseArcher1);
        unloadTexture(diffuseArcher2);
        unloadTexture(diffuseArcher3);
        unloadTexture(diffuseArcher4);
        unloadTexture(diffuseWarrior1);
        unloadTexture(diffuseWarrior2);
        unloadTexture(diffuseWoman1);
        unloadTexture(diffuseWoman2);
        unloadTexture(diffuseWoman3);
        unloadTexture(diffuseWoman4);

        diffuseArcher1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer256"));
        diffuseArcher2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_blue"));
        diffuseArcher3 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_gray"));
        diffuseArcher4 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_red"));
        diffuseWarrior1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior"));
        diffuseWarrior2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior_green"));
        diffuseWoman1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman"));
        diffuseWoman2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_green"));
        diffuseWoman3 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_brown"));
        diffuseWoman4 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_blue"));
    }

    /**
     * Exactly one branch runs for each season; a season matching none of these draws nothing here.
     */
    @Override
    protected void drawSeasonalDecos() {
        if (season == Season.Summer) {
            drawInsects();
        } else {
            if (season == Season.Spring) {
                drawPetals();
            }
            if (season == Season.Autumn) {
                drawLeaves();
            }
            if (season == Season.Winter || season == Season.NewYear) {
                drawSnow();
            }
        }
    }

    @Override
    protected CameraPath getCameraPath() {
        // NewYear has its own camera path; every other season keeps the base one.
        if (season == Season.NewYear) return Cameras.getPathNY();
        return super.getCameraPath();
    }

    @Override
    protected void drawSceneObjects(long sysTime) {
        // The base scene draws first, then snowmen in Winter/NewYear, and the fir only in NewYear.
        super.drawSceneObjects(sysTime);
        if (season == Season.Winter || season == Season.NewYear) {
            drawSnomen();
            if (season == Season.NewYear) drawFir();
        }
    }

    private void drawFir() {
        // Culling is off so both faces of the fir are drawn; it is restored to back-face culling
        // at the end.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        shaderLMHDRAlphaFir.use();
        GLES20.glUniform1f(shaderLMHDRAlphaFir.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlphaFir.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlphaFir.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1);
        // Units: 0 diffuse, 1 lightmap, 2 gradient, 3 alpha.
        setTexture2D(0, fmFir.getDiffuseID(), shaderLMHDRAlphaFir.getDiffuseMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlphaFir.getGradientMap());
        setTexture2D(3, fmFir.getAlphaID(), shaderLMHDRAlphaFir.getAlphaMap());
        setTexture2D(1, lmSnowmen, shaderLMHDRAlphaFir.getLightMap());
        // Channel 2 here, while the snowmen use channels 0 and 1 of the same lmSnowmen texture.
        GLES20.glUniform1i(shaderLMHDRAlphaFir.getLightmapChannel(), 2);
        // Drawn at the origin with no rotation and unit scale, so placement comes from the model
        // data itself.
        drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlphaFir, fmFir,
                0, 0, 0,
                0, 0, 0,
                1, 1, 1);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
    }

    @Override
    protected String getCharacterTextureName(String name){
        // In Winter/NewYear, for example, "textures/characters/warrior" becomes
        // "textures/characters/warrior_winter.pkm".
        if (season == Season.Winter || season == Season.NewYear) return name + "_winter.pkm";
        return super.getCharacterTextureName(name);
    }

    private void drawSnomen() {
        shaderLMHDR.use();
        setTexture2D(2, lmGradient, shaderLMHDR.getGradientMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        GLES20.glUniform1f(shaderLMHDR.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDR.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDR.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1);
        // The scene's shared diffuse texture, not a snowmen-specific one.
        setTexture2D(0, diffuseID, shaderLMHDR.getDiffuseMap());
        setTexture2D(1, lmSnowmen, shaderLMHDR.getLightMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmSnowmen1,
                0, 0, 0,
                0, 0, 0,
                1, 1, 1);
        // Only the lightmap channel changes between the two snowmen draws; all other bindings stay
        // the same.
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 1);
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmSnowmen2,
                0, 0, 0,
                0, 0, 0,
                1, 1, 1);
    }

    private void drawSnow() {
        // The same flag gates snow, leaves and petals.
        if (bInsects) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Additive blending with depth writes off makes overlapping flakes brighten without
            // hiding each other; both settings are restored after the draws.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            GLES20.glDepthMask(false);

            shaderPointSpriteSnow.use();
            setTexture2D(0, fireflyTexture, shaderPointSpriteSnow.getTex0());
            GLES20.glUniform1f(shaderPointSpriteSnow.getuThickness(), fireflySpriteSize * 2);
            // Smoke colour is scaled to a third, since additive blending piles up brightness.
            GLES20.glUniform4f(shaderPointSpriteSnow.getColor(), getScene().getColorSmoke().r * 0.33f, getScene().getColorSmoke().g * 0.33f, getScene().getColorSmoke().b * 0.33f, 1);
            GLES20.glUniform1f(shaderPointSpriteSnow.getfOffset(), timerSnowFall.getTimer() * 700);
            GLES20.glUniform1f(shaderPointSpriteSnow.getParticlesHeight(), 700);

            // sin and cos of the same angle put the offset on a circle of radius 15; at timer
            // value 0, offsetX is 0 and offsetY is 15.
            float offsetX = (float) Math.sin(timerSnowWonder.getTimer() * (float) (2 * Math.PI)) * SNOW_WONDER;
            float offsetY = (float) Math.cos(timerSnowWonder.getTimer() * (float) (2 * Math.PI)) * SNOW_WONDER;
            // Three copies of one cloud, with swapped or negated sway and rotations 0, 70 and 190.
            // At timer 0 the centres are (1751, 8762), (1766, 8747) and (1751, 8762).
            drawFirefliesPointsVBOTranslatedRotatedScaled(shaderPointSpriteSnow, fmSnowPoints,
                    1751 + offsetX, 8747 + offsetY, 0,
                    0, 0, 0,
                    1, 1, 1);
            drawFirefliesPointsVBOTranslatedRotatedScaled(shaderPointSpriteSnow, fmSnowPoints,
                    1751 + offsetY, 8747 + offsetX, 0,
                    0, 0, 70,
                    1, 1, 1);
            drawFirefliesPointsVBOTranslatedRotatedScaled(shaderPointSpriteSnow, fmSnowPoints,
                    1751 - offsetX, 8747 + offsetY, 0,
                    0, 0, 190,
                    1, 1, 1);

            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);

        }
    }

    private void drawLeaves() {
        if (bInsects) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            shaderAlphaColored.use();
            GLES20.glUniform4f(shaderAlphaColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1);
            // One shared spin angle; each leaf adds i*20 degrees so their orientations differ.
            float angle = windTimer * 360;
            setTexture2D(0, leaf1Diff, shaderAlphaColored.getSTexture());
            setTexture2D(1, leaf1Alpha, shaderAlphaColored.getSAlpha());
            for (int i = 0; i < LEAVES_COUNT; i++) {
                float offset = i * 20f;
                // Adding i radians to the phase keeps leaves from wobbling in step; z also takes
                // -offsetX.
                float offsetX = (float) Math.sin(windTimer * (float) (2 * Math.PI) + i) * LEAVES_ROTATION_RADIUIS;
                float offsetY = (float) Math.cos(windTimer * (float) (2 * Math.PI) + i) * LEAVES_ROTATION_RADIUIS;
                // This mutates the shared arrays, so positions move only in frames where leaves or
                // petals are drawn.
                leavesXOffset[i] += (System.currentTimeMillis() - lastFrameTime) / LEAVES_SPEED;
                // Wrapping to LEAVES_MIN_X puts the leaf where its fade factor is 0, so it
                // reappears at zero scale.
                if (leavesXOffset[i] > LEAVES_MAX_X) leavesXOffset[i] = LEAVES_MIN_X;
                // fade in/out near the ends of the leaves' path
                float leafAlpha = leavesXOffset[i] - LEAVES_MIN_X < LEAVES_FADE_DIST ? (leavesXOffset[i] - LEAVES_MIN_X) / LEAVES_FADE_DIST : 1;
                // This overrides the value near the far end, for example x = 2680 gives
                // (2700-2680)/50 = 0.4, a scale of 2.
                leafAlpha = LEAVES_MAX_X - leavesXOffset[i] < LEAVES_FADE_DIST ? (LEAVES_MAX_X - leavesXOffset[i]) / LEAVES_FADE_DIST : leafAlpha;

                // Bound textures persist between iterations, so switching at these two indices
                // splits the leaves into three groups.
                if (i == LEAVES_THRESHOLD_ONE_THIRD) {
                    setTexture2D(0, leaf2Diff, shaderAlphaColored.getSTexture());
                    setTexture2D(1, leaf2Alpha, shaderAlphaColored.getSAlpha());
                }
                if (i == LEAVES_THRESHOLD_TWO_THIRDS) {
                    setTexture2D(0, leaf3Diff, shaderAlphaColored.getSTexture());
                    setTexture2D(1, leaf3Alpha, shaderAlphaColored.getSAlpha());
                }

                drawAlphaColoredVBOTranslatedRotatedScaled(shaderAlphaColored, fmQuad,
                        leavesXOffset[i] + offsetX, leavesYOffset[i] + offsetY, leavesZOffset[i] - offsetX,
                        angle + offset, angle + offset, angle + offset,
                        LEAVES_SCALE * leafAlpha, LEAVES_SCALE * leafAlpha, LEAVES_SCALE * leafAlpha);
            }
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Same motion and fade as drawLeaves, but with one petal texture and scale 2; it shares the
     * leaves' position arrays.
     */
    private void drawPetals() {
        if (bInsects) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            shaderAlphaColored.use();
            GLES20.glUniform4f(shaderAlphaColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1);
            float angle = windTimer * 360;
            setTexture2D(0, petalDiff, shaderAlphaColored.getSTexture());
            setTexture2D(1, petalAlpha, shaderAlphaColored.getSAlpha());
            for (int i = 0; i < LEAVES_COUNT; i++) {
                float offset = i * 20f;
                float offsetX = (float) Math.sin(windTimer * (float) (2 * Math.PI) + i) * LEAVES_ROTATION_RADIUIS;
                float offsetY = (float) Math.cos(windTimer * (float) (2 * Math.PI) + i) * LEAVES_ROTATION_RADIUIS;
                leavesXOffset[i] += (System.currentTimeMillis() - lastFrameTime) / LEAVES_SPEED;
                if (leavesXOffset[i] > LEAVES_MAX_X) leavesXOffset[i] = LEAVES_MIN_X;
                float leafAlpha = leavesXOffset[i] - LEAVES_MIN_X < LEAVES_FADE_DIST ? (leavesXOffset[i] - LEAVES_MIN_X) / LEAVES_FADE_DIST : 1;
                leafAlpha = LEAVES_MAX_X - leavesXOffset[i] < LEAVES_FADE_DIST ? (LEAVES_MAX_X - leavesXOffset[i]) / LEAVES_FADE_DIST : leafAlpha;

                drawAlphaColoredVBOTranslatedRotatedScaled(shaderAlphaColored, fmQuad,
                        leavesXOffset[i] + offsetX, leavesYOffset[i] + offsetY, leavesZOffset[i] - offsetX,
                        angle + offset, angle + offset, angle + offset,
                        PETALS_SCALE * leafAlpha, PETALS_SCALE * leafAlpha, PETALS_SCALE * leafAlpha);
            }
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Both snow timers advance every frame, whatever the season.
     */
    @Override
    protected void updateTimers(long sysTime, long lastFrameTime) {
        super.updateTimers(sysTime, lastFrameTime);
        timerSnowFall.iterate(sysTime, lastFrameTime);
        timerSnowWonder.iterate(sysTime, lastFrameTime);
    }

    @Override
    protected String getDiffuseTexture() {
        return getScene().getDiffuseTexture() + getSeasonSuffix();
    }

    @Override
    protected String getVegetationAlphaTexture() {
        return "textures/alpha_vegetation" + getSeasonSuffix() + ".pkm";
    }

    /**
     * Winter and NewYear share "-winter"; Summer gets "", so base names stay. Autumn grass, for
     * example, becomes textures/ground/Diffuse_grass_512-autumn.pkm.
     */
    private String getSeasonSuffix() {
        switch (season) {
            case Spring:
                return "-spring";
            case Autumn:
                return "-autumn";
            case Winter:
            case NewYear:
                return "-winter";
        }
        return "";
    }

    /**
     * Same mapping as getSeasonSuffix without the hyphen, with "summer" as the fallback.
     */
    protected String getSeasonName(){
        switch (season) {
            case Spring:
                return "spring";
            case Autumn:
                return "autumn";
            case Winter:
            case NewYear:
                return "winter";
        }
        return "summer";
    }

    @Override
    protected String getGrassTexture() {
        return "textures/ground/Diffuse_grass_512" + getSeasonSuffix() + ".pkm";
    }

    @Override
    protected String getGroundTexture() {
        return "textures/ground/Diffuse_ground_512" + getSeasonSuffix() + ".pkm";
    }

    @Override
    protected String getRoofTexture() {
        // Only the Winter/NewYear roof differs; other seasons use the base roof.
        if (season == Season.Winter || season == Season.NewYear) return "textures/Diffuse_roof_512_winter.pkm";
        return super.getRoofTexture();
    }

    /**
     * clearCache runs before the season is stored. No textures are reloaded here; the loaders read
     * the season when they next run.
     */
    public void setSeason(Season season) {
        clearCache();
        this.season = season;
    }

    @Override
    protected String getLightmap2048() {
        // Winter and NewYear get separate 2048 lightmaps, with "_winter" and "_newyear" suffixes.
        if (season == Season.Winter) return super.getLightmap2048() + "_winter";
        if (season == Season.NewYear) return super.getLightmap2048() + "_newyear";
        return super.getLightmap2048();
    }

    @Override
    protected String getLightmap1024() {
        // A NewYear 1024 lightmap exists only for scenes named "evening" or "morning"; every other
        // case uses the base name.
        if (season == Season.NewYear){
            if (getScene().getName().equals("evening") || getScene().getName().equals("morning"))
                return super.getLightmap1024() + "_newyear";
            else return super.getLightmap1024();
        }
        return super.getLightmap1024();
    }
}
