package org.nortavo.livewallpapervillage.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;
import android.opengl.Matrix;
import android.text.format.Time;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.AnimationContainer;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.IntersectionsUtil;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.nortavo.livewallpapervillage.common.shaders.AlphaColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.ColorShader;
import org.nortavo.livewallpapervillage.common.shaders.DiffuseColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.DiffuseShader;
import org.nortavo.livewallpapervillage.common.shaders.EdgeShader;
import org.nortavo.livewallpapervillage.common.shaders.ExternalATShader;
import org.nortavo.livewallpapervillage.common.shaders.FastBlurShader;
import org.nortavo.livewallpapervillage.common.shaders.FilmDirtShader;
import org.nortavo.livewallpapervillage.common.shaders.FireflyShader;
import org.nortavo.livewallpapervillage.common.shaders.IDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.IDiffuseScaledLMShader;
import org.nortavo.livewallpapervillage.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaAnimatedDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaAnimatedShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRInstancedTestShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRTerrainDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRTerrainShader;
import org.nortavo.livewallpapervillage.common.shaders.LMShader;
import org.nortavo.livewallpapervillage.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.PointSpriteShader;
import org.nortavo.livewallpapervillage.common.shaders.SmokeShader;
import org.nortavo.livewallpapervillage.common.shaders.TerrainShader;
import org.nortavo.livewallpapervillage.common.shaders.VertexVignetteShader;

/**
 * Holds every GL handle, timer and flag the scene uses. Most public setters only store a value
 * that later frames read, so their effect shows on the next onDrawFrame; setScene also calls
 * clearCache at once.
 */
public class BaseVillageRenderer extends BaseRenderer {

    /**
     * Fraction of the shorter screen side used as the firefly point-sprite size: onSurfaceChanged
     * on a 1080 x 1920 surface gives min(1920, 1080) * 0.06 = 64.8, which drawInsects passes as
     * the uThickness uniform.
     */
    public static final float FIREFLY_SPRITE_SIZE = 0.06f;

    /**
     * Array lengths for the HouseParams groups. Model paths are built as "models/combined0" + (i +
     * 1), so with 10 houses the last index loads "models/combined010" and the roofs end at
     * "models/roof010".
     */
    private static final int NUM_HOUSES = 10;
    /**
     * Seven tree entries, loaded from "models/tree01" to "models/tree07"; all of them share lm2048
     * and lightmap channel 2.
     */
    private static final int NUM_TREES = 7;
    /**
     * Seven alpha-tested entries, loaded from "models/alpha01" to "models/alpha07"; only the first
     * uses lm2048, the rest lm1024.
     */
    private static final int NUM_ALPHA = 7;
    /**
     * Projection multipliers chosen by setFOV: Fixed and Cinematic modes use FOV_NORMAL, every
     * other mode FOV_NARROW, so a landscape swipe camera gets 55 * 0.7 = 38.5 instead of 55.
     */
    protected static final float FOV_NORMAL = 1.0f;
    protected static final float FOV_NARROW = 0.7f;
    /**
     * Uniform scale applied to each firefly cluster in drawInsects.
     */
    protected static final float FIREFLY_SCALE = 2;
    /**
     * Amplitude of the circular offset added to each butterfly's spline point: the offsets are 20
     * * sin and 20 * cos of the jump-timer phase, so butterflies swing up to 20 units around their
     * path.
     */
    private static final float BUTTERFLY_FLIGHT_HEIGHT = 20;
    private static final float BUTTERFLY_FLIGHT_WIDTH = 20;
    /**
     * Uniform scale of the butterfly keyframe mesh in drawButterfly.
     */
    private static final float BUTTERFLY_SCALE = 0.08f;

    /**
     * Amplitude of the look-at shake in Fixed mode; positionCameraSwipe divides it by 7, giving
     * about 21.4 units.
     */
    protected static final float CAMERA_SHAKE_OFFSET = 150f;

    /**
     * Maximum camera rotation impulse
     */
    private static final float ROTATION_IMPULSE = 40;
    /**
     * Base impulse for changeSpeed, multiplied by speedMultiplier and divided by
     * autoRotationSpeed: with speed 1 and autoRotationSpeed 1 a swipe sets the impulse to plus or
     * minus 30, below the clamp of 40 applied in onDrawFrame.
     */
    private static final float CAMERA_ROTATION_IMPULSE = 30;
    /**
     * Per-character scales used by drawHuman on all three axes; the walking men and women use
     * separate keyframe sets, so each set has its own scale and they are not interchangeable.
     */
    private static final float SCALE_MAN = 0.20f;
    private static final float SCALE_WOMAN = 0.00023f;
    /**
     * Divisor turning frame time into yaw: yaw grows by elapsed ms / 150 * impulse, so a 33 ms
     * frame at impulse 30 adds 6.6.
     */
    private static final float YAW_COEFF_NORMAL = 150;

    /**
     * Milliseconds per cinematic camera loop at speedMultiplier 1: cameraTimer grows by elapsed /
     * 200000 * speedMultiplier, so one loop takes 200 s at speed 1 and 100 s at speed 2.
     */
    protected double cameraRotationSpeed = 200000;
    /**
     * Period of the fixed-camera timer; each time it wraps, updateRotations picks a random entry
     * from Cameras.getCameraPositions().
     */
    protected double fixedCameraRotationSpeed = 20000;
    /**
     * Wrapping 0–1 progress values advanced by updateRotations.
     */
    protected double fixedCameraRotationTimer = 0;
    protected double highlightRotationTimer = 0;
	/**
     * Duration of one highlight loop (in ms)
	 */
	protected double highlightRotationSpeed = 8370;
    /**
     * Progress of smoke animation, 0-1
     */
    protected float smokeRotationTimer = 0;
    /**
     * Milliseconds per smoke loop; smokeRotationTimer feeds the smoke fTime uniform (timer * 100)
     * and the angle of the rotating model (timer * 360), so that model turns once every 10 s.
     */
    protected float smokeRotationSpeed = 10000;
    /**
     * Progress of shake animation, 0-1
     */
    protected float shakeTimer = 0;
    /**
     * The shake timer loops every 2000 ms and a new random shakePhase is drawn each time it wraps.
     */
    protected float shakeSpeed = 2000;
    protected float shakeDuration = 0.2f;
    /**
     * Starts at 0.3 and is replaced by Random.nextFloat, a value in [0, 1), on each wrap of
     * shakeTimer.
     */
    protected float shakePhase = 0.3f;

    /**
     * Drives the camera shake in Fixed and Swipe modes over an 80 s loop: with angle = timer * 2π
     * the x and z offsets use 3 * angle and the y offset 6 * angle, so within one loop x and z
     * complete 3 cycles and y completes 6.
     */
    protected float cameraShakeTimer = 0;
    protected float cameraShakeSpeed = 80000;

    /**
     * Wind loop of 3000 ms, turned into the radian wavePhase uniform of the animated foliage
     * shader.
     */
    protected float windTimer = 0;
    protected float windSpeed = 3000;

    /**
     * Keyframe phase for the walking characters, one loop per 2000 ms, clamped to 0–1 before
     * AnimationContainer.animate.
     */
    protected float animationTimer = 0;
    protected float animationSpeed = 2000;

    /**
     * Walker timers; each spline has its own period, e.g. splineSpeed2 = 150000 * 0.7210652 ≈
     * 108160 ms, splineSpeed3 ≈ 136890 ms and splineSpeed4 ≈ 142984 ms, so the characters on
     * different splines keep changing their positions relative to each other.
     */
    protected float splineTimer1 = 0;
    protected float splineSpeed1 = 150000;
    protected float splineTimer2 = 0;
    protected float splineSpeed2 = splineSpeed1 * 0.7210652f;
    protected float splineTimer3 = 0;
    protected float splineSpeed3 = splineSpeed1 * 0.91259813f;
    protected float splineTimer4 = 0;
    protected float splineSpeed4 = splineSpeed1 * 0.9532263f;

    protected float dirtTimer = 0;
    protected float dirtSpeed = 50;

    /**
     * Diffuse atlas for houses, the rotating model, trees and alpha objects (reloaded by
     * refreshScene per scene); diffuseRoofID is bound only for the roof pass and is not reloaded
     * on scene change.
     */
    protected int diffuseID;
    protected int diffuseRoofID;

    /**
     * Terrain blend textures: ground goes on unit 0 and grass on unit 1 of the terrain shader;
     * both load with the mipmap argument 9.
     */
    protected int diffuseGrass;
    protected int diffuseGround;

    private float[][] houseMatrices;

    /**
     * Model matrix built by fillMatrices with zero angles, zero translation and unit scale;
     * prepareCullingMatrix multiplies it with the view and projection for every bounding-box test.
     */
    private float[] houseMatrix;

    /**
     * Each HouseParams pairs a FullModel with a lightmap texture handle and channel. Houses and
     * roofs with the same index are created with the same texture and channel, but both arrays are
     * sorted independently each frame, so indices no longer pair up after the first sort.
     */
    private HouseParams[] housesParams;
    private HouseParams[] roofsParams;
    private HouseParams[] treesParams;
    private HouseParams[] alphaParams;

    /**
     * Current lightmap handles; when they are reloaded, reassignTextures maps every HouseParams
     * that held the old handle to the new one.
     */
    private int lm1024;
    private int lm2048;

    /**
     * Reset at the start of loadGLData and added to the loader's own count in the debug memory
     * log.
     */
    private long memoryUsed;

    // ==============The buffers

    private FullModel fmQuad;

    private FullModel fmTerrainBlended;

    private FullModel fmSmoke1;
    private FullModel fmSmoke2;
    private FullModel fmRotating;
    protected FullModel fmFireflies1;
    private FullModel fmFireflies2;

    /**
     * Texture sampled by the smoke shader for both smoke models.
     */
    private int smokeTexID;

    /**
     * Per-scene gradient map, always bound on texture unit 2 of the lightmap shaders.
     */
    protected int lmGradient;

    // ============= Alpha textures for terrain

    protected int alphaVegetationID;

    /**
     * Sky dome; it is drawn centred on pointEye, so it moves with the camera.
     */
    private FullModel fmSky;

    /**
     * Character diffuse textures; each is paired with one drawHuman call in the draw passes.
     */
    protected int diffuseArcher1;
    protected int diffuseArcher2;
    protected int diffuseArcher3;
    protected int diffuseArcher4;
    protected int diffuseWarrior1;
    protected int diffuseWarrior2;
    protected int diffuseWoman1;
    protected int diffuseWoman2;
    protected int diffuseWoman3;
    protected int diffuseWoman4;
    /**
     * Keyframe animations, created once; the null checks in loadGLData keep them across reloads
     * and scene changes.
     */
    private AnimationContainer animArcher;
    private AnimationContainer animWarrior;
    private AnimationContainer animWoman;
    private AnimationContainer[] animCircle;
    private AnimationContainer[] animCross;

    private boolean bDirt;
    private boolean bShake;
    private int eyeFBTextureID;
    /**
     * Signed yaw speed multiplier: set by changeSpeed, clamped to plus or minus ROTATION_IMPULSE
     * and decayed each frame in onDrawFrame until it rests at plus or minus 1 / autoRotationSpeed
     * or at 0.
     */
    private float rotationImpulse;
    /**
     * Start of the fps measurement window, reset by onSurfaceChanged and every 3,000,000 ms by
     * prepareDrawObjects.
     */
    private long startTimeMillis;

    /**
     * When false, drawInsects draws neither butterflies nor fireflies.
     */
    protected boolean bInsects = true;

    /**
     * Camera eye used by the sky and smoke passes. positionCameraByPath assigns it the object
     * returned by the spline, while the fixed and swipe modes write into its fields in place, so
     * holding a reference to it across frames is not reliable.
     */
    protected Point3D pointEye = new Point3D();
    protected Point3D pointLookat = new Point3D();

    private VisualQuality visualQuality = VisualQuality.Low;

    /**
     * Selects the branch in positionCamera and the projection multiplier in setFOV.
     */
    protected CameraMode cameraMode = CameraMode.Cinematic;
    /**
     * First fixed camera, used until fixedCameraRotationTimer wraps for the first time.
     */
    private CameraPosition currentFixedCamera = Cameras.getCameraPositions()[0];

    private float[] mInvMatrix = new float[16];
    /**
     * Milliseconds per unit of anglePitch while rotating: pitch grows by elapsed / 61100 and is
     * reduced modulo 1.
     */
    private float rotationSpeedPitch = 61100;
    /**
     * When true, onSurfaceCreated and initBloom call clearCache once and reset it.
     */
    private Boolean bCleanUpCache = false;
    private Boolean bRotation = true;
    /**
     * Auto-rotation keeps a resting yaw impulse of plus or minus 1 / autoRotationSpeed; with the
     * default 1 the resting impulse is exactly 1.
     */
    private boolean bAutoRotate = false;
    private float autoRotationSpeed = 1;
    /**
     * When true, the next loadGLData calls clearCache before loading.
     */
    private boolean bResetScene = false;

    /**
     * Last tap position, stored by tapScreenUp.
     */
    private float tapX;
    private float tapY;

    /**
     * Full-screen quad as 4 vertices of 5 floats (x, y, z, u, v) at z = -5, in triangle-strip
     * order; initBloom copies it into mTriangleVerticesVignette for drawVignette and drawBloom,
     * which read positions at float 0 and texture coordinates at float 3 with a 20-byte stride.
     */
    private float[] mQuadTriangles = new float[] {-1.0f, -1.0f,  -5.0f, 0.f, 0.f,
            1.0f, -1.0f,  -5.0f, 1.f, 0.f,
            -1.0f, 1.0f,  -5.0f, 0.f, 1.f,
            1.0f,  1.0f,  -5.0f, 1.f, 1.f, };

    private Point3D pointIntersection = new Point3D();

    private float[] tempVector = new float[4];
    private boolean bTap = false;

    private int currentDirtNum = 0;

    private float dirtU = 1;
    private float dirtV = 1;
    private float dirtX = 0;
    private float dirtY = 0;
    /**
     * Scales the cinematic camera speed and the impulse set by changeSpeed; it does not affect the
     * other timers.
     */
    protected float speedMultiplier = 1;
    private boolean bBlurredOnly = false;

    private long MAX_FRAME_TIME = 33;    // 30 fps
    private long MAX_SLEEP_TIME = 300;

    /**
     * Index into Scenes.getScenes(). The constructor sets 1 and updateTimeOfDay picks 0 to 3;
     * drawInsects draws butterflies only for 3 and fireflies only for 0.
     */
    private int currentScene = 0;

    /**
     * bDynamicScene makes prepareDrawObjects follow the device clock every frame; bReloadScene
     * asks for one refreshScene at the next prepareDrawObjects.
     */
    private Boolean bDynamicScene = false;
    private Boolean bReloadScene = false;
    private float[] pointVector = new float[4];
    /**
     * Eight bounding-box corners in homogeneous form, overwritten by every isModelCulled call.
     */
    private float[][] pointsBB = new float[8][4];
    /**
     * Lightmap handles from before a reload, compared by reassignTextures; -1 until the first load
     * stores real handles.
     */
    private int old2048 = -1;
    private int old1024 = -1;
    private boolean bCharacters = true;
    private boolean bDOF = true;

    /**
     * Scratch vector for calcDistanceToScreenCenter.
     */
    private float[] point = new float[4];
    private Random random = new Random();
    /**
     * Receives the surface size in onSurfaceChanged.
     */
    private IntersectionsUtil intersectionsUtil = new IntersectionsUtil();

    /**
     * Sort order for houses and roofs; only positionCameraByPath feeds it the eye x and y, so in
     * the Fixed and Swipe modes it keeps the last cinematic position.
     */
    protected DistanceComparator distanceComparator = new DistanceComparator();

    /**
     * Advanced once per frame by updateTimers; drawSceneObjects and drawInsects read their
     * getTimer values as the butterfly wing phase, the flight position on each spline, the
     * circling phase and the firefly spin.
     */
    protected RotatingTimer timerButterflyAnimation = new RotatingTimer(300);
    protected RotatingTimer timerButterflyFlight = new RotatingTimer(10000);
    protected RotatingTimer timerButterflyJump = new RotatingTimer(4000);
    protected RotatingTimer timerFireflyRotation = new RotatingTimer(5000);

    /**
     * Sets base-class defaults (y offset 0.5, pitch 0, tilt on, no debug, no FPS limit, no
     * vignette) and starts on scene 1 until setScene or the clock changes it.
     */
    public BaseVillageRenderer(Context context, IWallpaper wallpaper) {
        super(context, wallpaper);
        yOffset = 0.5f;
        bDebug = false;
        bLimitFPS = false;
        anglePitch = 0;
        bTilt = true;
        bVignette = false;
        currentScene = 1;
    }

    public void setCharacters(boolean bCharacters) {
        this.bCharacters = bCharacters;
    }

    public void setInsects(boolean bInsects) {
        this.bInsects = bInsects;
    }

    /**
     * Takes effect in the next frame, where positionCamera and setFOV both read cameraMode.
     */
    public void setCameraMode(CameraMode mode) {
        cameraMode = mode;
    }

    /**
     * Creates the shader objects that the draw passes call use() on, including the depth-of-field
     * variants that drawSceneObjectsWithDOF swaps in for the plain ones.
     */
    @Override
    protected void createShaders() {

        shaderDiffuse = new DiffuseShader();
        shaderVertexVignette = new VertexVignetteShader();
        shaderFastBlur = new FastBlurShader();

        shaderLM = new LMShader();
        shaderLMHDR = new LMHDRShader();
        shaderLMHDRAlpha = new LMHDRAlphaShader();
        shaderLMHDRAlphaAnimated = new LMHDRAlphaAnimatedShader();
        shaderLMHDRTerrain = new LMHDRTerrainShader();
        shaderSmoke = new SmokeShader();
        shaderDiffuseColored = new DiffuseColoredShader();
        shaderAlphaColored = new AlphaColoredShader();
        shaderExternalAT = new ExternalATShader();
        shaderFirefly = new FireflyShader();
        shaderPointSpriteScaledColored = new PointSpriteScaledColoredShader();

        shaderPointSprite = new PointSpriteShader();

        shaderLMHDRDOF =  new LMHDRDOFShader();
        shaderLMHDRTerrainDOF =  new LMHDRTerrainDOFShader();
        shaderLMHDRAlphaAnimatedDOF =  new LMHDRAlphaAnimatedDOFShader();
        shaderLMHDRAlphaDOF =  new LMHDRAlphaDOFShader();

        isES3();
    }


    /**
     * Runs the base cache cleanup and then asks the VM for a garbage collection; System.gc is only
     * a request.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        System.gc();
    }

    /**
     * Left empty: models are loaded in loadGLData instead.
     */
    @Override
    protected void loadModels() {

    }

    /**
     * Left empty: textures are loaded in loadGLData instead.
     */
    @Override
    protected void loadTextures() {

    }

    /**
     * Loads everything the scene needs. Textures are reloaded on every call, while animations and
     * HouseParams arrays are created only once and kept, so a second call remaps lightmap handles
     * instead of recreating the params.
     */
    @Override
    protected void loadGLData() {

        // Both memory and elapsed time are measured from here for the debug logs.
        memoryUsed = 0;
        long start = getSystemTime();

        // A pending reset clears the cache before any texture is loaded, and the flag is cleared
        // so the next load skips it.
        if (bResetScene) {
            clearCache();
            bResetScene = false;
        }

        fireflyTexture = getGLLoader().loadETC1Texture("textures/insects/firefly.pkm");

        // Five butterfly variants; drawInsects picks index i % 5, so any number of butterfly
        // splines works and spline 6 reuses variant 1.
        butterflyTex = new int[5];
        butterflyAlphaTex = new int[5];

        butterflyTex[0] = getGLLoader().loadETC1Texture("textures/insects/butterfly-blue-diffuse.pkm");
        butterflyAlphaTex[0] = getGLLoader().loadETC1Texture("textures/insects/butterfly-blue-alpha.pkm");

        butterflyTex[1] = getGLLoader().loadETC1Texture("textures/insects/butterfly-eye-diffuse.pkm");
        butterflyAlphaTex[1] = getGLLoader().loadETC1Texture("textures/insects/butterfly-eye-alpha.pkm");

        butterflyTex[2] = getGLLoader().loadETC1Texture("textures/insects/butterfly-orange-diffuse.pkm");
        butterflyAlphaTex[2] = getGLLoader().loadETC1Texture("textures/insects/butterfly-orange-alpha.pkm");

        butterflyTex[3] = getGLLoader().loadETC1Texture("textures/insects/butterfly-striped-diffuse.pkm");
        butterflyAlphaTex[3] = getGLLoader().loadETC1Texture("textures/insects/butterfly-striped-alpha.pkm");

        butterflyTex[4] = getGLLoader().loadETC1Texture("textures/insects/butterfly-yellow-diffuse.pkm");
        butterflyAlphaTex[4] = getGLLoader().loadETC1Texture("textures/insects/butterfly-yellow-alpha.pkm");

        // The params still hold the previous load's lightmaps; reassignTextures below needs them.
        old2048 = lm2048;
        old1024 = lm1024;
        // Load lightmaps now
        if (bAEP && isAepBuild()) {
            // ASTC lightmaps are used only when bAEP is set and the version name ends in ".5";
            // every other case loads PNG lightmaps with all three loader flags false.
            lm2048 = getGLLoader().loadAstcRgbaTexture("textures/lightmaps/astc/" + getLightmap2048() + ".astc");
            lm1024 = getGLLoader().loadAstcRgbaTexture("textures/lightmaps/astc/" + getLightmap1024() + ".astc");
        } else {
            lm2048 = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap2048() + ".png", false, false, false);
            lm1024 = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap1024() + ".png", false, false, false);
        }

        if (bDebug) {
            Log.d(TAG, ":" + (getSystemTime() - start) + " ms.");
        }
        // Load terrain alpha maps
        alphaVegetationID = getGLLoader().loadETC1Texture(getVegetationAlphaTexture(), false);

        // Atlas path is "textures/" + the scene's diffuse name + ".pkm"; refreshScene reloads it
        // the same way when the scene changes.
        diffuseID = getGLLoader().loadETC1Texture("textures/" + getDiffuseTexture() + ".pkm");
        diffuseRoofID = getGLLoader().loadETC1Texture(getRoofTexture());


        // Load ground
        diffuseGrass = getGLLoader().loadETC1TextureWithMipmaps(getGrassTexture(), 9);
        // Both terrain textures are loaded with the mipmap argument 9; their paths come from
        // overridable getters.
        diffuseGround = getGLLoader().loadETC1TextureWithMipmaps(getGroundTexture(), 9);

        // Load people

        diffuseArcher1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer256"));
        // Paths go through getCharacterTextureName, which appends ".pkm" here and may be
        // overridden to pick another format.
        diffuseArcher2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_blue"));
        diffuseArcher3 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_gray"));
        diffuseArcher4 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_red"));

        diffuseWarrior1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior"));
        diffuseWarrior2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior_green"));

        diffuseWoman1 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman"));
        diffuseWoman2 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_green"));
        diffuseWoman3 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_brown"));
        diffuseWoman4 = getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_blue"));

        // Keyframes are loaded only when the container is still null, so resets and scene changes
        // keep the already loaded animation.
        if (animArcher == null) {
            animArcher = new AnimationContainer();
            animArcher.loadKeyframes(mContext, false, "anims/archer", 8, true);
        }

        if (animWarrior == null) {
            animWarrior = new AnimationContainer();
            animWarrior.loadKeyframes(mContext, false, "anims/warrior", 8, true);
        }

        if (animButterfly == null) {
            animButterfly = new AnimationContainer();
            animButterfly.loadKeyframes(mContext, false, "anims/butterfly", 9, true);
        }

        if (animWoman == null) {
            animWoman = new AnimationContainer();
            animWoman.loadKeyframes(mContext, false, "anims/woman", 8, true);
        }

        // Gradient map for the current scene; refreshScene unloads and reloads it on scene change.
        lmGradient = getGLLoader().loadTextureNonPremultiplied("textures/gradients/" + getScene().getGradientMap() + ".png",true);

        // First load: build the params and assign lightmaps by fixed table. Later loads keep the
        // assignments and only map the old lightmap handles, saved above, to the new ones.
        if (housesParams == null) {


            // Houses and roofs have the same length; index i of each loads "combined0" + (i + 1)
            // and "roof0" + (i + 1).
            housesParams = new HouseParams[NUM_HOUSES];
            roofsParams = new HouseParams[NUM_HOUSES];

            for (int i = 0; i < NUM_HOUSES; i++) {
                housesParams[i] = new HouseParams();
                roofsParams[i] = new HouseParams();
            }

            treesParams = new HouseParams[NUM_TREES];
            for (int i = 0; i < NUM_TREES; i++) {
                treesParams[i] = new HouseParams();
            }

            alphaParams = new HouseParams[NUM_ALPHA];
            for (int i = 0; i < NUM_ALPHA; i++) {
                alphaParams[i] = new HouseParams();
            }

            assignTextures();
        } else {
            // Reassign textures if already loaded
            reassignTextures(old1024, lm1024);
            // Entries holding the old 1024 handle get the new one, then the same for 2048, so
            // every object keeps its lightmap size and channel across reloads.
            reassignTextures(old2048, lm2048);
        }

        // Load all models
        for (int i = 0; i < NUM_HOUSES; i++) {
            // The model stored in the params is passed back to FullModel.loadModel with the asset
            // path, and the result replaces it.
            housesParams[i].setModel(
                    FullModel.loadModel(housesParams[i].getModel(), mWallpaper.getContext(), "models/combined0" + (i + 1)));
            // The bounding box loaded here is what isModelCulled reads through getPointBoundingMin
            // and getPointBoundingMax.
            housesParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }

        for (int i = 0; i < NUM_HOUSES; i++) {
            roofsParams[i].setModel(
                    FullModel.loadModel(roofsParams[i].getModel(), mWallpaper.getContext(), "models/roof0" + (i + 1)));
            roofsParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }

        for (int i = 0; i < NUM_TREES; i++) {
            treesParams[i].setModel(FullModel.loadModel(treesParams[i].getModel(), mWallpaper.getContext(), "models/tree0" + (i + 1)));
            treesParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }

        for (int i = 0; i < NUM_ALPHA; i++) {
            alphaParams[i].setModel(FullModel.loadModel(alphaParams[i].getModel(), mWallpaper.getContext(), "models/alpha0" + (i + 1)));
            alphaParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }

        // Terrain with 32-byte vertices, drawn by drawLMHDRTerrainVBOTranslatedRotatedScaled.
        fmTerrainBlended = FullModel.loadModel(fmTerrainBlended, mWallpaper.getContext(), "models/terrain-vttr");

        fmSky = FullModel.loadModel(fmSky, mWallpaper.getContext(), "models/sky");
        // Sky format is picked in this order: ASTC when bAEP is set and the version ends in ".5",
        // ETC2 when isES3 holds and the version ends in ".4", PVRTC when bPVRTC is set, else the
        // "_small" PNG; refreshScene repeats the same choice.
        if (bAEP && isAepBuild()) {
            fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/" + getScene().getSkyTexture() + ".astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 1024, 512)); // Sky always 2x wider than tall
        } else if (isES3() && isES3Build()) {
            fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/" + getScene().getSkyTexture() + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, false));
        } else if (bPVRTC) {
            fmSky.setDiffuseID(getGLLoader().loadPVRTCTexture("textures/sky/pvrtc/" + getScene().getSkyTexture() + ".pvr", GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
        } else {
            fmSky.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/sky/" + getScene().getSkyTexture() + "_small.png",false,false, false));
        }

        // Smoke models drawn at fixed z offsets in the final additive pass.
        fmSmoke1 = FullModel.loadModel(fmSmoke1, mWallpaper.getContext(), "models/smoke1");
        fmSmoke2 = FullModel.loadModel(fmSmoke2, mWallpaper.getContext(), "models/smoke2");
        smokeTexID = getGLLoader().loadETC1Texture("textures/smoke.pkm");

        // Model drawn at a fixed position and spun by smokeRotationTimer * 360.
        fmRotating = FullModel.loadModel(fmRotating, mWallpaper.getContext(), "models/rotating");

        // Point-sprite models for fireflies; drawInsects draws fmFireflies1 at every firefly
        // centre.
        fmFireflies1 = FullModel.loadModel(fmFireflies1, mWallpaper.getContext(), "models/fireflies1");
        fmFireflies2 = FullModel.loadModel(fmFireflies2, mWallpaper.getContext(), "models/fireflies2");


        // Quad textured with the shadow texture; drawHumanShadow places it under each walker.
        fmQuad = FullModel.loadModel(fmQuad, mWallpaper.getContext(), "models/quad100");
        fmQuad.setDiffuseID(getGLLoader().loadETC1Texture("textures/shadow.pkm", true));

        // Builds houseMatrix, which prepareCullingMatrix needs before the first culling test.
        fillMatrices();
        if (bDebug) {
            long end = getSystemTime();
            Log.d(TAG, "============================================ Loading time:" + (end - start) + " ms.");
            Log.d(TAG, "Memory used for textures:" + ((getGLLoader().getMemoryUsed() + memoryUsed) / 1024) + " kB");
        }
        // Reports any GL error left by the loads under the "loadGLData" tag.
        checkGlError("loadGLData");

    }

    /**
     * Linear scan of all four params arrays comparing handles: every entry whose lightmap equals
     * from gets to, others are untouched; from == to changes nothing.
     */
    private void reassignTextures(int from, int to) {
        for (int i=0;i<housesParams.length;i++) {
            if (housesParams[i].getLightmapTexture() == from) {
                housesParams[i].setLightmapTexture(to);
            }
        }
        for (int i=0;i<roofsParams.length;i++) {
            if (roofsParams[i].getLightmapTexture() == from) {
                roofsParams[i].setLightmapTexture(to);
            }
        }
        for (int i=0;i<treesParams.length;i++) {
            if (treesParams[i].getLightmapTexture() == from) {
                treesParams[i].setLightmapTexture(to);
            }
        }
        for (int i=0;i<alphaParams.length;i++) {
            if (alphaParams[i].getLightmapTexture() == from) {
                alphaParams[i].setLightmapTexture(to);
            }
        }

    }

    /**
     * Overridable lookups of scene-specific asset names; the base forwards to the current
     * ScenePreset.
     */
    protected String getLightmap1024() {
        return getScene().getLightmap1024();
    }

    protected String getLightmap2048() {
        return getScene().getLightmap2048();
    }

    protected String getDiffuseTexture() {
        return getScene().getDiffuseTexture();
    }

    /**
     * Fixed lightmap table: houses and roofs 6 and 7 use lm1024 and the rest lm2048; channels 0
     * and 1 alternate by index as listed; trees all use lm2048 channel 2; alpha object 0 uses
     * lm2048 and objects 1 to 6 lm1024, all on channel 2. A house and the roof with the same index
     * get the same texture and channel.
     */
    private void assignTextures() {
        housesParams[0].setLightmapTexture(lm2048);
        housesParams[1].setLightmapTexture(lm2048);
        housesParams[2].setLightmapTexture(lm2048);
        housesParams[3].setLightmapTexture(lm2048);
        housesParams[4].setLightmapTexture(lm2048);
        housesParams[5].setLightmapTexture(lm2048);
        housesParams[6].setLightmapTexture(lm1024);
        housesParams[7].setLightmapTexture(lm1024);
        housesParams[8].setLightmapTexture(lm2048);
        housesParams[9].setLightmapTexture(lm2048);
        roofsParams[0].setLightmapTexture(lm2048);
        roofsParams[1].setLightmapTexture(lm2048);
        roofsParams[2].setLightmapTexture(lm2048);
        roofsParams[3].setLightmapTexture(lm2048);
        roofsParams[4].setLightmapTexture(lm2048);
        roofsParams[5].setLightmapTexture(lm2048);
        roofsParams[6].setLightmapTexture(lm1024);
        roofsParams[7].setLightmapTexture(lm1024);
        roofsParams[8].setLightmapTexture(lm2048);
        roofsParams[9].setLightmapTexture(lm2048);
        housesParams[0].setLightmapChannel(0);
        housesParams[1].setLightmapChannel(0);
        housesParams[2].setLightmapChannel(0);
        housesParams[3].setLightmapChannel(1);
        housesParams[4].setLightmapChannel(1);
        housesParams[5].setLightmapChannel(1);
        housesParams[6].setLightmapChannel(0);
        housesParams[7].setLightmapChannel(1);
        housesParams[8].setLightmapChannel(0);
        housesParams[9].setLightmapChannel(1);
        roofsParams[0].setLightmapChannel(0);
        roofsParams[1].setLightmapChannel(0);
        roofsParams[2].setLightmapChannel(0);
        roofsParams[3].setLightmapChannel(1);
        roofsParams[4].setLightmapChannel(1);
        roofsParams[5].setLightmapChannel(1);
        roofsParams[6].setLightmapChannel(0);
        roofsParams[7].setLightmapChannel(1);
        roofsParams[8].setLightmapChannel(0);
        roofsParams[9].setLightmapChannel(1);

        treesParams[0].setLightmapTexture(lm2048);
        treesParams[1].setLightmapTexture(lm2048);
        treesParams[2].setLightmapTexture(lm2048);
        treesParams[3].setLightmapTexture(lm2048);
        treesParams[4].setLightmapTexture(lm2048);
        treesParams[5].setLightmapTexture(lm2048);
        treesParams[6].setLightmapTexture(lm2048);
        treesParams[0].setLightmapChannel(2);
        treesParams[1].setLightmapChannel(2);
        treesParams[2].setLightmapChannel(2);
        treesParams[3].setLightmapChannel(2);
        treesParams[4].setLightmapChannel(2);
        treesParams[5].setLightmapChannel(2);
        treesParams[6].setLightmapChannel(2);

        alphaParams[0].setLightmapTexture(lm2048);
        alphaParams[1].setLightmapTexture(lm1024);
        alphaParams[2].setLightmapTexture(lm1024);
        alphaParams[3].setLightmapTexture(lm1024);
        alphaParams[4].setLightmapTexture(lm1024);
        alphaParams[5].setLightmapTexture(lm1024);
        alphaParams[6].setLightmapTexture(lm1024);
        alphaParams[0].setLightmapChannel(2);
        alphaParams[1].setLightmapChannel(2);
        alphaParams[2].setLightmapChannel(2);
        alphaParams[3].setLightmapChannel(2);
        alphaParams[4].setLightmapChannel(2);
        alphaParams[5].setLightmapChannel(2);
        alphaParams[6].setLightmapChannel(2);
    }

    /**
     * Sets houseMatrix from identity through zero rotations, a zero translation and unit scale, in
     * the same step order as the per-object model matrices.
     */
    private void fillMatrices() {
        houseMatrix = new float[16];
        Matrix.setIdentityM(houseMatrix, 0);
        // First place, in the center
        Matrix.setRotateM(houseMatrix, 0, 0, 1, 0, 0);
        rotateMatrix(houseMatrix, 0, 0, 0, 1, 0);
        Matrix.translateM(houseMatrix, 0, 0, 0, 0);
        Matrix.scaleM(houseMatrix, 0, 1f, 1f, 1f);
        rotateMatrix(houseMatrix, 0, 0, 1, 0, 0);
        rotateMatrix(houseMatrix, 0, 0, 0, 1, 0);
        rotateMatrix(houseMatrix, 0, 0, 0, 0, 1);

    }

    /**
     * Gives each entry its own new 16-float model matrix built with the same zero-angle,
     * zero-offset, unit-scale steps as houseMatrix.
     */
    private void fillMatrices(HouseParams[] houses) {
        for (int i = 0; i < houses.length; i++) {
            HouseParams house = houses[i];
            house.setModelMatrix(new float[16]);
            Matrix.setIdentityM(house.getModelMatrix(), 0);
            Matrix.setRotateM(house.getModelMatrix(), 0, 0, 1, 0, 0);
            rotateMatrix(house.getModelMatrix(), 0, 0, 0, 1, 0);
            Matrix.translateM(house.getModelMatrix(), 0, 0, 0, 0);
            Matrix.scaleM(house.getModelMatrix(), 0, 1f, 1f, 1f);
            rotateMatrix(house.getModelMatrix(), 0, 0, 1, 0, 0);
            rotateMatrix(house.getModelMatrix(), 0, 0, 0, 1, 0);
            rotateMatrix(house.getModelMatrix(), 0, 0, 0, 0, 1);
        }
    }

    /**
     * Binds the model's vertex and index buffers; afterwards the offsets passed to
     * glVertexAttribPointer and glDrawElements are byte offsets into these buffers.
     */
    @Override
    protected void bindBuffers(FullModel model) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID());
    }

    /**
     * Must run before draws that pass client-side FloatBuffers (animated characters, butterflies,
     * the bloom quad): with an array buffer bound, GL would read the pointer argument as an offset
     * into that buffer.
     */
    @Override
    public void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Wall-clock milliseconds; every timer and frame delta in this class is based on it.
     */
    @Override
    protected long getSystemTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long sysTime = getSystemTime();
        // With neither manual rotation nor auto-rotation, yaw is pinned to 0, which the swipe
        // cameras map to the middle of their path.
        if (!bRotation && !bAutoRotate) {
            angleYaw = 0;
        } else {
            // Update angle
            if (!bRotation && bAutoRotate) {
                // Auto-rotation alone forces the resting impulse every frame, e.g. 1 / 1 = 1 with
                // the default speed.
                rotationImpulse = 1f / autoRotationSpeed;
            }
            // Exactly plus or minus 1 counts as resting; any other impulse decays by the factor 1
            // - elapsed / 600, e.g. a 33 ms frame multiplies by 0.945 so 30 becomes 28.35. A gap
            // longer than 600 ms makes the factor negative and flips the sign.
            if (rotationImpulse != 1f && rotationImpulse != -1f) {
                rotationImpulse *= (1f - (getSystemTime() - lastFrameTime) / 600f);
                // Below the resting magnitude the impulse snaps to plus or minus 1 /
                // autoRotationSpeed with its sign kept when auto-rotating, otherwise to 0, which
                // stops yaw changes.
                if (Math.abs(rotationImpulse) < 1f / autoRotationSpeed) {
                    if (bAutoRotate) {
                        if (rotationImpulse < 0) {
                            rotationImpulse = -1f / autoRotationSpeed;
                        } else {
                            rotationImpulse = 1f / autoRotationSpeed;
                        }
                    } else {
                        rotationImpulse = 0;
                    }
                }
            }
            // Caps the magnitude at 40 whatever changeSpeed stored, e.g. speedMultiplier 2 gives
            // 60 and is cut to 40.
            if (Math.abs(rotationImpulse)  > ROTATION_IMPULSE) {
                if (rotationImpulse < 0) {
                    rotationImpulse = -ROTATION_IMPULSE;
                } else {
                    rotationImpulse = ROTATION_IMPULSE;
                }
            }
            // Elapsed ms / 150 * impulse, e.g. 33 ms at impulse 30 adds 6.6.
            angleYaw += (getSystemTime() - lastFrameTime) / YAW_COEFF_NORMAL * rotationImpulse;
            // The remainder keeps yaw within (-360, 360) and the two checks then hold it in [-180,
            // 180], so yaw stops at the ends instead of wrapping: 179 + 6.6 = 185.6 becomes 180.
            angleYaw %= 360;
            if (angleYaw < -180.0f) {
                angleYaw = -180.0f;
            }
            if (angleYaw > 180.0f) {
                angleYaw = 180.0f;
            }
        }
        // Timers advance before drawing, both using lastFrameTime from the previous frame; it is
        // only updated at the end of this method.
        updateRotations();
        drawObjects();
        framesCount++;

        // Average fps since startTimeMillis, e.g. 3000 frames in 100000 ms gives 1000 * 3000 /
        // 100000 = 30.
        if (bDebug && (framesCount %100==0)) {
            fps = 1000 * framesCount / (getSystemTime() - startTimeMillis);
            Log.d(TAG, "fps: " + fps);
        }
        // Uses the time sampled when the frame began, so the time spent drawing counts toward the
        // next frame's elapsed value.
        lastFrameTime = sysTime;
    }

    /**
     * Current preset; currentScene has to stay within the Scenes.getScenes() array.
     */
    protected ScenePreset getScene() {
        return Scenes.getScenes()[currentScene];
    }

    /**
     * -1 switches to clock-driven scenes (updateTimeOfDay picks the scene each frame); any other
     * value fixes the scene and asks for a reload on the next frame. clearCache runs immediately
     * in both cases.
     */
    public void setScene(int sceneNum) {

        if (sceneNum == -1) {
            bDynamicScene = true;
            bReloadScene = false;
        } else {
            currentScene = sceneNum;
            bDynamicScene = false;
            bReloadScene = true;
        }
        clearCache();
    }

    /**
     * Each timer grows by elapsed / period and keeps only its fractional part, e.g. a 33 ms frame
     * adds 33 / 8370 ≈ 0.0039 to the highlight timer. The time is sampled again here, slightly
     * later than in onDrawFrame.
     */
    private void updateRotations() {
        long sysTime = getSystemTime();
        double elapsed = sysTime - lastFrameTime;
        highlightRotationTimer += elapsed / highlightRotationSpeed;
        highlightRotationTimer %= 1;

        smokeRotationTimer += elapsed / smokeRotationSpeed;
        smokeRotationTimer %= 1;

        float oldShakeTimer = shakeTimer;
        shakeTimer += elapsed / shakeSpeed;
        shakeTimer %= 1;
        // new random phase each time the shake loop wraps
        if (oldShakeTimer > shakeTimer) {
            // nextFloat returns a value in [0, 1).
            shakePhase = random.nextFloat();
        }

        windTimer += elapsed / windSpeed;
        windTimer %= 1;

        // Only the cinematic camera is scaled by speedMultiplier; 0 freezes it.
        cameraTimer += elapsed / cameraRotationSpeed * speedMultiplier;
        cameraTimer %= 1;
        double oldFixedCameraTimer = fixedCameraRotationTimer;
        fixedCameraRotationTimer += elapsed / fixedCameraRotationSpeed;
        fixedCameraRotationTimer %= 1;

        // pick another fixed camera each time the loop wraps
        if (oldFixedCameraTimer > fixedCameraRotationTimer) {
            // Random index in [0, length), so the same camera can be picked again.
            currentFixedCamera = Cameras.getCameraPositions()[random.nextInt(Cameras.getCameraPositions().length)];
        }
        cameraShakeTimer += elapsed / cameraShakeSpeed;
        cameraShakeTimer %= 1;

        animationTimer += elapsed / animationSpeed;
        animationTimer %= 1;

        // Overridable hook; the base advances the four RotatingTimer instances with the current
        // and previous frame times.
        updateTimers(sysTime, lastFrameTime);

        // Walker timers; drawHuman and drawHumanShadow add offsets to them and wrap with % 1.
        splineTimer1 += elapsed / splineSpeed1;
        splineTimer1 %= 1;

        splineTimer2 += elapsed / splineSpeed2;
        splineTimer2 %= 1;

        splineTimer3 += elapsed / splineSpeed3;
        splineTimer3 %= 1;

        splineTimer4 += elapsed / splineSpeed4;
        splineTimer4 %= 1;

        // With rotation off pitch is held at 0.5; otherwise it grows by elapsed / 61100 and wraps
        // at 1.
        if (!bRotation && !bAutoRotate) {
            anglePitch = 0.5f;
        } else {
            anglePitch += (sysTime - lastFrameTime) / rotationSpeedPitch;
            anglePitch %=1f;
        }
    }

    protected void updateTimers(long sysTime, long lastFrameTime) {
        timerButterflyFlight.iterate(sysTime, lastFrameTime);
        timerButterflyAnimation.iterate(sysTime, lastFrameTime);
        timerButterflyJump.iterate(sysTime, lastFrameTime);
        timerFireflyRotation.iterate(sysTime, lastFrameTime);
    }

	/**
	 * One Time instance reused by every getTimeCoefficient call.
	 */
	private Time time = new Time();
	/**
	 * Fraction of the day from hour and minute, e.g. 18:30 gives (18 + 30 / 60) / 24 = 18.5 / 24 ≈
	 * 0.771.
	 */
	private float getTimeCoefficient() {
		time.setToNow();
		return (time.hour + time.minute / 60f) / 24f;
	}

	/**
	 * 0.0f - 12am
	 * 0.25f - 6am
	 * 0.375f - 9am
     * 0.7083333f - 5pm
     * 0.7916667f - 7pm
     * 1.0f - 12am
	 * @param timeCoeff time of day, 0-1
	 */
	private void updateTimeOfDay(float timeCoeff) {
		// Maps the day fraction to a scene index and reloads textures only when the index changes,
		// so calling it every frame costs nothing while the scene stays the same. At 0.771 the
		// evening range gives scene 2.
		int oldScene = currentScene;
		// Before 6 am: scene 0.
		if (timeCoeff < 0.25f) {
			currentScene = 0; // Night
		}
		// From 6 am to before 9 am: scene 1.
		if (timeCoeff >= 0.25f && timeCoeff < 0.375f) {
			currentScene = 1;
		}
		// From 9 am to before 5 pm: scene 3, e.g. 14:00 gives 0.583.
		if (timeCoeff >= 0.375f && timeCoeff < 0.7083333f) {
			currentScene = 3;
		}
		if (timeCoeff >= 0.375f && timeCoeff < 0.7083333f) {
			currentScene = 3;
		}
		// From 5 pm to before 7 pm: scene 2.
		if (timeCoeff >= 0.7083333f && timeCoeff < 0.7916667f) {
			currentScene = 2;
		}
		// From 7 pm on: scene 0 again.
		if (timeCoeff >= 0.7916667f) {
			currentScene = 0;
		}
		if (oldScene != currentScene) {
			refreshScene();
		}

	}

    /**
     * Swaps the scene-specific textures: the current lightmap handles are saved before unloading
     * so reassignTextures can still find the params that use them. Roof, ground, grass, character
     * and insect textures are kept.
     */
    protected void refreshScene() {
        old2048 = lm2048;
        old1024 = lm1024;
        unloadTexture(lm2048);
        unloadTexture(lm1024);

        unloadTexture(diffuseID);
        unloadTexture(lmGradient);
        unloadTexture(fmSky.getDiffuseID());

        // Runs between unloading the old textures and loading the new ones.
        clearCache();

        // Reload scene specific textures
		if (bAEP && isAepBuild()) {
			lm2048 = getGLLoader().loadAstcRgbaTexture("textures/lightmaps/astc/" + getLightmap2048() + ".astc");
			lm1024 = getGLLoader().loadAstcRgbaTexture("textures/lightmaps/astc/" + getLightmap1024() + ".astc");
		} else {
			lm2048 = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap2048() + ".png", false,false, false);
			lm1024 = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap1024() + ".png", false,false, false);
		}

		diffuseID = getGLLoader().loadETC1Texture("textures/" + getDiffuseTexture() + ".pkm");
		lmGradient = getGLLoader().loadTextureNonPremultiplied("textures/gradients/" + getScene().getGradientMap() + ".png",true);
		// Same sky format order as loadGLData.
		if (bAEP && isAepBuild()) {
			fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/" + getScene().getSkyTexture() + ".astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 1024, 512));
		} else if (isES3() && isES3Build()) {
			fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/" + getScene().getSkyTexture() + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, false));
		} else  if (bPVRTC) {
            fmSky.setDiffuseID(getGLLoader().loadPVRTCTexture("textures/sky/pvrtc/" + getScene().getSkyTexture() + ".pvr", GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
        } else {
			fmSky.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/sky/" + getScene().getSkyTexture() + "_small.png",false,false, false));
		}
		// Maps every params entry from the unloaded handles to the new ones, then records the new
		// handles as current.
		reassignTextures(old1024, lm1024);
		reassignTextures(old2048, lm2048);
		old2048 = lm2048;
		old1024 = lm1024;
    }

    /**
     * Swipe modes turn yaw into path progress with 1 - (yaw / 360 + 0.5): yaw -180 gives 1, 0
     * gives 0.5 and 180 gives 0. An unmatched mode leaves mVMatrix as it was.
     */
    @Override
    protected void positionCamera() {
        switch (cameraMode) {
            case Cinematic:
                positionCameraByPath(cameraTimer);
                break;
            case Fixed:
                positionCameraFixed(cameraShakeTimer);
                break;
            case Swipe1:
                positionCameraSwipe(1- (angleYaw / 360f + 0.5f),
                        Cameras.getPositionsStart()[0].getPosition(),
                        Cameras.getPositionsEnd()[0].getPosition(),
                        Cameras.getPositionsStart()[0].getTarget(),
                        Cameras.getPositionsEnd()[0].getTarget(),
                        cameraShakeTimer);
                break;
            case Swipe2:
                positionCameraSwipe(1- (angleYaw / 360f + 0.5f),
                        Cameras.getPositionsStart()[1].getPosition(),
                        Cameras.getPositionsEnd()[1].getPosition(),
                        Cameras.getPositionsStart()[1].getTarget(),
                        Cameras.getPositionsEnd()[1].getTarget(),
                        cameraShakeTimer);
                break;
            case Swipe3:
                positionCameraSwipe(1- (angleYaw / 360f + 0.5f),
                        Cameras.getPositionsStart()[2].getPosition(),
                        Cameras.getPositionsEnd()[2].getPosition(),
                        Cameras.getPositionsStart()[2].getTarget(),
                        Cameras.getPositionsEnd()[2].getTarget(),
                        cameraShakeTimer);
                break;
            default:
                break;
        }
    }

    /**
     * Splits each frame into state updates (scene reload, time of day, sorting) and the GL draw.
     */
    @Override
    protected void drawObjects() {
        long sysTime = getSystemTime();

        prepareDrawObjects(sysTime);
        performDrawObjects(sysTime);
    }

    /**
     * The camera is placed and the projection rebuilt before any draw call, since every draw
     * helper reads mVMatrix and mProjMatrix.
     */
    protected void performDrawObjects(long sysTime) {
        // set clear color to null color
        GLES20.glClearColor(0.f, 0.5f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Enable Z-buffer test
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Disable alpha blending
        GLES20.glDisable(GLES20.GL_BLEND);
        // use the culling
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        // if necessary, position the camera
        positionCamera();
        // Recomputes the projection every frame from the stored screen size and camera mode,
        // replacing the one set in onSurfaceChanged.
        setFOV();

        drawSceneObjects(sysTime);
    }

    protected void prepareDrawObjects(long sysTime) {
        // Restarts the fps window every 3,000,000 ms (50 minutes).
        if (sysTime - startTimeMillis > 3000000L) {
            startTimeMillis = sysTime;
            framesCount = 0;
        }

        // A pending reload runs before the time-of-day check, so a fixed scene chosen with
        // setScene loads before any drawing.
        if (bReloadScene) {
            refreshScene();
            bReloadScene = false;
        }

        // With clock-driven scenes the scene index can change here, and updateTimeOfDay then
        // reloads textures.
        if (bDynamicScene) {
            updateTimeOfDay(getTimeCoefficient());
        }
        // The comparator still holds the eye position from the previous frame, since the camera is
        // placed later in performDrawObjects. Sorting does not affect lighting because each entry
        // carries its own lightmap and channel.
        Arrays.sort(housesParams, distanceComparator);
        Arrays.sort(roofsParams, distanceComparator);

    }

    /**
     * Transforms the eight corners of the model's axis-aligned bounding box to clip space and
     * reports the model as culled when all eight lie outside the same plane. Five tests run in
     * turn, each returning early when it culls; a box is drawn if no single test rejects every
     * corner.
     */
    private boolean isModelCulled(FullModel model) {

        // Corners 0 to 3 take the minimum x and corners 4 to 7 the maximum x, with y and z
        // covering all four combinations; w is 1 so translation applies.
        pointsBB[0][0] = model.getPointBoundingMin().x; pointsBB[0][1] = model.getPointBoundingMin().y; pointsBB[0][2] = model.getPointBoundingMin().z; pointsBB[0][3] = 1;
        pointsBB[1][0] = model.getPointBoundingMin().x; pointsBB[1][1] = model.getPointBoundingMax().y; pointsBB[1][2] = model.getPointBoundingMin().z; pointsBB[1][3] = 1;
        pointsBB[2][0] = model.getPointBoundingMin().x; pointsBB[2][1] = model.getPointBoundingMax().y; pointsBB[2][2] = model.getPointBoundingMax().z; pointsBB[2][3] = 1;
        pointsBB[3][0] = model.getPointBoundingMin().x; pointsBB[3][1] = model.getPointBoundingMin().y; pointsBB[3][2] = model.getPointBoundingMax().z; pointsBB[3][3] = 1;
        pointsBB[4][0] = model.getPointBoundingMax().x; pointsBB[4][1] = model.getPointBoundingMin().y; pointsBB[4][2] = model.getPointBoundingMin().z; pointsBB[4][3] = 1;
        pointsBB[5][0] = model.getPointBoundingMax().x; pointsBB[5][1] = model.getPointBoundingMax().y; pointsBB[5][2] = model.getPointBoundingMin().z; pointsBB[5][3] = 1;
        pointsBB[6][0] = model.getPointBoundingMax().x; pointsBB[6][1] = model.getPointBoundingMax().y; pointsBB[6][2] = model.getPointBoundingMax().z; pointsBB[6][3] = 1;
        pointsBB[7][0] = model.getPointBoundingMax().x; pointsBB[7][1] = model.getPointBoundingMin().y; pointsBB[7][2] = model.getPointBoundingMax().z; pointsBB[7][3] = 1;

        // Recomputed here because the draw helpers overwrite mMVPMatrix between culling tests.
        prepareCullingMatrix();

        for (int i=0;i<8;i++) {
            Matrix.multiplyMV(pointsBB[i], 0, mMVPMatrix, 0, pointsBB[i], 0);
        }

        // The model is culled when all bounding box corners lie outside the same clipping plane
        boolean bIsCulled = true;
        for (int i = 0; i < 8; i++) {
            bIsCulled &= isCulledByNearClippingPlane(pointsBB[i]);
            if (!bIsCulled) {
                break;
            }
        }

        if (bIsCulled) return bIsCulled;

        bIsCulled = true;
        for (int i = 0; i < 8; i++) {
            bIsCulled &= isCulledByLeftClippingPlane(pointsBB[i]);
            if (!bIsCulled) {
                break;
            }
        }

        if (bIsCulled) return bIsCulled;

        bIsCulled = true;
        for (int i = 0; i < 8; i++) {
            bIsCulled &= isCulledByRightClippingPlane(pointsBB[i]);
            if (!bIsCulled) {
                break;
            }
        }

        if (bIsCulled) return bIsCulled;

        bIsCulled = true;
        for (int i = 0; i < 8; i++) {
            bIsCulled &= isCulledByTopClippingPlane(pointsBB[i]);
            if (!bIsCulled) {
                break;
            }
        }

        if (bIsCulled) return bIsCulled;

        bIsCulled = true;
        for (int i = 0; i < 8; i++) {
            bIsCulled &= isCulledByBottomClippingPlane(pointsBB[i]);
            if (!bIsCulled) {
                break;
            }
        }

        return bIsCulled;
    }

    /**
     * Projection times view times houseMatrix, written into mMVPMatrix.
     */
    private void prepareCullingMatrix() {
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, houseMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    /**
     * Clip-space tests on a transformed corner: x below -w, x above w, y below -w, y above w, and
     * z below 0.
     */
    private boolean isCulledByLeftClippingPlane(float[] v) {
        return (v[0] < -v[3]);
    }

    private boolean isCulledByRightClippingPlane(float[] v) {
        return v[0] > v[3];
    }

    private boolean isCulledByTopClippingPlane(float[] v) {
        return v[1] < -v[3];
    }

    private boolean isCulledByBottomClippingPlane(float[] v) {
        return v[1] > v[3];
    }

    private boolean isCulledByNearClippingPlane(float[] v) {
        return 0 > v[2] ;
    }

    /**
     * Draws the scene in a fixed order: opaque lightmapped houses, the rotating model and roofs,
     * foliage with culling off, terrain, sky, then blended shadows, walkers, insects and additive
     * smoke. Shared uniforms are set once per shader; per object only the lightmap texture and
     * channel change.
     */
    protected void drawSceneObjects(long sysTime) {
        // Builds the culling matrix before any draw helper overwrites mMVPMatrix.
        prepareCullingMatrix();

        // Keyframe positions for this frame are set once here and shared by every character drawn
        // with the same container.
        animArcher.animate(clamp(animationTimer, 0, 1));
        animWarrior.animate(clamp(animationTimer, 0, 1));
        animWoman.animate(clamp(animationTimer, 0, 1));
        animButterfly.animate(clamp(timerButterflyAnimation.getTimer(), 0, 1));

        // Unit 2 holds the gradient and unit 0 the diffuse atlas for the whole house pass; unit 1
        // and the channel are set per object.
        shaderLMHDR.use();
        setTexture2D(2, lmGradient, shaderLMHDR.getGradientMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        GLES20.glUniform1f(shaderLMHDR.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDR.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDR.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);
        setTexture2D(0, diffuseID, shaderLMHDR.getDiffuseMap());
        // Culled houses are skipped; the rest are drawn with zero offset and rotation and unit
        // scale, since their geometry is already in scene space.
        for (int i = 0; i < NUM_HOUSES; i++) {
            if (!isModelCulled(housesParams[i].getModel())) {

                setTexture2D(1, housesParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
                GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), housesParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, housesParams[i].getModel(), 0,0,0,0,0,0,1,1,1);
            }
        }

        // The rotating model always uses lm2048 channel 0, so the channel uniform is reset after
        // the per-house values.
        setTexture2D(1, lm2048, shaderLMHDR.getLightMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRotating, 1140.105f,  8247.427f, 196.836f,
                smokeRotationTimer * 360, 0,0, 1,1,1);


        // Only the diffuse map changes for roofs; the gradient and HDR uniforms set for the houses
        // stay in effect.
        setTexture2D(0, diffuseRoofID, shaderLMHDR.getDiffuseMap());

        for (int i = 0; i < NUM_HOUSES; i++) {
            if (!isModelCulled(roofsParams[i].getModel())) {

                setTexture2D(1, roofsParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
                GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), roofsParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, roofsParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
            }
        }

        // Hook for subclasses, called with shaderLMHDR still in use, the roof texture on unit 0
        // and the last roof's lightmap and channel bound.
        drawAdditionalLMHDRObjects();


        // Back faces stay visible for the tree and alpha passes until culling is turned back on
        // before the terrain.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        shaderLMHDRAlphaAnimated.use();
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlphaAnimated.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);
        // Wind phase in radians, e.g. windTimer 0.25 gives π / 2.
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getWavePhase(), windTimer * (float) (2 * Math.PI));
        // 3 x 3 matrix uploaded column by column (transpose false), matching the column layout of
        // animMatrixTree.
        GLES20.glUniformMatrix3fv(shaderLMHDRAlphaAnimated.getAnimMatrix(), 1, false, animMatrixTree, 0);

        setTexture2D(0, diffuseID, shaderLMHDRAlphaAnimated.getDiffuseMap());
        // All trees use lm2048, so the lightmap is bound once and only the channel is set per
        // tree.
        setTexture2D(1, lm2048, shaderLMHDRAlphaAnimated.getLightMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlphaAnimated.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlphaAnimated.getAlphaMap());
        for (int i = 0; i < NUM_TREES; i++) {
            if (!isModelCulled(treesParams[i].getModel())) {

                GLES20.glUniform1i(shaderLMHDRAlphaAnimated.getLightmapChannel(), treesParams[i].getLightmapChannel());
                drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(shaderLMHDRAlphaAnimated, treesParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
            }
        }


        // Alpha objects bind their own lightmap, since object 0 uses lm2048 and the others lm1024.
        shaderLMHDRAlpha.use();
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlpha.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);

        setTexture2D(0, diffuseID, shaderLMHDRAlpha.getDiffuseMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlpha.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlpha.getAlphaMap());
        for (int i = 0; i < NUM_ALPHA; i++) {
            if (!isModelCulled(alphaParams[i].getModel())) {
                setTexture2D(1, alphaParams[i].getLightmapTexture(), shaderLMHDRAlpha.getLightMap());
                GLES20.glUniform1i(shaderLMHDRAlpha.getLightmapChannel(), alphaParams[i].getLightmapChannel());
                drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlpha, alphaParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
            }
        }

        // Hook called with shaderLMHDRAlpha in use and face culling still off.
        drawAdditionalLMHDRAlphaObjects();

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);


        // Terrain uses units 0 to 3 (ground, grass, gradient, lm2048) and lightmap channel 2.
        shaderLMHDRTerrain.use();
        setTexture2D(0, diffuseGround, shaderLMHDRTerrain.getDiffuseMap());
        setTexture2D(1, diffuseGrass, shaderLMHDRTerrain.getDiffuseMap2());
        setTexture2D(2, lmGradient, shaderLMHDRTerrain.getGradientMap());
        setTexture2D(3, lm2048, shaderLMHDRTerrain.getLightMap());
        GLES20.glUniform1i(shaderLMHDRTerrain.getLightmapChannel(), 2);
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRTerrain.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);
        drawLMHDRTerrainVBOTranslatedRotatedScaled(shaderLMHDRTerrain, fmTerrainBlended, 0, 0, 0, 0, 0, 0, 1, 1, 1);


        // Sky centred on the eye with scale 1.3 and a third rotation argument of -250; drawn after
        // the opaque geometry with depth testing on.
        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, pointEye.x, pointEye.y, pointEye.z, 0, 0, -250, 1.3f, 1.3f, 1.3f);


        // Hook called with shaderDiffuse in use and the sky buffers bound.
        drawAdditionalDiffuseObjects(sysTime);

		// Shadows use multiplicative blending (GL_ZERO, GL_SRC_COLOR): the framebuffer colour is
		// multiplied by the shadow texel, so white texels leave the ground as it is. Depth writes
		// are off so shadows never hide later draws, and the polygon offset pulls the quads toward
		// the camera in depth so they are not hidden by the terrain.
		if (bCharacters) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
			GLES20.glDepthMask(false);
			GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
			GLES20.glPolygonOffset(-18, -5000);

			shaderDiffuse.use();
			setTexture2D(0, fmQuad.getDiffuseID(), shaderDiffuse.getSTexture());
			// Each shadow matches one drawHuman call below with the same spline and timer offset:
			// six at scale 0.26 for the men and four at 0.22 for the women. Changing a walker
			// requires changing its shadow too.
			drawHumanShadow(Cameras.getSplineWalking1(), splineTimer1, 0.26f);
			drawHumanShadow(Cameras.getSplineWalking1(), splineTimer1 + 0.33f, 0.26f);

			drawHumanShadow(Cameras.getSplineWalking2(), splineTimer2, 0.26f);

			drawHumanShadow(Cameras.getSplineWalking3(), splineTimer3, 0.26f);
			drawHumanShadow(Cameras.getSplineWalking3(), splineTimer3 + 0.33f, 0.26f);
			drawHumanShadow(Cameras.getSplineWalking4(), splineTimer4, 0.26f);
			drawHumanShadow(Cameras.getSplineWalking2(), splineTimer2 + 0.5f, 0.22f);
			drawHumanShadow(Cameras.getSplineWalking4(), splineTimer4 + 0.5f, 0.22f);
			drawHumanShadow(Cameras.getSplineWalking1(), splineTimer1 + 0.67f, 0.22f);
			drawHumanShadow(Cameras.getSplineWalking3(), splineTimer3 + 0.67f, 0.22f);
			// Restores the opaque state before the characters are drawn.
			GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDepthMask(true);

			// Characters are tinted by the scene's character colour.
			shaderDiffuseColored.use();
            GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);
			// Characters are drawn from client-side buffers, so the model buffers bound by the
			// shadow pass must be unbound first.
			unbindBuffers();
			// Offsets of 0.33, 0.5 and 0.67 spread several walkers along one spline; drawHuman
			// wraps the sum, e.g. 0.8 + 0.33 = 1.13 becomes 0.13.
			drawHuman(animArcher, diffuseArcher1, Cameras.getSplineWalking1(), splineTimer1, SCALE_MAN);

			drawHuman(animWarrior, diffuseWarrior1, Cameras.getSplineWalking1(), splineTimer1 + 0.33f, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher2, Cameras.getSplineWalking2(), splineTimer2, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher3, Cameras.getSplineWalking3(), splineTimer3, SCALE_MAN);
			drawHuman(animWarrior, diffuseWarrior2, Cameras.getSplineWalking3(), splineTimer3 + 0.33f, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher4, Cameras.getSplineWalking4(), splineTimer4, SCALE_MAN);

			drawHuman(animWoman, diffuseWoman1, Cameras.getSplineWalking2(), splineTimer2 + 0.5f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman2, Cameras.getSplineWalking4(), splineTimer4 + 0.5f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman3, Cameras.getSplineWalking1(), splineTimer1 + 0.67f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman4, Cameras.getSplineWalking3(), splineTimer3 + 0.67f, SCALE_WOMAN);
			drawAdditionalDiffuseColoredObjects(sysTime);
		}
		// Drawn whether or not characters are enabled.
		drawSeasonalDecos();


        // Smoke is added to the framebuffer (GL_ONE, GL_ONE) with depth writes off and depth
        // testing still on, so geometry in front hides it and smoke layers do not hide each other.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        shaderSmoke.use();
        setTexture2D(0, smokeTexID, shaderSmoke.getBaseMap());
        GLES20.glUniform1f(shaderSmoke.getScale(), 0.7f);
        // fTime runs from 0 to 100 over each 10 s smoke loop.
        GLES20.glUniform1f(shaderSmoke.getfTime(), smokeRotationTimer * 100);
        GLES20.glUniform1f(shaderSmoke.getParticlesHeight(), 100f);
        GLES20.glUniform1f(shaderSmoke.getFadeDist(), 45.0f);
        GLES20.glUniform1f(shaderSmoke.getStep0(), 8);
        GLES20.glUniform1f(shaderSmoke.getStep1(), 9);
        GLES20.glUniform4f(shaderSmoke.getCamPos(), pointEye.x, pointEye.y, pointEye.z, 1);
        GLES20.glUniform4f(shaderSmoke.getColor(), getScene().getColorSmoke().r, getScene().getColorSmoke().g, getScene().getColorSmoke().b, 1);
        // Both smoke models use the same uniforms and differ only in their z offset.
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke, fmSmoke1, 0, 0, 243.6f, 0, 0, 0, 1, 1, 1);
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke, fmSmoke2, 0, 0, 214.2f, 0, 0, 0, 1, 1, 1);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);


    }


    /**
     * Sets up scene objects, optionally with depth of field shaders
     * @param sysTime current time in ms
     * @param useDOF whether to use the depth of field shaders
     */
    protected void drawSceneObjectsWithDOF(long sysTime, boolean useDOF) {


        // Same pass order as drawSceneObjects without the shadow quads and without the
        // drawAdditional hooks; with useDOF the house, tree and terrain passes use the DOF shader
        // variants.
        prepareCullingMatrix();

        animArcher.animate(clamp(animationTimer, 0, 1));
        animWarrior.animate(clamp(animationTimer, 0, 1));
        animWoman.animate(clamp(animationTimer, 0, 1));
        animButterfly.animate(clamp(timerButterflyAnimation.getTimer(), 0, 1));

		// The DOF variants are assigned to the base shader types, and each is cast to IDOFShader
		// only when useDOF is true.
		LMHDRShader shaderLMHDRCur = useDOF ? shaderLMHDRDOF : shaderLMHDR;
		LMHDRTerrainShader shaderLMHDRTerrainCur = useDOF ? shaderLMHDRTerrainDOF : shaderLMHDRTerrain;
		LMHDRAlphaAnimatedShader shaderLMHDRAlphaAnimatedCur = useDOF ? shaderLMHDRAlphaAnimatedDOF : shaderLMHDRAlphaAnimated;



		shaderLMHDRCur.use();
        setTexture2D(2, lmGradient, shaderLMHDRCur.getGradientMap());
        GLES20.glUniform1i(shaderLMHDRCur.getLightmapChannel(), 0);
        GLES20.glUniform1f(shaderLMHDRCur.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRCur.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRCur.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);

        // DOF uniforms go to the program in use, so this follows use().
        if (useDOF) prepareDOFShader((IDOFShader) shaderLMHDRCur);
        setTexture2D(0, diffuseID, shaderLMHDRCur.getDiffuseMap());
        for (int i = 0; i < NUM_HOUSES; i++) {
            if (!isModelCulled(housesParams[i].getModel())) {

                setTexture2D(1, housesParams[i].getLightmapTexture(), shaderLMHDRCur.getLightMap());
                GLES20.glUniform1i(shaderLMHDRCur.getLightmapChannel(), housesParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDRCur, housesParams[i].getModel(), 0,0,0,0,0,0,1,1,1);
            }
        }

        setTexture2D(1, lm2048, shaderLMHDRCur.getLightMap());
        GLES20.glUniform1i(shaderLMHDRCur.getLightmapChannel(), 0);
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDRCur, fmRotating, 1140.105f,  8247.427f, 196.836f,
                smokeRotationTimer * 360, 0,0, 1,1,1);


        setTexture2D(0, diffuseRoofID, shaderLMHDRCur.getDiffuseMap());

        for (int i = 0; i < NUM_HOUSES; i++) {
            if (!isModelCulled(roofsParams[i].getModel())) {

                setTexture2D(1, roofsParams[i].getLightmapTexture(), shaderLMHDRCur.getLightMap());
                GLES20.glUniform1i(shaderLMHDRCur.getLightmapChannel(), roofsParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDRCur, roofsParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
            }
        }



        GLES20.glDisable(GLES20.GL_CULL_FACE);

        shaderLMHDRAlphaAnimatedCur.use();
		// Called again here because this pass runs a different program.
		if (useDOF) prepareDOFShader((IDOFShader) shaderLMHDRAlphaAnimatedCur);
        GLES20.glUniform1f(shaderLMHDRAlphaAnimatedCur.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlphaAnimatedCur.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlphaAnimatedCur.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);
        GLES20.glUniform1f(shaderLMHDRAlphaAnimatedCur.getWavePhase(), windTimer * (float) (2 * Math.PI));
        GLES20.glUniformMatrix3fv(shaderLMHDRAlphaAnimatedCur.getAnimMatrix(), 1, false, animMatrixTree, 0);

        setTexture2D(0, diffuseID, shaderLMHDRAlphaAnimatedCur.getDiffuseMap());
        setTexture2D(1, lm2048, shaderLMHDRAlphaAnimatedCur.getLightMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlphaAnimatedCur.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlphaAnimatedCur.getAlphaMap());
        for (int i = 0; i < NUM_TREES; i++) {
            if (!isModelCulled(treesParams[i].getModel())) {

                GLES20.glUniform1i(shaderLMHDRAlphaAnimatedCur.getLightmapChannel(), treesParams[i].getLightmapChannel());
                drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(shaderLMHDRAlphaAnimatedCur, treesParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
            }
        }

		// The alpha-object pass uses the non-DOF shader in both modes.
		shaderLMHDRAlpha.use();
		GLES20.glUniform1f(shaderLMHDRAlpha.getHdrDistance(), getScene().getHdrDistance());
		GLES20.glUniform1f(shaderLMHDRAlpha.getHdrStartDistance(), getScene().getHdrStartDistance());
		GLES20.glUniform4f(shaderLMHDRAlpha.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);

		setTexture2D(0, diffuseID, shaderLMHDRAlpha.getDiffuseMap());
		setTexture2D(2, lmGradient, shaderLMHDRAlpha.getGradientMap());
		setTexture2D(3, alphaVegetationID, shaderLMHDRAlpha.getAlphaMap());
		for (int i = 0; i < NUM_ALPHA; i++) {
			if (!isModelCulled(alphaParams[i].getModel())) {
				setTexture2D(1, alphaParams[i].getLightmapTexture(), shaderLMHDRAlpha.getLightMap());
				GLES20.glUniform1i(shaderLMHDRAlpha.getLightmapChannel(), alphaParams[i].getLightmapChannel());
				drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlpha, alphaParams[i].getModel(), 0, 0, 0, 0, 0, 0, 1, 1, 1);
			}
		}

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);


		shaderLMHDRTerrainCur.use();
        setTexture2D(0, diffuseGround, shaderLMHDRTerrainCur.getDiffuseMap());
        setTexture2D(1, diffuseGrass, shaderLMHDRTerrainCur.getDiffuseMap2());
        setTexture2D(2, lmGradient, shaderLMHDRTerrainCur.getGradientMap());
        setTexture2D(3, lm2048, shaderLMHDRTerrainCur.getLightMap());
        GLES20.glUniform1i(shaderLMHDRTerrainCur.getLightmapChannel(), 2);
		GLES20.glUniform1f(shaderLMHDRTerrainCur.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRTerrainCur.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRTerrainCur.getHdrAmbient(), getScene().getColorHDR().r, getScene().getColorHDR().g, getScene().getColorHDR().b, 1.0f);
        // Called after the terrain program's use(), just before the draw.
        if (useDOF) prepareDOFShader((IDOFShader) shaderLMHDRTerrainCur);
        drawLMHDRTerrainVBOTranslatedRotatedScaled(shaderLMHDRTerrainCur, fmTerrainBlended, 0, 0, 0, 0, 0, 0, 1, 1, 1);


        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, pointEye.x, pointEye.y, pointEye.z, 0, 0, -250, 1.3f, 1.3f, 1.3f);


		// Walkers are drawn without their shadow quads in this variant, and
		// drawAdditionalDiffuseColoredObjects is not called.
		if (bCharacters) {
			shaderDiffuseColored.use();
            GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);
			unbindBuffers();
			drawHuman(animArcher, diffuseArcher1, Cameras.getSplineWalking1(), splineTimer1, SCALE_MAN);

			drawHuman(animWarrior, diffuseWarrior1, Cameras.getSplineWalking1(), splineTimer1 + 0.33f, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher2, Cameras.getSplineWalking2(), splineTimer2, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher3, Cameras.getSplineWalking3(), splineTimer3, SCALE_MAN);
			drawHuman(animWarrior, diffuseWarrior2, Cameras.getSplineWalking3(), splineTimer3 + 0.33f, SCALE_MAN);

			drawHuman(animArcher, diffuseArcher4, Cameras.getSplineWalking4(), splineTimer4, SCALE_MAN);

			drawHuman(animWoman, diffuseWoman1, Cameras.getSplineWalking2(), splineTimer2 + 0.5f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman2, Cameras.getSplineWalking4(), splineTimer4 + 0.5f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman3, Cameras.getSplineWalking1(), splineTimer1 + 0.67f, SCALE_WOMAN);
			drawHuman(animWoman, diffuseWoman4, Cameras.getSplineWalking3(), splineTimer3 + 0.67f, SCALE_WOMAN);

		}


        drawSeasonalDecos();


        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        shaderSmoke.use();
        setTexture2D(0, smokeTexID, shaderSmoke.getBaseMap());
        GLES20.glUniform1f(shaderSmoke.getScale(), 0.7f);
        GLES20.glUniform1f(shaderSmoke.getfTime(), smokeRotationTimer * 100);
        GLES20.glUniform1f(shaderSmoke.getParticlesHeight(), 100f);
        GLES20.glUniform1f(shaderSmoke.getFadeDist(), 45.0f);
        GLES20.glUniform1f(shaderSmoke.getStep0(), 8);
        GLES20.glUniform1f(shaderSmoke.getStep1(), 9);
        GLES20.glUniform4f(shaderSmoke.getCamPos(), pointEye.x, pointEye.y, pointEye.z, 1);
        GLES20.glUniform4f(shaderSmoke.getColor(), getScene().getColorSmoke().r, getScene().getColorSmoke().g, getScene().getColorSmoke().b, 1);
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke, fmSmoke1, 0, 0, 243.6f, 0, 0, 0, 1, 1, 1);
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke, fmSmoke2, 0, 0, 214.2f, 0, 0, 0, 1, 1, 1);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);


    }

	/**
	 * Sets the DOF uniforms on the program in use: viewport size, focus 1.0, range 18, and lm1024
	 * as the blur sampler on texture unit 4, which the other passes leave free since they use
	 * units 0 to 3.
	 */
	private void prepareDOFShader(IDOFShader shader) {
		GLES20.glUniform2f(shader.getfViewportDimensions(),
                screenWidth, screenHeight);
		GLES20.glUniform1f(shader.getFocus(), 1.0f);
		GLES20.glUniform1f(shader.getRange(), 18f);
		setTexture2D(4, lm1024, shader.getBlur());

	}

	private void drawBloomObjects(long sysTime) {
	}

	/**
	 * Hook called only from drawSceneObjects when characters are enabled, right after the walkers,
	 * with shaderDiffuseColored in use and model buffers unbound.
	 */
	protected void drawAdditionalDiffuseColoredObjects(long sysTime) {
	}

	/**
	 * Places the shadow quad at the walker's spline point raised by 1.75 in z and scales it only
	 * in x and y; the timer is wrapped with % 1 as in drawHuman.
	 */
	private void drawHumanShadow(Spline3D spline, float timer, float scale) {
        Point3D p = spline.getCurrentPoint(timer % 1);
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmQuad, p.x, p.y, p.z+1.75f, 0, 0, 0, scale, scale, 1);
    }

	/**
	 * Overridable; the base draws only the insects.
	 */
	protected void drawSeasonalDecos() {
        drawInsects();
    }

    /**
     * The scene index alone picks the effect: scene 3 gets butterflies, scene 0 fireflies, other
     * scenes neither.
     */
    protected void drawInsects() {
        if (bInsects) {
            if (currentScene == 3) {
                // Butterflies

                GLES20.glDisable(GLES20.GL_CULL_FACE);
                shaderExternalAT.use();

                // Phase of the circling motion; sin and cos of the same angle give each butterfly
                // a circular offset of radius 20.
                float sY = (float) Math.sin(timerButterflyJump.getTimer() * Math.PI * 2);
                float cY = (float) Math.cos(timerButterflyJump.getTimer() * Math.PI * 2);


                // Butterflies are drawn from client-side buffers, so any bound model buffers must
                // be released first.
                unbindBuffers();

                // Two butterflies per spline, half a flight loop apart, with swapped sin and cos
                // offsets: at jump timer 0.25 (sin 1, cos 0) the first is offset by (20, 0, 20)
                // and the second by (0, 20, 0).
                for (int i = 0; i < Insects.getButterflySplines().length; i++) {
                    int butterflyTex = this.butterflyTex[i % this.butterflyTex.length];
                    int butterflyAlphaTex = this.butterflyAlphaTex[i % this.butterflyAlphaTex.length];
                    drawButterfly(animButterfly, butterflyTex, butterflyAlphaTex, Insects.getButterflySplines()[i], timerButterflyFlight.getTimer(), BUTTERFLY_FLIGHT_HEIGHT * sY, BUTTERFLY_FLIGHT_WIDTH * cY, BUTTERFLY_FLIGHT_HEIGHT * sY);
                    drawButterfly(animButterfly, butterflyTex, butterflyAlphaTex, Insects.getButterflySplines()[i], (timerButterflyFlight.getTimer() + 0.5f) % 1, BUTTERFLY_FLIGHT_WIDTH * cY, BUTTERFLY_FLIGHT_HEIGHT * sY, BUTTERFLY_FLIGHT_WIDTH * cY);
                }

                // Restores back-face culling for later draws.
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                GLES20.glCullFace(GLES20.GL_BACK);
            }
            if (currentScene == 0) {
                // Fireflies

                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                GLES20.glDepthMask(false);

                shaderPointSpriteScaledColored.use();
                setTexture2D(0, fireflyTexture, shaderPointSpriteScaledColored.getTex0());
                GLES20.glUniform1f(shaderPointSpriteScaledColored.getuThickness(), fireflySpriteSize);
                GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), 0.58203125f, 0.44921875f, 0.1640625f, 1);

                // Even-indexed centres spin one way and odd ones the other, using the same firefly
                // model and scale.
                float angleX = timerFireflyRotation.getTimer() * 360;
                float revAngleX = -timerFireflyRotation.getTimer() * 360;
                for (int i = 0; i < Insects.getFireflyCenters().length; i++) {
                    if (i % 2 == 0) {
                        drawFirefliesPointsVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmFireflies1, Insects.getFireflyCenters()[i].x, Insects.getFireflyCenters()[i].y, Insects.getFireflyCenters()[i].z, angleX, revAngleX, angleX, FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    } else {
                        drawFirefliesPointsVBOTranslatedRotatedScaled(shaderPointSpriteScaledColored, fmFireflies1, Insects.getFireflyCenters()[i].x, Insects.getFireflyCenters()[i].y, Insects.getFireflyCenters()[i].z, revAngleX, angleX, revAngleX, FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }
                }

                // Restores opaque state for the smoke pass that follows.
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glDepthMask(true);
            }
        }
    }

	/**
	 * Draws an animated character walking along the spline
	 */
	private void drawHuman(AnimationContainer anim, int tex, Spline3D spline, float timer, float scale) {

		// Wraps the offset timer into [0, 1) before sampling the spline, and turns the character
		// by the spline's z rotation minus 90.
		float timerC = timer % 1;
		Point3D p = spline.getCurrentPoint(timerC);
		Point3D r = spline.getRotation(timerC);
		setTexture2D(0, tex, shaderDiffuseColored.getSTexture());
		drawDiffuseAnimatedTranslatedRotatedScaled(shaderDiffuseColored, anim, p.x, p.y, p.z, 0, 0, r.z - 90, scale, scale, scale);
	}

    /**
     * Same as drawHuman but with separate diffuse and alpha textures on units 0 and 1, the spline
     * rotation plus 90, and the caller's offset added to the spline point.
     */
    private void drawButterfly(AnimationContainer anim, int tex, int texAlpha, Spline3D spline, float timer, float xOffset, float yOffset, float zOffset) {
        float timerC = timer % 1;
        Point3D p = spline.getCurrentPoint(timerC);
        Point3D r = spline.getRotation(timerC);
        setTexture2D(0, tex, shaderExternalAT.getsTexture());
        setTexture2D(1, texAlpha, shaderExternalAT.getsAlpha());
        drawEATAnimatedTranslatedRotatedScaled(shaderExternalAT, anim, p.x + xOffset, p.y + yOffset, p.z + zOffset, 0, 0, r.z + 90, BUTTERFLY_SCALE, BUTTERFLY_SCALE, BUTTERFLY_SCALE);
    }

    /**
     * Draws the quad from the client-side buffer: the buffer position is moved to float 0 for
     * positions and to float 3 for texture coordinates, both with a 20-byte stride. It needs the
     * array buffer unbound and mTriangleVerticesVignette, which stays null until initBloom runs.
     */
    protected void drawVignette(IDiffuseShader shader) {
        // Draw it
        /* Pass in the position information */
        mTriangleVerticesVignette.position(0);
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false,
                5 * 4, mTriangleVerticesVignette);

        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false,
                5 * 4, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Blurs the bloom texture by ping-ponging between the two bloom framebuffers
     */
    private void blurBloomHQ(float bloomFactor, int passes, float offsetScale) {
        // Ping-pongs between the two 256-pixel targets: horizontal, then vertical, then a
        // half-texel diagonal pass with bloomFactor, followed by passes vertical/horizontal pairs
        // at bloomFactor 1 with the texel offset times offsetScale. The result ends in
        // mBloomVertTextureID, e.g. with offsetScale 2 the loop steps 2 / 256 ≈ 0.0078.
        shaderFastBlur.use();
        GLES20.glUniform1i(shaderFastBlur.getsTexture(), 0);
        GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), bloomFactor);

        // framebufferVertHandle has mBloomVertTextureID attached, so this pass samples
        // mBloomTextureID and writes into the other texture; a target is never read and written in
        // the same pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0);
        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        drawBloom();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset);
        setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
        drawBloom();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset / 2);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset / 2);
        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        drawBloom();

        // bloomFactor applies only to the first three passes; the loop passes only spread the
        // result.
        GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), 1.0f);
        for (int i = 0; i < passes; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
            GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset * offsetScale);
            setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
            drawBloom();

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
            GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset * offsetScale);
            GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0);
            setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
            drawBloom();
        }
    }

    /**
     * Same full-screen quad as drawVignette, bound to the blur shader's attributes and drawn with
     * the orthographic matrix.
     */
    private void drawBloom() {
        mTriangleVerticesVignette.position(0);
        GLES20.glVertexAttribPointer(shaderFastBlur.getA_position(), 3, GLES20.GL_FLOAT, false,
                5 * 4, mTriangleVerticesVignette);

        mTriangleVerticesVignette.position(3);
        GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_position());
        GLES20.glVertexAttribPointer(shaderFastBlur.getA_texCoord(), 2, GLES20.GL_FLOAT, false,
                5 * 4, mTriangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_texCoord());

        GLES20.glUniformMatrix4fv(shaderFastBlur.getuMVPMatrix(), 1, false, mOrthoMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }

	/**
	 * One texel of the bloom targets, 1 / 256 ≈ 0.0039, set by initBloom.
	 */
	private float m_fTexelOffset;

	private int mBloomFBWidth;

	private int mBloomFBHeight;

	private int mBloomTextureID;

	private int mBloomVertTextureID;

	private int framebufferHandle;

	private int depthbufferHandle;

	/**
	 * Direct, native-order buffer filled by initBloom; draws move its position to 0 and 3, so each
	 * draw sets the position it needs before reading.
	 */
	private FloatBuffer mTriangleVerticesVignette;

	private int framebufferVertHandle;

	private int depthbufferVertHandle;

    /**
     * Five entries each, indexed by i % 5 in drawInsects.
     */
    private int[] butterflyTex;
    private int[] butterflyAlphaTex;

	private VertexVignetteShader shaderVertexVignette;

	private FastBlurShader shaderFastBlur;

	protected DiffuseShader shaderDiffuse;
	protected DiffuseColoredShader shaderDiffuseColored;

    protected AlphaColoredShader shaderAlphaColored;

    private ColorShader shaderColor;

    private EdgeShader shaderEdge;

    private LMShader shaderLM;

    protected LMHDRShader shaderLMHDR;

    protected LMHDRAlphaShader shaderLMHDRAlpha;

    private LMHDRAlphaAnimatedShader shaderLMHDRAlphaAnimated;

    private FireflyShader shaderFirefly;

    private PointSpriteScaledColoredShader shaderPointSpriteScaledColored;


    protected LMHDRAlphaDOFShader shaderLMHDRAlphaDOF;

    private LMHDRAlphaAnimatedDOFShader shaderLMHDRAlphaAnimatedDOF;


    protected PointSpriteShader shaderPointSprite;


    protected LMHDRDOFShader shaderLMHDRDOF;

    private LMHDRInstancedTestShader shaderLMHDRInstanced;

    private LMHDRTerrainDOFShader shaderLMHDRTerrainDOF;


    private FilmDirtShader shaderFilmDirt;

	private LMHDRTerrainShader shaderLMHDRTerrain;

	private SmokeShader shaderSmoke;

	private TerrainShader shaderTerrain;

	private ExternalATShader shaderExternalAT;

	private AnimationContainer animButterfly;

	private float[] animMatrixTree = new float[]{
        1.25f, 0.0f, 0.0f, //col 1
        0.0f, 2.5f, 0.0f, // col 2
        -0.3375f, -1.5f, 1.0f
		}; //col 3

	/**
	 * Set from the surface size in onSurfaceChanged and passed as the firefly sprite uniform.
	 */
	protected float fireflySpriteSize;

    /**
     * Layout for 20-byte vertices: 3 position floats at byte 0 and 2 texture floats at byte 12.
     * The offsets refer to the buffer bound by bindBuffers, which must run first.
     */
    protected void setAttribsIDiffuseVT(IDiffuseShader shader) {

        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 20, 12);
    }

	/**
	 * Layout for 32-byte vertices: position at byte 0 and texture coordinates at byte 12; the last
	 * 12 bytes of each vertex are not bound here.
	 */
	protected void setAttribsIDiffuseVTN(IDiffuseShader shader) {

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 32, 12);


	}

	/**
	 * Computes the model-view matrix used for intersection checks
	 */
	protected void prepareMatricesForIntersectionCheck(float x,
			float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Model matrix steps: translate, scale, then rotate about x, y and z; the result stored in
		// mMVPMatrix is view times model without the projection.
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, x, y, z);

		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);

		rotateMatrix(mMMatrix, 0, alphaX, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, alphaY, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, alphaZ, 0, 0, 1);

		// Compute the final matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
	}

	/**
	 * Draws model
	 */
	protected void drawLMHDRVBOTranslatedRotatedScaled(LMHDRShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// 28-byte vertices: position at byte 0, TexCoord1 at byte 12, TexCoord0 at byte 20.
		// getNumIndeces() times three is passed as the index count, so it is treated as a triangle
		// count, and 16-bit indices can address at most 65536 vertices per model.
		bindBuffers(model);
        // Enable the "aVertexPosition" attribute
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 28, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES20.GL_FLOAT, false, 28, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 28, 20);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getMatViewProjection(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws three instances of model
	 */
	protected void drawLMHDRVBOInstancedTranslatedRotatedScaled(LMHDRInstancedTestShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Needs an OpenGL ES 3.0 context. All three instances get the same matViewProjection, so
		// any difference between them has to come from the shader.
		bindBuffers(model);
        // Enable the "aVertexPosition" attribute
        GLES30.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES30.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES30.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES30.GL_FLOAT, false, 28, 0);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES30.GL_FLOAT, false, 28, 12);
        GLES30.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES30.GL_FLOAT, false, 28, 20);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES30.glUniformMatrix4fv(shader.getMatViewProjection(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES30.glDrawElementsInstanced(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0, 3);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws model
	 */
	protected void drawLMHDRTerrainVBOTranslatedRotatedScaled(LMHDRTerrainShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// 32-byte terrain vertices: position at 0, TexCoord1 at 12, TexCoord0 at 20 and one extra
		// float R at byte 28.
		bindBuffers(model);
        // Enable the "aVertexPosition" attribute
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_R());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 4 * 8, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES20.GL_FLOAT, false, 4 * 8, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 4 * 8, 20);
        GLES20.glVertexAttribPointer(shader.getRm_R(), 1,
                GLES20.GL_FLOAT, false, 4 * 8, 28);
        checkGlError("glDrawElements 2");

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getMatViewProjection(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws model
	 */
	protected void drawLMHDRAlphaVBOTranslatedRotatedScaled(LMHDRAlphaShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Same 28-byte layout as drawLMHDRVBOTranslatedRotatedScaled.
		bindBuffers(model);
        // Enable the "aVertexPosition" attribute
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 28, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES20.GL_FLOAT, false, 28, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 28, 20);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getMatViewProjection(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws model
	 */
	protected void drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(LMHDRAlphaAnimatedShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Same 28-byte layout; the wave and animation uniforms must already be set on the program
		// in use.
		bindBuffers(model);
        // Enable the "aVertexPosition" attribute
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

        // Because we're using interleaved data, we want to tell GLES 20 where
        // to find the various kinds of information that we need.
        // We can tell GLES20 to only look at specific elements within each interleaved
        // element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
                GLES20.GL_FLOAT, false, 28, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
                GLES20.GL_FLOAT, false, 28, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
                GLES20.GL_FLOAT, false, 28, 20);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getMatViewProjection(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws model
	 */
	protected void drawAlphaColoredVBOTranslatedRotatedScaled(AlphaColoredShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Uses the 20-byte position and texture layout.
		bindBuffers(model);

		setAttribsIDiffuseVT(shader);
		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	protected int fireflyTexture;

	/**
	 * Presets for dirt
	 */
	private int[] dirtTextures;

	/**
	 * 28-byte layout with TexCoord0 at byte 12 and TexCoord1 at byte 20, the reverse of the order
	 * used by the lightmapped draw helpers.
	 */
	private void setAttribsILM_VTL(IDiffuseScaledLMShader shader) {
		// Enable vertex data
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 28, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
				GLES20.GL_FLOAT, false, 28, 12);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2,
				GLES20.GL_FLOAT, false, 28, 20);

	}

	/**
	 * Draws model
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled(IDiffuseShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// 20-byte layout; the sky, shadow quad and other simple meshes go through here.
		bindBuffers(model);

		setAttribsIDiffuseVT(shader);
		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws model
	 */
	protected void drawDiffuseAnimatedTranslatedRotatedScaled(IDiffuseShader shader, AnimationContainer anim,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {

		// Reads client-side data, so the array buffer must be unbound. Each vertex is 5 floats and
		// the vertex count is capacity / 5, e.g. 3000 floats give 600 vertices or 200 triangles.
		// The matrix is built here as projection times view times model instead of through
		// calculateMVPMatrix.
		anim.getBuffer().position(0);
		// This will be used to position our different kinds of data within
		// each vertex
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false,
				5 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		anim.getBuffer().position(3);

		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
				GLES20.GL_FLOAT, false,
				5 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());


		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, x, y, z);
		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);

		rotateMatrix(mMMatrix, 0, alphaX, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, alphaY, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, alphaZ, 0, 0, 1);
		// Compute the final matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity() / 5);
		checkGlError("glDrawArrays");
	}

	/**
	 * Draws model
	 */
	protected void drawEATAnimatedTranslatedRotatedScaled(ExternalATShader shader, AnimationContainer anim,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {

		// Same client-side layout and matrix steps as the diffuse animated draw, using the
		// ExternalATShader attribute and matrix names.
		anim.getBuffer().position(0);
		// This will be used to position our different kinds of data within
		// each vertex
		GLES20.glVertexAttribPointer(shader.getaPosition(), 3,
				GLES20.GL_FLOAT, false,
				5 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shader.getaPosition());
		anim.getBuffer().position(3);

		GLES20.glVertexAttribPointer(shader.getaTextureCoord(), 2,
				GLES20.GL_FLOAT, false,
				5 * 4, anim.getBuffer());
		GLES20.glEnableVertexAttribArray(shader.getaTextureCoord());


		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.translateM(mMMatrix, 0, x, y, z);
		Matrix.scaleM(mMMatrix, 0, scaleX, scaleY, scaleZ);

		rotateMatrix(mMMatrix, 0, alphaX, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, alphaY, 0, 1, 0);
		rotateMatrix(mMMatrix, 0, alphaZ, 0, 0, 1);
		// Compute the final matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv(shader.getuMVPMatrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity() / 5);
		checkGlError("glDrawArrays");
	}

	/**
	 * Draws model
	 */
	protected void drawSmokeVBOTranslatedRotatedScaled(SmokeShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// 20-byte layout; the smoke uniforms must be set on the program in use before the call.
		bindBuffers(model);

		// Enable the "aVertexPosition" attribute
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
				GLES20.GL_FLOAT, false, 20, 12);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws fireflies model translated only; rotation and scale are ignored
	 */
	protected void drawFirefliesVBOTranslatedRotatedScaled(FireflyShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Uploads view times translation as matView and the projection as a separate matProjection
		// instead of one combined matrix.
		bindBuffers(model);

		// Enable the "aVertexPosition" attribute
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2,
				GLES20.GL_FLOAT, false, 20, 12);

		// Set the ModelView matrix in the shader.
		Matrix.setIdentityM(mMVPMatrix,0);
		Matrix.setIdentityM(mMMatrix,0);

		Matrix.translateM(mMMatrix, 0, x, y, z);

		// Compute the final matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);

		GLES20.glUniformMatrix4fv(shader.getMatView(), 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shader.getMatProjection(), 1, false, mProjMatrix, 0);


		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Binds only the position; each index becomes one point sprite, with getNumIndeces() times
	 * three as the count.
	 */
	protected void drawFirefliesPointsVBOTranslatedRotatedScaled(PointSpriteShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		bindBuffers(model);

		// Enable the "aVertexPosition" attribute
		GLES20.glEnableVertexAttribArray(shader.getaPosition());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
		GLES20.glVertexAttribPointer(shader.getaPosition(), 3,
				GLES20.GL_FLOAT, false, 20, 0);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);
		GLES20.glUniformMatrix4fv(shader.getuMvp(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_POINTS, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}


	/**
	 * Draws model
	 */
	protected void drawTerrainVBOTranslatedRotatedScaled(TerrainShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Binds only the position from 20-byte vertices.
		bindBuffers(model);
		// Enable the "aVertexPosition" attribute
		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());

		// Because we're using interleaved data, we want to tell GLES 20 where
		// to find the various kinds of information that we need.
		// We can tell GLES20 to only look at specific elements within each interleaved
		// element by calling the vertexAttribPointer multiple times on the same vertexAttribArray
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 20, 0);

		// Set the ModelViewProjection matrix in the shader.
		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws model with 32-byte vertex stride
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled2(IDiffuseShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX, float scaleY, float scaleZ) {

		// Uses the 32-byte layout from setAttribsIDiffuseVTN.
		bindBuffers(model);
		setAttribsIDiffuseVTN(shader);
		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);

		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Uses the DummyShader handles directly and draws with zero rotation and no translation, so
	 * the matrix is projection times view.
	 */
	protected void drawGenericObjectVBO(DummyShader shader, FullModel model) {
		bindBuffers(model);

		GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
		GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
		GLES20.glVertexAttribPointer(shader.maPositionHandle, 3,
				GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shader.maTextureHandle, 2,
				GLES20.GL_FLOAT, false, 20, 12);

		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		// Compute the final matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	protected void drawColoredVBOTranslatedRotatedScaled(ColorShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		// Binds only the position from 20-byte vertices.
		bindBuffers(model);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 20, 0);

		calculateMVPMatrix(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws model using the model-view matrix from {@link #prepareMatricesForIntersectionCheck}
	 */
	protected void drawColoredVBOTranslatedRotatedScaled2(ColorShader shader, FullModel model,
			float x, float y, float z, float alphaX, float alphaY, float alphaZ, float scaleX,
			float scaleY, float scaleZ) {
		bindBuffers(model);

		GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
		GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3,
				GLES20.GL_FLOAT, false, 20, 0);

		// The uploaded matrix is view times model, without the projection.
		prepareMatricesForIntersectionCheck(x, y, z, alphaX, alphaY, alphaZ, scaleX, scaleY, scaleZ);
		GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);

		//Draw
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT,0);
		checkGlError("glDrawElements");
	}

	/**
	 * Eye, look-at and banking are sampled from three splines at the same timer, and banking is
	 * turned from radians to degrees (π / 2 gives 90). The base look-at faces +y with z up; pitch,
	 * banking and yaw are applied, then the eye is translated to the origin. Yaw is atan2(dx, dy),
	 * so a target due +x gives 90, and pitch is the negated elevation, so a target 100 up over 100
	 * horizontally gives -45.
	 */
	protected void positionCameraByPath(double timer) {
		pointEye = getCameraPath().getCameraSpline().getCurrentPoint(timer);
		Point3D lookat = getCameraPath().getLookatSpline().getCurrentPoint(timer);
		float banking = (float) getCameraPath().getBankingSpline().getCurrentPoint(timer) / (float) (2 * Math.PI) * 360f;

		// Only this camera mode updates the distance sort reference.
		distanceComparator.setX(pointEye.x);
		distanceComparator.setY(pointEye.y);

		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);

		float distanceXY = (float) Math.sqrt((lookat.x - pointEye.x) * (lookat.x - pointEye.x)
				+ (lookat.y - pointEye.y) * (lookat.y - pointEye.y));
		float yaw = (float) (Math.atan2(lookat.x - pointEye.x, lookat.y - pointEye.y) / Math.PI * 180.0);
		float pitch = (float) -(Math.atan2(lookat.z - pointEye.z, distanceXY) / Math.PI * 180.0);

		Matrix.rotateM(mVMatrix, 0, pitch, 1, 0, 0);
		Matrix.rotateM(mVMatrix, 0, banking, 0, 1, 0);
		Matrix.rotateM(mVMatrix, 0, yaw, 0, 0, 1);
		Matrix.translateM(mVMatrix, 0, -pointEye.x, -pointEye.y, -pointEye.z);
	}

	/**
	 * Overridable so subclasses can supply another cinematic path.
	 */
	protected CameraPath getCameraPath() {
		return Cameras.getPath();
	}

	/**
	 * Eye stays at the fixed camera's position while the target is shaken by up to 150 units; at
	 * timer 0 the offsets are (0, 150, 150) because sin 0 = 0 and cos 0 = 1. pointEye is updated
	 * in place for the sky and smoke.
	 */
	private void positionCameraFixed(float shakeTimer) {
		double angle = shakeTimer * Math.PI * 2;
		double angle3 = 3 * angle;
		float offsetX = (float) Math.sin(angle3) * CAMERA_SHAKE_OFFSET;
		float offsetY = (float) Math.cos(angle * 6) * CAMERA_SHAKE_OFFSET;
		float offsetZ = (float) Math.cos(angle3) * CAMERA_SHAKE_OFFSET;

		Matrix.setLookAtM(mVMatrix, 0,
				currentFixedCamera.getPosition().x, currentFixedCamera.getPosition().y, currentFixedCamera.getPosition().z,
				currentFixedCamera.getTarget().x + offsetX, currentFixedCamera.getTarget().y + offsetY, currentFixedCamera.getTarget().z + offsetZ,
				0, 0, 1);

		pointEye.x = currentFixedCamera.getPosition().x;
		pointEye.y = currentFixedCamera.getPosition().y;
		pointEye.z = currentFixedCamera.getPosition().z;
	}

	/**
	 * Interpolates eye and target linearly by progress (0.5 gives the midpoints) and shakes the
	 * target with the same pattern as the fixed camera at one seventh of the amplitude, about 21.4
	 * units.
	 */
	protected void positionCameraSwipe(float progress, Point3D eyeStart, Point3D eyeEnd, Point3D lookatStart, Point3D lookatEnd, float shakeTimer) {
		pointEye.x = eyeStart.x + (eyeEnd.x - eyeStart.x) * progress;
		pointEye.y = eyeStart.y + (eyeEnd.y - eyeStart.y) * progress;
		pointEye.z = eyeStart.z + (eyeEnd.z - eyeStart.z) * progress;

		pointLookat.x = lookatStart.x + (lookatEnd.x - lookatStart.x) * progress;
		pointLookat.y = lookatStart.y + (lookatEnd.y - lookatStart.y) * progress;
		pointLookat.z = lookatStart.z + (lookatEnd.z - lookatStart.z) * progress;

		double angle = shakeTimer * Math.PI * 2;
		double angle3 = 3 * angle;
		float offsetX = (float) Math.sin(angle3) * CAMERA_SHAKE_OFFSET / 7f;
		float offsetY = (float) Math.cos(angle * 6) * CAMERA_SHAKE_OFFSET / 7f;
		float offsetZ = (float) Math.cos(angle3) * CAMERA_SHAKE_OFFSET / 7f;

		Matrix.setLookAtM(mVMatrix, 0, pointEye.x, pointEye.y, pointEye.z,
				pointLookat.x + offsetX, pointLookat.y + offsetY, pointLookat.z + offsetZ,
				0, 0, 1);
	}


	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		// Resets the fps window and lastFrameTime, so the first frame after a resize starts with a
		// small elapsed time.
		super.onSurfaceChanged(unused, width, height);
		startTimeMillis = getSystemTime();
		framesCount = 0;

		float ratio;

		// A zero height falls back to a ratio of 1.
		if (height > 0) {
			ratio = (float) width / height;
		} else {
			ratio = 1.0f;
		}

		// This projection (25 or 40, near 20, far 1000) is replaced on every frame by setFOV in
		// performDrawObjects, which uses 55 or 70 with near 30 and far 10000.
		if (width >= height) {
			setFOV(mProjMatrix, 25, ratio, 20.0f, 1000.0f);
		} else {
			setFOV(mProjMatrix, 40, ratio, 20.0f, 1000.0f);
		}

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		screenWidth = width;
		screenHeight = height;

		intersectionsUtil.setScreenWidth(screenWidth);
		intersectionsUtil.setScreenHeight(screenHeight);

		lastFrameTime = getSystemTime();

		// Firefly sprite size follows the shorter side, e.g. 1080 * 0.06 = 64.8.
		fireflySpriteSize = Math.min(screenHeight, screenWidth) * FIREFLY_SPRITE_SIZE;

	}

	protected void setFOV() {
		setFOV(screenWidth, screenHeight);
	}

	/**
	 * Fixed and Cinematic use the normal multiplier and every other mode the narrow one.
	 */
	protected void setFOV(int width, int height) {
		if (cameraMode == CameraMode.Fixed || cameraMode == CameraMode.Cinematic) {
			setCameraFOV(FOV_NORMAL, width, height);
		} else {
			setCameraFOV(FOV_NARROW, width, height);
		}
	}

	/**
	 * The ratio falls back to 1 when the stored screenHeight is not positive. Width at least
	 * height uses 55 times the multiplier and portrait 70 times it, e.g. a portrait swipe camera
	 * gets 70 * 0.7 = 49.
	 */
	protected void setCameraFOV(float multiplier, int width, int height) {
		float ratio;
		if (screenHeight > 0) {
			ratio = (float) width / height;
		} else {
			ratio = 1.0f;
		}

		if (width >= height) {
			setFOV(mProjMatrix, 55 * multiplier, ratio, 30.0f, 10000.0f);
		} else {
			setFOV(mProjMatrix, 70 * multiplier, ratio, 30.0f, 10000.0f);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// The base surface setup runs first; a pending cache cleanup runs after it.
		super.onSurfaceCreated(unused, config);

		if (bCleanUpCache) {
			clearCache();
			bCleanUpCache = false;
		}
	}

	/**
	 * Builds two 256 x 256 render targets, each a texture colour attachment plus a 16-bit depth
	 * renderbuffer, and the quad buffer used by drawBloom and drawVignette. An incomplete
	 * framebuffer is only logged.
	 */
	private void initBloom() {
		if (bCleanUpCache) {
			clearCache();
			bCleanUpCache = false;
		}
		mBloomTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256.png", true, false, false);
		mBloomVertTextureID = getGLLoader().loadTextureNonPremultiplied("textures/empty256_2.png", true, false, false);
		mBloomFBHeight = 256;
		mBloomFBWidth = 256;

		// One texel of the 256-pixel bloom target.
		m_fTexelOffset = 1.0f / mBloomFBWidth;

		// generate the frame buffer
		ByteBuffer frameBuffer = ByteBuffer.allocateDirect( 4 );
		frameBuffer.order(ByteOrder.nativeOrder());
		IntBuffer frameBuffer2 = frameBuffer.asIntBuffer();
		GLES20.glGenFramebuffers(1, frameBuffer2);
		// The handle is read back from the direct buffer that glGenFramebuffers filled.
		framebufferHandle = frameBuffer2.get(0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,  mBloomTextureID );
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomTextureID, 0);
		checkGlError("FB 1");
		//DEPTH
		IntBuffer depthBuffer = ByteBuffer.allocateDirect( 4 ).asIntBuffer();
		GLES20.glGenRenderbuffers(1, depthBuffer);                                                                    checkGlError("FB 1 - glGenRenderbuffers");
		depthbufferHandle = depthBuffer.get(0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);                     checkGlError("FB 1 - glBindRenderbuffer");
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);    checkGlError("FB 1 - glRenderbufferStorage");
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferHandle);    checkGlError("FB 1 - glFramebufferRenderbuffer");

		// Checked while the first framebuffer is still bound.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.d(TAG, "Error creating framebufer 1: " + status);
		}

		// Unbinding returns rendering to the default framebuffer and texture state.
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0 );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0 );
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0 );

		// generate the second frame buffer
		ByteBuffer frameBufferVert = ByteBuffer.allocateDirect( 4 );
		frameBufferVert.order(ByteOrder.nativeOrder());
		IntBuffer frameBufferVert2 = frameBufferVert.asIntBuffer();
		GLES20.glGenFramebuffers(1, frameBufferVert2);
		// The second target gets mBloomVertTextureID, so blur passes can alternate between the two
		// textures.
		framebufferVertHandle = frameBufferVert2.get(0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,  mBloomVertTextureID );
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomVertTextureID, 0);
		checkGlError("FB 2");
		//DEPTH
		IntBuffer depthBufferVert = ByteBuffer.allocateDirect( 4 ).asIntBuffer();
		GLES20.glGenRenderbuffers(1, depthBufferVert);                                                                    checkGlError("FB 2 - glGenRenderbuffers");
		depthbufferVertHandle = depthBufferVert.get(0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferVertHandle);                     checkGlError("FB 2 - glBindRenderbuffer");
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);    checkGlError("FB 2 - glRenderbufferStorage");
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferVertHandle);    checkGlError("FB 2 - glFramebufferRenderbuffer");

		status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.d(TAG, "Error creating framebufer 2: " + status);
		}

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0 );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0 );
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0 );

		// 20 floats of 4 bytes each, 80 bytes, in native byte order as GL requires for client-side
		// arrays.
		mTriangleVerticesVignette = ByteBuffer.allocateDirect(
				mQuadTriangles.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTriangleVerticesVignette.put(mQuadTriangles).position(0);
	}

	@Override
	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * Only the sign of direction matters; the local value is the magnitude speedMultiplier * 30,
	 * and the field gets it divided by autoRotationSpeed with that sign, e.g. speed 2 gives 60,
	 * which onDrawFrame then clamps to 40 before it decays.
	 */
	public void changeSpeed(float direction) {
		float rotationImpulse = speedMultiplier * CAMERA_ROTATION_IMPULSE;
		if (direction < 0) {
			this.rotationImpulse = -rotationImpulse / autoRotationSpeed;
		} else {
			this.rotationImpulse = rotationImpulse / autoRotationSpeed;
		}
	}

	/**
	 * Maps a 0–1 coefficient to pitch: 0 gives 90, clamped to 85; 0.5 gives 0; 1 gives -90,
	 * clamped to -10. The next updateRotations call sets anglePitch to 0.5 or advances it and
	 * reduces it modulo 1.
	 */
	@Override
	public void setOrientationCoeffY(float orientationCoeffY) {
		super.setOrientationCoeffY(orientationCoeffY);
		anglePitch = - (orientationCoeffY - 0.5f) * 180f;
		anglePitch = clamp(anglePitch, -10, 85);
	}

	public void setAutoRotate(boolean bAutoRotate) {
		this.bAutoRotate = bAutoRotate;
	}

	public void setSpeed(float speed) {
		speedMultiplier = speed;
	}

	public void setRotation(Boolean bRotation) {
		this.bRotation = bRotation;
	}

	/**
	 * Sets both flags: the next prepareDrawObjects reloads scene textures and the next loadGLData
	 * clears the cache first.
	 */
	public void setResetScene(boolean bResetScene) {
		this.bResetScene = bResetScene;
		this.bReloadScene = bResetScene;
	}

	/**
	 * Only records the tap; the coordinates stay in tapX and tapY.
	 */
	public void tapScreenUp(float x, float y) {
		bTap = true;
		tapX = x;
		tapY = y;
	}

	public void setReloadScene(boolean bReloadScene) {
		this.bReloadScene = bReloadScene;
	}

	public void setDOF(boolean bDOF) {
		this.bDOF = bDOF;
	}

	/**
	 * Projects the point with whatever mMVPMatrix the last draw helper left, returns 1000 when the
	 * projected z is negative, and otherwise returns the length of x / z and y / z, e.g. (2, 1, 4)
	 * gives sqrt(0.25 + 0.0625) ≈ 0.559.
	 */
	public float calcDistanceToScreenCenter(float x, float y, float z) {
		point[0] = x;
		point[1] = y;
		point[2] = z;
		point[3] = 1;
		Matrix.multiplyMV(point, 0, mMVPMatrix, 0, point, 0);
		if (0> point[2]) return 1000f;
		return (float) Math.sqrt(point[0] / point[2] * (point[0] / point[2])
                + point[1]/point[2] * (point[1]/point[2]));
	}

	@Override
	public void freeGLResources() {
	}

    /**
     * Build type is read from the version name suffix: ".4" selects ETC2 skies and ".5" ASTC
     * assets; an empty version name, returned when the lookup fails, matches neither.
     */
    protected boolean isES3Build() {
        return getVersionName().endsWith(".4");
    }
    protected boolean isAepBuild() {
        return getVersionName().endsWith(".5");
    }

    /**
     * Overridable; the base appends ".pkm".
     */
    protected String getCharacterTextureName(String texture) {
        return texture + ".pkm";
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    protected String getVersionName() {
        String version = "";
        try {
            version = mWallpaper.getContext().getPackageManager().getPackageInfo(mWallpaper.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Horizontal wallpaper offsets are ignored.
     */
    @Override
    public void setXOffset(float xOffset) {

    }

    /**
     * Hook called after the sky with shaderDiffuse in use; the base draws nothing.
     */
    protected void drawAdditionalDiffuseObjects(long sysTime) {
    }

    /**
     * Hook called after the roofs with the LMHDR shader in use; the base draws nothing.
     */
    protected void drawAdditionalLMHDRObjects() {
    }


    /**
     * Hook called after the alpha objects while face culling is off; the base draws nothing.
     */
    protected void drawAdditionalLMHDRAlphaObjects() {
    }

    /**
     * Overridable asset paths for the terrain blend, roof and vegetation alpha textures, read by
     * loadGLData.
     */
    protected String getGrassTexture() {
        return "textures/ground/Diffuse_grass_512.pkm";
    }

    protected String getGroundTexture() {
        return "textures/ground/Diffuse_ground_512.pkm";
    }

    protected String getRoofTexture() {
        return "textures/Diffuse_roof_512.pkm";
    }

    protected String getVegetationAlphaTexture() {
        return "textures/alpha_vegetation.pkm";
    }

}
