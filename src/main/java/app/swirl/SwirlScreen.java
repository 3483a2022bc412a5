/*
 * Renders a swirl scene of near and far emitters, spark particles and a background wave stream.
 * resize must run first: it sets the camera's angles, clip planes and buffer sizes. Each drawFrame
 * clamps the frame time, steps physics, places the camera and a second view from the zoom, updates
 * both emitters and spawns background lines on a timer. It then draws in three stages: a shadow
 * layer into sceneBuffer, glow layers into glowBuffer, and then the background, the scene buffer,
 * the swirls with sparks and the glow onto the screen. randomizeParams keeps a tween on the random
 * field running; the tween's callback calls randomizeParams again.
 */
package app.swirl;

import android.opengl.GLES20;

import app.assets.AssetHandle;
import app.batch.QuadBatch;
import app.buffer.ScreenBuffer;
import app.effects.FrameBufferRenderer;
import app.effects.WaveStreamRenderer;
import app.mesh.GlShader;
import app.theme.palette.BaseRenderer;
import app.theme.palette.SceneGroup;
import app.theme.palette.SceneUtilsKt;
import app.theme.palette.Settings;
import app.tween.Tween;
import app.window.TweenCallback;
import app.world.Ease;
import app.world.Physics;
import app.world.PhysicsWorld;
import app.world.WorldScreen;

import graphics.RangesKt;

import ranges.FloatRange;

public final class SwirlScreen extends BaseRenderer implements WorldScreen {

    /**
     * Its world is stepped by drawFrame, is where randomizeParams starts its tweens and is passed
     * to the background wave stream.
     */
    public final Physics physics = new Physics();
    public final SwirlShaders shaders;
    public final QuadBatch<SwirlParticle> swirlBatch;
    public final QuadBatch<SparkParticle> particleBatch;
    public final FrameBufferRenderer colorLutPass;
    public final ScreenBuffer glowBuffer;
    public final ScreenBuffer sceneBuffer;

    /**
     * Main view: resize sets its size, vertical field of view o and clip planes; drawFrame
     * repositions it every frame, and its matrix f projects both batches.
     */
    public final p1.i_2 camera;
    /**
     * Second view that copies the camera's position and clip planes each frame; its j/k span comes
     * from the zoom.
     */
    public final p1.h_2 perspective;

    public final SwirlEmitter nearSwirls;
    public final SwirlEmitter farSwirls;

    /**
     * Equals 192 times the square root of 2, about 271.5; it is the first argument to every
     * background spawn.
     */
    public static final float SPAWN_RADIUS = (float) Math.sqrt(73728.0F);

    /**
     * Set each frame to viewableWidth minus the distance at which a 160-unit span fills the view;
     * the spawn-line width is measured from it.
     */
    public float focusOffset = 1;

    /**
     * Target of the randomizeParams tween; with X_FLIP set, drawFrame reads its f and e fields to
     * place and turn the camera.
     */
    public final e2.k_2 random = new e2.k_2();

    /**
     * Camera distance at which the zoomed span fills the view. It starts at 1 because resize reads
     * it before the first drawFrame sets it.
     */
    public float viewableWidth = 1;

    private static final float RGB_OSCILLATOR_MAX = 4.8f;

    private static final float SWIRL_SPEED = 120.00001f;

    private static final float SWIRL_ZOOM_CAM_DISTANCE = 100f;

    private static final float BASE_FOV = 60f;

    /**
     * The 16:9 ratio at which BASE_FOV applies without scaling.
     */
    private static final float ORIG_WIDTH_HEIGHT_RATIO = 1.7777778f;

    /**
     * Counts down by the clamped frame time; each time it drops below zero, one background line is
     * spawned.
     */
    public float spawnTimer;

    /**
     * Built once, so every tween gets the same callback object.
     */
    public final TweenCallback frameListener = this::randomizeParams;
    public final WaveStreamRenderer swirlBackground;
    /**
     * Gap between background spawns, in the seconds that spawnTimer counts.
     */
    public final FloatRange spawnInterval = new FloatRange(0.3f, 0.7f);
    /**
     * Scratch colour shared by the FAR_SWIRLS and BLOOM passes. It is overwritten each call, which
     * is fine because its value goes into a uniform straight away.
     */
    public final p1.b_2 tint = new p1.b_2();

    public final i1.e_2 inputProcessor = new i1.e_2() {
        @Override
        public final boolean h(int keycode) {
            // Returning true marks the key as handled; every other key falls through as unhandled.
            if (keycode == 54) { //Z
                SwirlScreen.this.shaders.resetAll();
                return true;
            }
            return false;
        }
    };


    public SwirlScreen(BaseRenderer.RendererArgs args) {
        super(args);

        SwirlShaders shaderGroup = new SwirlShaders();
        register(shaderGroup);
        shaders = shaderGroup;

        QuadBatch<SwirlParticle> swirls = new QuadBatch<>(2000, 0, SwirlParticle.class);
        register(swirls);
        swirlBatch = swirls;
        QuadBatch<SparkParticle> sparks = new QuadBatch<>(1000, 0, SparkParticle.class);
        register(sparks);
        particleBatch = sparks;
        // Both emitters share this one pool of each particle type.
        SpritePool pool = new SpritePool();
        ParticlePool particlePool = new ParticlePool();

        FrameBufferRenderer lutPass = new FrameBufferRenderer();
        register(lutPass);
        colorLutPass = lutPass;

        ScreenBuffer glow = new ScreenBuffer(8.0f, false);
        glow.configure(1, true, 1);
        register(glow);
        glowBuffer = glow;

        ScreenBuffer scene = new ScreenBuffer(8.0f, false);
        scene.configure(0, false, 0);
        register(scene);
        sceneBuffer = scene;


        camera = new p1.i_2();
        perspective = new p1.h_2();

        // Near emitter, moving at SWIRL_SPEED. drawFrame passes getZoom()*SWIRL_SPEED to update:
        // 120 in landscape, 48 in portrait.
        nearSwirls = new SwirlEmitter(assets, pool, particlePool, SWIRL_SPEED, 54f,
                new FloatRange(0.25f, 0.55f), RangesKt.scale(new FloatRange(0.2f, 0.4f), 2f),
                RangesKt.scale(new FloatRange(0.3f, 0.5f), 5f), new FloatRange(-5, 5), new FloatRange(-15, 15), new FloatRange(-50, 50), new FloatRange(-25, 25),
                new FloatRange(20f / 20f, 30f / 20f), new FloatRange(45, 65), RangesKt.scale(new FloatRange(0.1f, 0.3f), 0.7f),
                RangesKt.scale(RangesKt.range(0.1f, 0.03f), 6f), RangesKt.scale(RangesKt.range(0.65f, 0.05f), 2f), RangesKt.range(1.5f, 0.7f), RangesKt.scale(new FloatRange(-1, 1), 50), 0.4f);

        // Far emitter at speed 192. Unlike the near one, it passes Float.MAX_VALUE and zero ranges
        // as its last four ranges and 1 as its final value.
        farSwirls = new SwirlEmitter(assets, pool, particlePool, 192f, 15f,
                new FloatRange(-5f, 0.1f), RangesKt.scale(new FloatRange(0.2f, 0.4f), 4f),
                RangesKt.scale(new FloatRange(0.3f, 0.5f), 1.5f), RangesKt.scale(new FloatRange(-5, 5), 5f), new FloatRange(-15, 15), new FloatRange(-50, 50), new FloatRange(-25, 25),
                new FloatRange(20f / 35f, 30f / 35f), new FloatRange(45, 65), RangesKt.scale(new FloatRange(0.1f, 0.3f), 4f),
                new FloatRange(Float.MAX_VALUE, Float.MAX_VALUE), new FloatRange(0f, 0f), new FloatRange(0f, 0f), new FloatRange(0f, 0f), 1f);

        swirlBackground = new WaveStreamRenderer(assets, physics.world, 60,
                RangesKt.range(3.5f, 0.75f), new FloatRange(15, 40), new FloatRange(0.6f, 2f), new FloatRange(0f, 0.1f),
                RangesKt.offset(RangesKt.range(7.5f, 2f), 2f), new FloatRange(0f, 0f), RangesKt.range(0.1f, 0.01f),
                new FloatRange(0f, 0f), new FloatRange(0f, 0f), new FloatRange(0f, 0f));

        // Starts the first tween; each later tween is started from its callback.
        randomizeParams();

    }

    @Override
    public final void dispose2() {

    }

    @Override
    public final i1.g_2 createDrawer() {
        return inputProcessor;
    }

    @Override
    public final void resize(int width, int height) {
        camera.j = width;
        camera.k = height;
        // Scales BASE_FOV by the long-to-short side ratio against 16:9, so 1920x1080 and 1080x1920
        // both give 60. In portrait, the result is used directly as the vertical angle.
        camera.o = (width > height) ? (width / (float) height) * BASE_FOV / ORIG_WIDTH_HEIGHT_RATIO : (height / (float) width) * BASE_FOV / ORIG_WIDTH_HEIGHT_RATIO;

        // In landscape the angle is horizontal, and tan(v/2) = tan(h/2)·height/width. For
        // 1920x1080, 60° becomes atan(0.577·1080/1920)·2 ≈ 36°.
        if (width > height) {
            // convert the horizontal angle to the vertical one
            camera.o = (float) Math.atan2((float) Math.tan(camera.o * 0.017453292f / 2f) * (float) height, camera.j) * 57.295776f * 2f;
        }

        System.out.println("vertical fov: " + camera.o);
        System.out.println("horizontal fov: " + SceneUtilsKt.getFieldOfView(camera));

        // Very near and far clip planes, so swirls close to the lens are not cut off.
        camera.h = 0.0001f;
        camera.i = 1000.0f;

        String logTag = SwirlScreen.class.getSimpleName();
        m1.h_2 app = j2.g_2.b;
        if (app.o >= 3) {
            app.k(logTag, "Back calculated viewableWidth = " + SceneUtilsKt.getFrustumHeight(camera, viewableWidth));
        }
        // Gives the second view the frustum height at viewableWidth; k keeps the screen's aspect,
        // for example j·1080/1920 in landscape.
        perspective.j = SceneUtilsKt.getFrustumHeight(camera, viewableWidth);
        perspective.k = perspective.j / (float) width * (float) height;

        glowBuffer.resize(640, width, height);
        sceneBuffer.resize(80, width, height);

    }

    public final float getZoom() {
        // Portrait shows 0.4 of the landscape span, and every speed and distance below is
        // multiplied by this.
        return (camera.j > camera.k) ? 1f : 0.4f;
    }

    @Override
    public final void pause2() {

    }

    private static final float GREYSCALE = 0.6f;

    @Override
    public final void drawFrame(float deltaSeconds) {

        // GL_POINT_SMOOTH and GL_VERTEX_PROGRAM_POINT_SIZE
        GLES20.glEnable(2832);
        GLES20.glEnable(34370);

        // Caps the step at 0.1 s so a stall cannot make the physics or spawning jump. deltaSeconds
        // is not used as the time step; it only shifts the camera below.
        float unitSeconds = Math.min(j2.g_2.c.i, 0.1f);

        physics.step(this, unitSeconds);

        float zoom = (camera.j > camera.k) ? Settings.LANDSCAPE_ZOOM : Settings.PORTRAIT_ZOOM;
        // Distance d at which 2·d·tan(fov/2) equals getZoom()*100/zoom. With zoom 1 and a 60°
        // field of view in landscape, d = 100/1.155 ≈ 86.6.
        viewableWidth = getZoom() * SWIRL_ZOOM_CAM_DISTANCE / zoom / (2f * (float) Math.tan(SceneUtilsKt.getFieldOfView(camera) * 0.017453292f / 2f));
        // Same formula for a 160 span: 138.6 in the example above, so focusOffset ≈ 86.6 - 138.6 =
        // -52.
        focusOffset = viewableWidth -
                getZoom() * 160f / (2f * (float) Math.tan(SceneUtilsKt.getFieldOfView(camera) * 0.017453292f / 2f));


        // With X_FLIP, viewableWidth is the camera's first coordinate and the tween-driven
        // random.f and random.e offset and turn it; otherwise viewableWidth is its third
        // coordinate.
        if (Settings.X_FLIP) {
            camera.a.i(viewableWidth, random.f, 0);
            camera.a.f(e2.l_2.i, 270 + random.e);
        } else {
            camera.a.i(0, 0, viewableWidth);
        }
        // Reset every frame; drawLayer sends these values as u_up to the spark shader.
        camera.c.i(0, 1, 0);
        // Zero when deltaSeconds is 0.5, negative below it and positive above it; it scales the
        // shift of camera.a.e and the value passed to camera.b.
        float offset = deltaSeconds - 0.5f;
        camera.a.e += (getZoom() * SWIRL_ZOOM_CAM_DISTANCE - SceneUtilsKt.getFrustumHeight(camera, viewableWidth)) * offset;
        camera.b(getZoom() * (offset * 20f) * zoom + camera.a.e);
        camera.d();

        // Chooses the zoom from the second view's previous j and k, before they are recomputed.
        float perspectiveZoom = (perspective.j > perspective.k) ? Settings.LANDSCAPE_ZOOM : Settings.PORTRAIT_ZOOM;
        perspective.j = getZoom() * SWIRL_ZOOM_CAM_DISTANCE / perspectiveZoom;
        // Takes the aspect from the camera's size set in resize.
        perspective.k = perspective.j / camera.j * camera.k;
        perspective.a.j(camera.a);
        perspective.h = camera.h;
        perspective.i = camera.i;
        perspective.d();

        nearSwirls.update(unitSeconds, getZoom() * SWIRL_SPEED, getActiveEffect().getPhase(), getZoom());
        // The near emitter follows the active effect's phase, while the far emitter is driven by
        // t5.c.e.b().
        farSwirls.update(unitSeconds, getZoom() * 192f, t5.c.e.b(), getZoom());

        spawnTimer -= unitSeconds;

        // Every pass adds at least 0.3 s, and the step is capped at 0.1 s. So after the first
        // frame, at most one line spawns per frame.
        while (spawnTimer < 0) {
            // Full view width at depth camera.a.g - focusOffset for the vertical angle o; the line
            // spans half of this on each side of centre.
            float sourceWidth = (camera.a.g - focusOffset) * 2 * (float) Math.tan(camera.o * 0.017453292f / 2f);
            swirlBackground.spawn(SPAWN_RADIUS, -sourceWidth / 2, sourceWidth / 2f, p1.b_2.e, assets.swirlBgBlurLine, false);
            spawnTimer += RangesKt.pickRandom(spawnInterval);
        }

        swirlBackground.update();



        // Runs first so its colour texture is ready as the LUT for the background, the sparks and
        // the glow composite.
        colorLutPass.render(assets, sprites, lifecycle.colors);

        sceneBuffer.begin();

        // Grey with zero alpha, so only the enlarged shadow quads add coverage.
        GLES20.glClearColor(GREYSCALE, GREYSCALE, GREYSCALE, 0);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        drawLayer(nearSwirls, Layer.SHADOW);

        sceneBuffer.end();

        // Glow pass: far swirls and their bloom (when enabled), then the near-swirl glow.
        glowBuffer.begin();
        SceneUtilsKt.clearScreen(p1.b_2.i);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The far emitter is drawn only here, so turning this flag off hides the far swirls
        // completely.
        if (Settings.ENABLE_GLOW_OF_FAR_SWIRLS) {
            drawLayer(farSwirls, Layer.FAR_SWIRLS);
            drawLayer(farSwirls, Layer.BLOOM);
        }

        drawLayer(nearSwirls, Layer.GLOW);

        glowBuffer.end();

        // Screen pass: clear to the background colour, then composite the shadow buffer tinted
        // with that same colour.
        SceneUtilsKt.clearScreen(lifecycle.background);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        sceneBuffer.bind(shaders.uniformColorShader.get());
        shaders.uniformColorShader.get().setUniformColor(lifecycle.background);
        sceneBuffer.unbind();

        if (Settings.ENABLE_BACKGROUND_WAVE_EFFECTS) {
            // Binds the LUT to unit 1, then makes unit 0 active again so the following binds land
            // on unit 0.
            colorLutPass.getColorTexture().a(1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlShader lutShader = shaders.glowShader.get();
            lutShader.setUniformi(1, "u_colorLUT");
            swirlBackground.draw(sprites, camera, lutShader);
        }

        // Drawn after the background, so swirls and their sparks sit above it.
        drawLayer(nearSwirls, Layer.SWIRLS);

        colorLutPass.getColorTexture().a(1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GlShader lutShader = shaders.glowShader.get();
        // The glow buffer goes last, on top of everything, coloured through the LUT on unit 1.
        glowBuffer.bind(lutShader);
        lutShader.setUniformi(1, "u_colorLUT");
        glowBuffer.unbind();

    }

    /**
     * The passes drawLayer can draw; each one picks a shader, an edge value and a colour.
     */
    public enum Layer {
        SWIRLS, GLOW, SHADOW, FAR_SWIRLS, BLOOM
    }

    public final void drawLayer(SwirlEmitter swirls, Layer layer) {
        swirlBatch.setProjection(camera.f);
        // Only SHADOW uses the vignette variant; every other layer uses the plain SDF shader.
        swirlBatch.setShader(switch (layer) {
            case SHADOW -> shaders.vignetteShader.get();
            default -> shaders.sdfShader.get();
        });
        swirlBatch.begin();
        swirlBatch.shader.setUniform3f("u_camPosition", camera.a.e, camera.a.f, camera.a.g);
        // Uses the camera's third coordinate as the focal distance.
        swirlBatch.shader.setUniformf("u_focalDistance", camera.a.g);

        // SHADOW sets no u_sdfEdge. Solid layers use 0.5, and glow layers use 0.4 for a wider soft
        // edge.
        switch (layer) {
            case SWIRLS, FAR_SWIRLS -> swirlBatch.shader.setUniformf("u_sdfEdge", 0.5f);
            case GLOW, BLOOM -> swirlBatch.shader.setUniformf("u_sdfEdge", 0.4f);
        }

        p1.b_2 color = switch (layer) {
            case SWIRLS, SHADOW -> p1.b_2.e;
            case GLOW -> p1.b_2.s;
            case FAR_SWIRLS -> {
                tint.f(p1.b_2.E);
                tint.d(0.3f);
                yield tint;
            }
            case BLOOM -> {
                tint.f(p1.b_2.s);
                tint.d(0.3f);
                yield tint;
            }
        };

        swirlBatch.shader.setUniform3f("u_color", color.a, color.b, color.c);
        // SHADOW draws every swirl at twice its size. The reset writes 1 rather than the previous
        // scale, so this holds only while swirls normally have scale 1.
        float brightness = (layer == Layer.SHADOW) ? 2 : 1;
        if (brightness == 1f) {
            for (SwirlParticle swirl : swirls.swirls) {
                swirlBatch.draw(swirl);
            }
        } else {
            // draw enlarged, then restore the normal scale
            for (SwirlParticle swirl : swirls.swirls) {
                swirl.scaleX = brightness;
                swirl.scaleY = brightness;
                swirlBatch.draw(swirl);
                swirl.scaleX = 1f;
                swirl.scaleY = 1f;
            }
        }
        swirlBatch.end();

        // Sparks are drawn only with the SWIRLS layer, using additive ONE/ONE blending.
        if (layer == Layer.SWIRLS) {
            particleBatch.setProjection(camera.f);
            particleBatch.setShader(shaders.pointParticleShader.get());
            particleBatch.enableBlend();
            particleBatch.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
            particleBatch.begin();
            GlShader shader = particleBatch.shader;
            // LUT on unit 1 and the particle texture on unit 0, matching the two sampler uniforms.
            colorLutPass.getColorTexture().a(1);
            shader.setUniformi(1, "u_colorLUT");
            shaders.particleTexture.get().a(0);
            shader.setUniformi(0, "u_texture0");
            shaders.particleTexture.get().a(0);
            // The shader gets the screen height, the camera's up vector and a base size of 3.5.
            shader.setUniformf("u_screenHeight", j2.g_2.c.d);
            shader.setUniform3f("u_up", camera.c.e, camera.c.f, camera.c.g);
            shader.setUniformf("u_size", 3.5f);
            for (SparkParticle spark : swirls.sparks) {
                particleBatch.draw(spark);
            }
            particleBatch.end();


        }

    }

    public final void randomizeParams() {

        e2.k_2 target = random;
        float rgbPhase1 = e2.f_2.j();
        // The first channel uses base 3 with spread 0.3; the second uses RGB_OSCILLATOR_MAX with
        // spread 0.96. Each is multiplied by its own e2.f_2.j() value.
        float rgb1 = (e2.f_2.i(0.3f) + 3f) * rgbPhase1;
        float rgbPhase2 = e2.f_2.j();
        float rgb2 = (e2.f_2.i(0.96000004f) + RGB_OSCILLATOR_MAX) * rgbPhase2;

        Tween tween = (Tween) Tween.POOL.d();
        // A pooled tween that has already started only gets a warning and keeps its old target,
        // but its values are still set and it is started.
        if (tween.started) {
            tween.warnStarted();
        } else {
            tween.target = target;
        }
        float[] targetValues = tween.targetValues;
        targetValues[0] = rgb1;
        targetValues[1] = rgb2;
        tween.duration(5f);
        tween.ease(Ease.defaultEase());
        // The callback is frameListener, which calls randomizeParams again, so a new 5-second
        // tween follows each time it fires.
        tween.callback(frameListener);
        tween.start(physics.world);

    }

    @Override
    public final PhysicsWorld getCameraController() {
        return physics.world;
    }

    /**
     * Loads five shaders and one texture under "swirls/". For each one, it builds a descriptor,
     * queues it with assetManager, wraps it in a handle and adds that handle to handles.
     * finishLoading runs once, after all six are queued.
     */
    public static final class SwirlShaders extends SceneGroup {
        public final AssetHandle<GlShader> sdfShader;
        public final AssetHandle<GlShader> vignetteShader;
        public final AssetHandle<GlShader> glowShader;
        public final AssetHandle<GlShader> uniformColorShader;
        public final AssetHandle<GlShader> pointParticleShader;
        public final AssetHandle<p1.l_2> particleTexture;

        public SwirlShaders() {
            super("swirls/");

            // The vignette shader reuses the SDF sources with VIGNETTE defined; its separate
            // "swirls/vignette" name keeps it apart from the plain SDF asset.
            k1.j_2.a_2 vignetteParams = new k1.j_2.a_2();
            vignetteParams.a = "swirls/swirlSdf.vert";
            vignetteParams.b = "swirls/swirlSdf.frag";
            vignetteParams.e = "#define VIGNETTE\n";

            j1.a_2<GlShader> sdfDescriptor = new j1.a_2<>("swirls/swirlSdf.vert", GlShader.class, null);
            assetManager.z(sdfDescriptor);
            AssetHandle<GlShader> sdf = new AssetHandle<>(assetManager, sdfDescriptor);
            handles.a(sdf);
            sdfShader = sdf;

            j1.a_2<GlShader> vignetteDescriptor = new j1.a_2<>("swirls/vignette", GlShader.class, vignetteParams);
            assetManager.z(vignetteDescriptor);
            AssetHandle<GlShader> vignette = new AssetHandle<>(assetManager, vignetteDescriptor);
            handles.a(vignette);
            vignetteShader = vignette;

            j1.a_2<GlShader> glowDescriptor = new j1.a_2<>("swirls/glowWithLUTColor.vert", GlShader.class, null);
            assetManager.z(glowDescriptor);
            AssetHandle<GlShader> glow = new AssetHandle<>(assetManager, glowDescriptor);
            handles.a(glow);
            glowShader = glow;

            j1.a_2<GlShader> uniformColorDescriptor = new j1.a_2<>("swirls/uniformColorBasic.vert", GlShader.class, null);
            assetManager.z(uniformColorDescriptor);
            AssetHandle<GlShader> uniformColor = new AssetHandle<>(assetManager, uniformColorDescriptor);
            handles.a(uniformColor);
            uniformColorShader = uniformColor;

            j1.a_2<GlShader> pointParticleDescriptor = new j1.a_2<>("swirls/pointParticle.vert", GlShader.class, null);
            assetManager.z(pointParticleDescriptor);
            AssetHandle<GlShader> pointParticle = new AssetHandle<>(assetManager, pointParticleDescriptor);
            handles.a(pointParticle);
            pointParticleShader = pointParticle;

            k1.o_2.b_2 textureParams = new k1.o_2.b_2();
            textureParams.b = true;
            textureParams.c = 7;
            textureParams.d = 2;
            j1.a_2<p1.l_2> textureDescriptor = new j1.a_2<>("swirls/particle.png", p1.l_2.class, textureParams);
            assetManager.z(textureDescriptor);
            AssetHandle<p1.l_2> texture = new AssetHandle<>(assetManager, textureDescriptor);
            handles.a(texture);
            particleTexture = texture;

            finishLoading();
        }
    }

}
