/*
 * Renders an animated scene of smoke ribbons and two kinds of particle layers, with all of it
 * driven from drawFrame. Each frame advances shared clocks (ribbon scroll offset, world rotation
 * and wind pulse). It then updates the travellers and both wind fields, rewrites the ribbon mesh
 * vertices, and ages, spawns and recycles pooled particles. For drawing, the theme gradient is
 * rendered into a frame buffer whose color texture feeds u_colorLUT for both the ribbon and glow
 * shaders. The ribbons are drawn twice, first into a blur pass and then again after it ends,
 * followed by the particles as sprites and finally the blur pass itself. resize sizes both
 * viewports, sets each environment layer's height and spawn rate, and refills those layers so they
 * start populated.
 */
package app.ether;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;

import app.effects.FrameBufferRenderer;

import app.mesh.ShaderProgram;

import app.theme.palette.BaseRenderer;
import app.theme.palette.SceneGroup;
import app.theme.palette.SceneUtilsKt;
import app.theme.palette.Settings2;

import assets.AssetRequest;
import assets.AssetStore;

import core.FastArray;
import core.Gdx;
import core.KeyValueMap;

import gfx.Camera;
import gfx.Color2;
import gfx.Mesh;
import gfx.TextureRegionRef;
import gfx.Viewport;

import graphics.RangesKt;
import graphics.TextureRegion;
import graphics.batch.SpriteList;
import graphics.sprite.BaseSprite;
import graphics.sprite.RotatedSprite;

import input.InputAdapter;
import input.InputProcessor;

import lazy.AssetRef;

import loaders.TextureLoader;

import math.ColorPalette;
import math.Easing;
import math.Quaternion;
import math.Vector3;

import motion.WindField;

import postfx.BlurPass;

import ranges.Vector2;

import util.Pair;

public final class EtherRenderer extends BaseRenderer {
    /**
     * Both branches return false, so a key press is never reported as consumed, even after a
     * reload.
     */
    public final InputAdapter inputHandler = new InputAdapter() {
        // The Z key reloads the ether assets.
        @Override
        public boolean keyDown(int keycode) {
            if (keycode != 54) {
                return false;
            }
            EtherRenderer.this.assets5.reload();
            return false;
        }
    };

    /**
     * Requests the ribbon background texture and the ribbon, gaussian and glow shaders under the
     * "ether/" group. Every AssetRef is added to handles, and finishLoading is called before the
     * texture is fetched and prepared.
     */
    public static final class EtherAssets extends SceneGroup {
        public final AssetRef ribbonShader;
        public final AssetRef ribbonBgTexture;
        public final AssetRef gaussianShader;
        public final AssetRef glowShader;

        public EtherAssets() {
            super("ether/");
            // The background texture repeats along both axes and gets mipmaps.
            TextureLoader.Parameters params = new TextureLoader.Parameters();
            params.wrapV = params.wrapU = TextureRegionRef.Wrap.Repeat;
            params.genMipMaps = true;
            params.minFilter = 7;
            params.magFilter = 2;
            AssetStore store = this.assetStore;
            String bgPath = androidx.activity.result.d_2.d("ether/", "ribbonBg.png");
            AssetRequest bgRequest = new AssetRequest<>(bgPath, TextureRegionRef.class, params);
            store.load(bgRequest);
            AssetRef bgRef = new AssetRef<>(store, bgRequest);
            this.handles.add(bgRef);
            this.ribbonBgTexture = bgRef;
            AssetStore store1 = this.assetStore;
            String ribbonPath = androidx.activity.result.d_2.d("ether/", "ribbon.vert");
            AssetRequest ribbonRequest = new AssetRequest<>(ribbonPath, ShaderProgram.class, null);
            store1.load(ribbonRequest);
            AssetRef ribbonRef = new AssetRef<>(store1, ribbonRequest);
            this.handles.add(ribbonRef);
            this.ribbonShader = ribbonRef;
            AssetStore store2 = this.assetStore;
            String gaussianPath = androidx.activity.result.d_2.d("ether/", "gaussianCustom.vert");
            AssetRequest gaussianRequest = new AssetRequest<>(gaussianPath, ShaderProgram.class, null);
            store2.load(gaussianRequest);
            AssetRef gaussianRef = new AssetRef<>(store2, gaussianRequest);
            this.handles.add(gaussianRef);
            this.gaussianShader = gaussianRef;
            AssetStore store3 = this.assetStore;
            String glowPath = androidx.activity.result.d_2.d("ether/", "glowWithLUTColor.vert");
            AssetRequest glowRequest = new AssetRequest<>(glowPath, ShaderProgram.class, null);
            store3.load(glowRequest);
            AssetRef glowRef = new AssetRef<>(store3, glowRequest);
            this.handles.add(glowRef);
            this.glowShader = glowRef;
            finishLoading();
            ((TextureRegionRef) this.ribbonBgTexture.get()).prepare();
        }
    }

    /**
     * Holds the theme gradient; its color texture is bound to unit 1 and sampled as u_colorLUT by
     * the ribbon and glow shaders.
     */
    public final FrameBufferRenderer frameBuffer;
    /**
     * Wind pulse clock in seconds, wrapped to the range [0, 2).
     */
    public float phase;
    public final Matrix4 planeTransform;
    /**
     * World rotation in degrees, advanced by 72 per second and wrapped at 360.
     */
    public float rotation;
    /**
     * Ribbon scroll offset, advanced by 0.2 per second and wrapped to [0, 1).
     */
    public float smokeOffset;
    /**
     * Three ribbon meshes: drawFrame updates all three, while drawSmoke draws only indices 0 and
     * 1.
     */
    public final WaveMesh[] smokeTrails;
    /**
     * Receives the first ribbon draw of each frame and is rendered last with the gaussian shader.
     */
    public final BlurPass particleBatch;
    /**
     * Indexed like smokeTrails: drawSmoke uploads the angles and sizes of traveller i while
     * drawing trail i.
     */
    public final ParticleSystem[] travellers;
    /**
     * Advanced with the full frame step and applied to the trails with flag 1.
     */
    public final WindField windState;
    /**
     * Advanced with a pulsed, slower step and applied to the trails with flag 0.
     */
    public final WindField windTarget;
    public final Matrix4 worldTransform;
    /**
     * Each key carries its own spawn timer, active list and pool, and maps to the sprite region
     * drawn for its particles.
     */
    public final KeyValueMap<EmitterCurves, TextureRegion> flowParticleLayers;
    public final KeyValueMap<SpawnCurves, TextureRegion> envParticleLayers;
    /**
     * Ether-specific files, kept separate from the inherited assets that supply the particle
     * regions.
     */
    public EtherAssets assets5;
    /**
     * camera's y position is recomputed every frame, whereas hudCamera is updated only in resize.
     */
    public final Viewport camera;
    public final Viewport hudCamera;


    public EtherRenderer(BaseRenderer.RendererArgs args) {
        super(args);
        // EtherAssets requests its files and calls finishLoading while it is being constructed.
        EtherAssets etherAssets = new EtherAssets();
        this.register(etherAssets);
        this.assets5 = etherAssets;
        this.camera = new Viewport();
        this.hudCamera = new Viewport();
        FrameBufferRenderer frameBufferRenderer = new FrameBufferRenderer();
        this.register(frameBufferRenderer);
        this.frameBuffer = frameBufferRenderer;
        Matrix4 world = new Matrix4();
        world.b();
        this.worldTransform = world;
        Matrix4 plane = new Matrix4();
        plane.b();
        this.planeTransform = plane;
        WaveMesh[] waveMeshArray = new WaveMesh[3];
        for (int i = 0; i < 3; i++) {
            WaveMesh waveMesh = new WaveMesh();
            this.register(waveMesh);
            waveMeshArray[i] = waveMesh;
        }
        this.smokeTrails = waveMeshArray;
        ParticleSystem[] particleSystemArray = new ParticleSystem[3];
        for (int i2 = 0; i2 < 3; i2++) {
            particleSystemArray[i2] = new ParticleSystem();
        }
        this.travellers = particleSystemArray;
        // autoClear is off, so drawFrame clears the blur target itself between begin and end.
        BlurPass c2 = new BlurPass(7.0F, false);
        this.register(c2);
        c2.autoClear = false;
        c2.setPasses(1, true, 1);
        c2.setRadius(7.0F);
        this.particleBatch = c2;
        // The same factory instance is handed to all three flow emitters.
        FlowParticleFactory flowParticleFactory = new FlowParticleFactory();
        Pair[] pairArray = new Pair[3];
        Vector2 vector2 = new Vector2(3.0F, 5.0F);
        Vector2 vector22 = RangesKt.centered(-0.2F, 1.0F);
        Vector2 vector23 = new Vector2(0.15F, 0.5F);
        Vector2 vector24 = new Vector2(0.001F, 0.0015F);
        Vector2 vector25 = new Vector2(1.0F, 2.0F);
        Vector2 vector26 = new Vector2(1.5F, 2.5F);
        Vector2 vector27 = new Vector2(0.7F, 1.0F);
        TextureRegion particleCloseRegion = this.assets.particleCloseRegion;
        // Layer 0 uses the close particle region; layers 1 and 2 both use the bokeh region.
        pairArray[0] = new Pair<>(new EmitterCurves(vector2, vector22, vector23, vector24, vector25, vector26, vector27, 1.0F, 1.0F, flowParticleFactory), particleCloseRegion);
        Vector2 vector28 = new Vector2(3.0F, 5.0F);
        Vector2 vector29 = RangesKt.centered(-0.2F, 0.75F);
        Vector2 vector210 = RangesKt.scale(new Vector2(0.15F, 0.3F), 2.0F);
        Vector2 vector211 = RangesKt.scale(new Vector2(0.001F, 0.0015F), 4.0F);
        Vector2 vector212 = RangesKt.scale(new Vector2(1.0F, 2.0F), 1.3F);
        Vector2 vector213 = RangesKt.scale(new Vector2(1.5F, 2.5F), 1.3F);
        Vector2 vector214 = new Vector2(0.7F, 1.0F);
        TextureRegion bokehParticle = this.assets.bokehParticle;
        pairArray[1] = new Pair<>(new EmitterCurves(vector28, vector29, vector210, vector211, vector212, vector213, vector214, 0.25F, 1.2F, flowParticleFactory), bokehParticle);
        Vector2 vector215 = RangesKt.scale(new Vector2(3.0F, 5.0F), 1.3F);
        Vector2 vector216 = RangesKt.centered(-0.2F, 1.15F);
        // The third layer's y range is the centered range moved down by 0.15 at both ends, so a
        // range from a to b becomes a − 0.15 to b − 0.15.
        float shiftedStart = ((Number) vector216.getStart()).floatValue() - 0.15F;
        float shiftedEnd = ((Number) vector216.getEnd()).floatValue() - 0.15F;
        Vector2 vector2Shifted = new Vector2(shiftedStart, shiftedEnd);
        Vector2 vector217 = RangesKt.scale(new Vector2(0.15F, 0.3F), 3.2F);
        Vector2 vector218 = RangesKt.scale(new Vector2(0.001F, 0.0015F), 4.0F);
        Vector2 vector219 = RangesKt.scale(new Vector2(1.0F, 2.0F), 0.65F);
        Vector2 vector220 = new Vector2(1.5F, 2.5F);
        Vector2 vector221 = new Vector2(0.7F, 1.0F);
        TextureRegion bokehParticle1 = this.assets.bokehParticle;
        pairArray[2] = new Pair<>(new EmitterCurves(vector215, vector2Shifted, vector217, vector218, vector219, vector220, vector221, 0.15F, 1.2F, flowParticleFactory), bokehParticle1);
        KeyValueMap flowLayerMap = new KeyValueMap<>(51, 0.8F);
        for (int i3 = 0; i3 < 3; ++i3) {
            Pair pair = pairArray[i3];
            flowLayerMap.put(pair.first, pair.second);
        }
        this.flowParticleLayers = flowLayerMap;
        // The same factory instance is handed to all three environment layers, and each of those
        // layers draws the bokeh region.
        EnvParticleFactory envParticleFactory = new EnvParticleFactory();
        Pair[] envPairArray = new Pair[3];
        Vector2 vector222 = new Vector2(0.2F, 0.4F);
        Vector2 vector223 = RangesKt.scale(RangesKt.scale(RangesKt.centered(0.09F, 0.03F), 0.6F), 16.0F);
        Vector2 vector224 = RangesKt.centered(0.1F, 0.025F);
        Vector2 vector225 = RangesKt.scale(RangesKt.centered(0.1F, 0.035F), 16.0F);
        Vector2 vector226 = RangesKt.centered(0.07F, 0.05F);
        Vector2 vector227 = RangesKt.centered(3.0F, 0.8F);
        TextureRegion bokehParticle2 = this.assets.bokehParticle;
        envPairArray[0] = new Pair<>(new SpawnCurves(vector222, vector223, vector224, vector225, vector226, vector227, 0.04F, envParticleFactory), bokehParticle2);
        Vector2 vector228 = new Vector2(0.2F, 0.2F);
        Vector2 vector229 = RangesKt.scale(RangesKt.centered(0.13F, 0.04F), 16.0F);
        Vector2 vector230 = RangesKt.centered(0.1F, 0.025F);
        Vector2 vector231 = RangesKt.scale(RangesKt.centered(0.1F, 0.035F), 16.0F);
        Vector2 vector232 = RangesKt.scale(RangesKt.centered(0.05F, 0.02F), 1.5F);
        Vector2 vector233 = RangesKt.centered(1.4F, 0.4F);
        TextureRegion bokehParticle3 = this.assets.bokehParticle;
        envPairArray[1] = new Pair<>(new SpawnCurves(vector228, vector229, vector230, vector231, vector232, vector233, 0.055F, envParticleFactory), bokehParticle3);
        Vector2 vector234 = new Vector2(0.2F, 0.120000005F);
        Vector2 vector235 = RangesKt.scale(RangesKt.scale(RangesKt.centered(0.13F, 0.04F), 1.5F), 16.0F);
        Vector2 vector236 = RangesKt.centered(0.1F, 0.025F);
        Vector2 vector237 = RangesKt.scale(RangesKt.scale(RangesKt.centered(0.1F, 0.035F), 0.4F), 16.0F);
        Vector2 vector238 = RangesKt.scale(RangesKt.centered(0.05F, 0.02F), 3.0F);
        Vector2 vector239 = RangesKt.scale(RangesKt.centered(1.4F, 0.4F), 0.5F);
        TextureRegion bokehParticle4 = this.assets.bokehParticle;
        envPairArray[2] = new Pair<>(new SpawnCurves(vector234, vector235, vector236, vector237, vector238, vector239, 0.09F, envParticleFactory), bokehParticle4);
        KeyValueMap envLayerMap = new KeyValueMap<>(51, 0.8F);
        for (int i4 = 0; i4 < 3; ++i4) {
            Pair envPair = envPairArray[i4];
            envLayerMap.put(envPair.first, envPair.second);
        }
        this.envParticleLayers = envLayerMap;
        this.windState = new WindField();
        this.windTarget = new WindField();
    }

    /**
     * The key handler above serves as this renderer's input processor.
     */
    @Override
    public final InputProcessor createDrawer() {
        return this.inputHandler;
    }

    @Override
    public final void drawFrame(float deltaTime) {
        Viewport camera = this.camera;
        // With cameraOffsetY at 0 the camera sits at half the viewport height; at 0.5 it sits at
        // 0.
        camera.position.y = (0.5F - Settings2.cameraOffsetY) * camera.viewportHeight;
        camera.update();
        // The frame step comes from the graphics clock, capped at 0.1 s.
        deltaTime = Math.min(Gdx.graphics.deltaTime, 0.1F);
        // At the 0.1 s cap, the offset gains 0.02 per frame.
        this.smokeOffset = (deltaTime * 0.2F + this.smokeOffset) % 1.0F;
        // 72 degrees per second gives one full turn every 5 seconds.
        this.rotation = (72.0F * deltaTime + this.rotation) % 360.0F;

        Matrix4 mat = this.worldTransform;
        mat.b();
        mat.m(-8.0F, 0.0F, 1.0F);
        Vector3 axis = Vector3.Z;
        float rotation = this.rotation;
        // The quaternion is built and applied only for a nonzero angle, which is first converted
        // from degrees to radians.
        if (rotation != 0.0F) {
            Quaternion q = Matrix4.f;
            q.setFromAxisRad(axis.x, axis.y, axis.z, rotation * 0.017453292F);
            mat.f(q);
        }
        // planeTransform receives the same two calls as worldTransform but no rotation.
        Matrix4 plane = this.planeTransform;
        plane.b();
        plane.m(-8.0F, 0.0F, 1.0F);

        for (ParticleSystem ps : this.travellers) {
            ps.update(deltaTime);
        }
        // The active effect's direction steers both wind fields.
        float angle = this.getActiveEffect().getDirection();
        this.windState.update(angle, deltaTime);
        for (WaveMesh wm : this.smokeTrails) {
            wm.applyWind(this.windState, 1);
        }
        // phase wraps at 1 / 0.5 = 2 s. For a sine in [-1, 1], the multiplier 0.8 + 0.2·pp stays
        // between 0.6 and 1.0, so the target wind advances at a pulsing fraction of real time.
        float pp = ColorPalette.sin((this.phase = (this.phase + deltaTime) % (1 / 0.5F)) * 3.1415927F);
        this.windTarget.update(angle, (pp * 0.2F + 0.8F) * deltaTime);
        for (WaveMesh wm2 : this.smokeTrails) {
            wm2.applyWind(this.windTarget, 0);
        }
        // Each trail's phase advances by its frequency times the step and wraps at sampleCount.
        for (WaveMesh wm3 : this.smokeTrails) {
            float currentPhase = wm3.phase;
            wm3.phase = (wm3.frequency * deltaTime + currentPhase) % wm3.sampleCount;
            int n2 = wm3.segments;
            // i runs from 0 through segments inclusive, giving segments + 1 samples; a negative
            // segments value skips the loop. Each sample is centered by subtracting 0.5 and then
            // scaled by piValue, so a texture value of 0.75 becomes 0.25 × piValue, written to
            // both slots listed in rightIndices[i].
            if (n2 >= 0) {
                int i = 0;
                while (true) {
                    float t = (float) i / wm3.segments + wm3.phase;
                    float sample = (wm3.texture.sample(t, wm3.amplitude) - 0.5F) * wm3.piValue;
                    float[] vertices = wm3.vertices;
                    int[] ints = wm3.rightIndices[i];
                    vertices[ints[0]] = sample;
                    vertices[ints[1]] = sample;
                    if (i == n2) break;
                    i++;
                }
            }
            Mesh mesh = wm3.mesh;
            float[] vu = wm3.vertices;
            // The full vertex array is uploaded after the writes, so the mesh shows this frame's
            // values.
            mesh.vertexData.setVertices(vu, vu.length);
        }

        KeyValueMap.Values<EmitterCurves> it = this.flowParticleLayers.values();
        while (it.hasNext()) {
            EmitterCurves ec = it.next();
            // Each spawn adds a random interval back to the timer. A long step can therefore spawn
            // several particles in one frame, and a timer that stays at or above zero spawns none.
            ec.spawnTimer -= deltaTime;
            while (ec.spawnTimer < 0.0F) {
                ParticleMotionState pu = ec.pool.obtain();
                pu.size = RangesKt.randomBetween(ec.sizeRange, true);
                float offsetX = ColorPalette.randomSigned() * ec.spreadX;
                // The particle is pushed outward by half its size on its side: size 2 with offsetX
                // −0.5 gives centerX = −1 − 0.5 = −1.5.
                pu.centerX = (offsetX < 0.0F ? -pu.size : pu.size) / 2.0F + offsetX;
                pu.centerY = RangesKt.randomBetween(ec.yRange, true);
                pu.radius = RangesKt.randomIn(ec.radiusRange);
                pu.stretch = RangesKt.randomIn(ec.stretchRange);
                pu.lifetime = RangesKt.randomIn(ec.lifetimeRange);
                pu.fade = RangesKt.randomIn(ec.fadeRange);
                pu.direction = ColorPalette.randomSigned() * 1.0F;
                ec.active.add(pu);
                ec.spawnTimer += RangesKt.randomIn(ec.spawnIntervalRange);
            }
            FastArray.ArrayIterator<ParticleMotionState> particles = ec.active.iterator();
            while (particles.hasNext()) {
                ParticleMotionState pu = particles.next();
                float elapsed = pu.elapsed + deltaTime;
                pu.elapsed = elapsed;
                float lifetime = pu.lifetime;
                boolean toRemove;
                // A particle past its lifetime is removed without a final position update.
                if (elapsed > lifetime) {
                    toRemove = true;
                } else {
                    float progress = elapsed / lifetime;
                    float eased;
                    // The sign of centerX picks both the easing curve and, below, the quadrant and
                    // fade rule.
                    if (pu.centerX > 0.0F) {
                        eased = Easing.arcRight.apply(progress);
                    } else {
                        eased = Easing.arcLeft.apply(progress);
                    }
                    // Particles travel a quarter circle whose quadrant depends on side and direction.
                    float degrees;
                    // As eased goes from 0 to 1, a positive direction sweeps 0°→90° on the left
                    // and 90°→180° on the right. Otherwise the sweep is 360°→270° on the left and
                    // 270°→180° on the right.
                    if (pu.direction > 0.0F) {
                        float turn = eased * 0.25F;
                        if (pu.centerX > 0.0F) {
                            turn += 0.25F;
                        }
                        degrees = 360.0F * turn;
                    } else if (pu.centerX > 0.0F) {
                        degrees = (0.75F - eased * 0.25F) * 360.0F;
                    } else {
                        degrees = 360.0F * (1.0F - eased * 0.25F);
                    }
                    // Only the horizontal radius is multiplied by stretch, so the path is
                    // elliptical; the vertical position is shifted by direction × radius.
                    pu.x = ColorPalette.cosDeg(degrees) * (pu.stretch * pu.radius) + pu.centerX;
                    pu.y = ColorPalette.sinDeg(degrees) * pu.radius + pu.centerY - pu.direction * pu.radius;
                    // Right-side particles fade over the first fade fraction of life, left-side
                    // ones over the last. For example, with fade 0.25 and progress 0.9, the left
                    // input is (0.9 − 0.75) / 0.25 = 0.6.
                    pu.alpha = pu.centerX > 0.0F ? 1.0F - Easing.fadeRight.apply(Math.min(1.0F, progress / pu.fade))
                            : Easing.fadeLeft.apply(Math.max(0.0F, progress - 1.0F + pu.fade) / pu.fade);
                    toRemove = false;
                }
                if (toRemove) {
                    // The particle is removed by identity and then returned to its emitter's pool.
                    ec.active.removeValue(pu, true);
                    ec.pool.free(pu);
                }
            }
        }

        KeyValueMap.Values<SpawnCurves> it2 = this.envParticleLayers.values();
        while (it2.hasNext()) {
            SpawnCurves sc = it2.next();
            // halfHeight and effectiveIntervalRange are set in resize, so these layers depend on
            // resize having run first.
            sc.spawnTimer -= deltaTime;
            // Spawn bounds sit half the largest size beyond the layer edges. For example, a size
            // end of 0.4 and spawnX of 8 give startX = 8.2, and a halfHeight of 14 gives spreadY =
            // 14.2.
            float spreadY = ((Number) sc.sizeRange.getEnd()).floatValue() / 2.0F + sc.halfHeight;
            float startX = ((Number) sc.sizeRange.getEnd()).floatValue() / 2.0F + sc.spawnX;
            while (sc.spawnTimer < 0.0F) {
                ParticleSpawnState pu = sc.pool.obtain();
                float minY = -spreadY;
                // baseY comes from e_2.f applied to spreadY, minY and a random float.
                pu.baseY = androidx.activity.e_2.f(spreadY, minY, ColorPalette.rng.nextFloat(), minY);
                pu.startX = startX;
                pu.speed = RangesKt.randomBetween(sc.speedRange, true);
                pu.pulseFrequency = RangesKt.randomIn(sc.pulseFrequencyRange);
                pu.pulsePhase = ColorPalette.random(6.2831855F);
                pu.waveFrequency = RangesKt.randomIn(sc.waveFrequencyRange);
                pu.waveAmplitude = RangesKt.randomIn(sc.waveAmplitudeRange);
                pu.wavePhase = ColorPalette.random(6.2831855F);
                pu.size = RangesKt.randomBetween(sc.sizeRange, true);
                sc.active.add(pu);
                sc.spawnTimer += RangesKt.randomIn(sc.effectiveIntervalRange);
            }
            // The mirror of startX, pushed another half size out: startX 8.2 with size end 0.4
            // gives limitX = −8.4.
            float limitX = -startX - ((Number) sc.sizeRange.getEnd()).floatValue() / 2.0F;
            FastArray.ArrayIterator<ParticleSpawnState> particles = sc.active.iterator();
            while (particles.hasNext()) {
                ParticleSpawnState pu = particles.next();
                float elapsed = pu.elapsed + deltaTime;
                pu.elapsed = elapsed;
                // Position is derived from elapsed rather than stepped, so particles pre-aged in
                // resize appear partway along their path.
                pu.x = pu.startX - pu.speed * elapsed;
                pu.y = ColorPalette.sin(pu.waveFrequency * 6.2831855F * elapsed + pu.wavePhase) * pu.waveAmplitude + pu.baseY;
                // For a sine in [-1, 1], the pulse input is mapped into [0, 1] before easing.
                pu.alpha = Easing.pulse.apply(ColorPalette.sin(pu.pulseFrequency * 6.2831855F * pu.elapsed + pu.pulsePhase) * 0.5F + 0.5F);
                if (pu.x < limitX) {
                    sc.active.removeValue(pu, true);
                    sc.pool.free(pu);
                }
            }
        }

        // The gradient must be rendered first, because its color texture is bound as the lookup
        // table below.
        this.frameBuffer.render(this.assets, this.spriteList, this.theme.gradient);
        BlurPass c2 = this.particleBatch;
        // Inside the blur pass, the first ribbon draw sets all ribbon uniforms.
        c2.begin();
        SceneUtilsKt.clearScreen(Color2.BLACK);
        GLES20.glClear(16384);
        this.drawSmoke(true);
        c2.end();
        // The second ribbon draw passes false and relies on the uniforms already set on the same
        // program in the first draw.
        SceneUtilsKt.clearScreen(this.theme.background);
        GLES20.glClear(16384);
        this.drawSmoke(false);
        SpriteList sl = this.spriteList;
        // The glow shader samples the gradient texture on unit 1 as u_colorLUT.
        sl.setShader((ShaderProgram) this.assets5.glowShader.get());
        this.frameBuffer.getColorTexture().bind(1);
        sl.setProjection(this.camera.combined);
        sl.setBlendFunction(1, 1);
        sl.begin();
        sl.shader.setSampler(1, "u_colorLUT");
        // Each layer is flushed after its sprites because u_alphaPower is set per layer before
        // they are drawn.
        KeyValueMap.Entries<EmitterCurves, TextureRegion> al = this.flowParticleLayers.entries();
        while (al.hasNext()) {
            KeyValueMap.Entry<EmitterCurves, TextureRegion> entry = al.next();
            EmitterCurves ec = entry.key;
            TextureRegion tr = entry.value;
            sl.shader.setUniformf("u_alphaPower", ec.alphaPower);
            FastArray.ArrayIterator<ParticleMotionState> pu = ec.active.iterator();
            while (pu.hasNext()) {
                ParticleMotionState particle = pu.next();
                BaseSprite rs = (RotatedSprite) sl.nextSprite();
                rs.setRegion(tr);
                rs.x = particle.x;
                rs.y = particle.y;
                float size = particle.size;
                ((RotatedSprite) rs.setTexSize(size, size)).setColorRgba(1.0F, 1.0F, 1.0F, ec.alpha * particle.alpha);
            }
            sl.flush();
        }
        // Environment layers are drawn only when lockAspect is set, and they use hudCamera, whose
        // position is not moved by cameraOffsetY.
        if (Settings2.lockAspect) {
            sl.setProjection(this.hudCamera.combined);
            KeyValueMap.Entries<SpawnCurves, TextureRegion> al2 = this.envParticleLayers.entries();
            while (al2.hasNext()) {
                KeyValueMap.Entry<SpawnCurves, TextureRegion> entry = al2.next();
                SpawnCurves sc = entry.key;
                TextureRegion tr = entry.value;
                sl.shader.setUniformf("u_alphaPower", sc.alphaPower);
                FastArray.ArrayIterator<ParticleSpawnState> pu = sc.active.iterator();
                while (pu.hasNext()) {
                    ParticleSpawnState particle = pu.next();
                    BaseSprite rs = (RotatedSprite) sl.nextSprite();
                    rs.setRegion(tr);
                    rs.x = particle.x;
                    rs.y = particle.y;
                    float size = particle.size;
                    ((RotatedSprite) rs.setTexSize(size, size)).setColorRgba(1.0F, 1.0F, 1.0F, sc.alpha * particle.alpha);
                }
                sl.flush();
            }
        }
        sl.end();
        // The blur pass filled earlier is rendered last, with the gaussian shader.
        this.particleBatch.setBlurShader((ShaderProgram) this.assets5.gaussianShader.get());
        this.particleBatch.render();
    }

    /**
     * Draws ribbon trails 0 and 1 with blending enabled on entry and disabled on exit. When normal
     * is true it sets the matrices, samplers and u_amplitudeScale; when false it draws with
     * whatever uniforms the program already holds.
     */
    public final void drawSmoke(boolean normal) {
        GLES20.glBlendFunc(1, 771);
        GLES20.glEnable(3042);
        // Unit 1 holds the gradient lookup and unit 0 the ribbon background, matching the sampler
        // indices set below.
        this.frameBuffer.getColorTexture().bind(1);
        ((TextureRegionRef) this.assets5.ribbonBgTexture.get()).bind(0);

        ShaderProgram shader = (ShaderProgram) this.assets5.ribbonShader.get();
        shader.bind();

        if (normal) {
            shader.setUniformMatrix("u_worldTrans", this.worldTransform);
            shader.setUniformMatrix("u_viewProjTrans", this.camera.combined);
            shader.setSampler(0, "u_texture");
            shader.setSampler(1, "u_colorLUT");
            shader.setUniformf("u_amplitudeScale", Settings2.edgeSoftness);
        }

        for (int i = 0; i < 2; ++i) {
            ParticleSystem ps = this.travellers[i];
            float[] angles = ps.angles;
            // Both uploaded array lengths are taken from maxParticles.
            int angleCount = ps.maxParticles;
            shader.checkManaged();
            int angleLoc = shader.fetchUniformLocation("u_travellerPositions");
            GLES20.glUniform1fv(angleLoc, angleCount, angles, 0);

            float[] sizes = ps.sizes;
            int sizeCount = ps.maxParticles;
            shader.checkManaged();
            int sizeLoc = shader.fetchUniformLocation("u_travellerWidths");
            GLES20.glUniform1fv(sizeLoc, sizeCount, sizes, 0);

            // The second component, i × 0.0, is zero for both trails.
            shader.setUniformf("u_smokeOffset", this.smokeOffset, i * 0.0F);

            Mesh mesh = this.smokeTrails[i].mesh;
            int vertexCount;
            // The index count is used when the index buffer has any capacity; otherwise the vertex
            // count is used.
            if (mesh.indexData.getNumMaxIndices() > 0) {
                vertexCount = mesh.indexData.getNumIndices();
            } else {
                vertexCount = mesh.vertexData.getNumVertices();
            }
            mesh.render(shader, 4, 0, vertexCount, true);
        }

        GLES20.glDisable(3042);
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resize(int width, int height) {
        // Both viewports are 16 units wide, with the height following the aspect ratio: 1080×1920
        // gives 16 / 1080 × 1920 ≈ 28.44.
        Viewport[] viewports = new Viewport[]{this.camera, this.hudCamera};
        for (int i = 0; i < 2; i++) {
            Camera cam = viewports[i];
            cam.viewportWidth = 16.0F;
            cam.viewportHeight = 16.0F / width * height;
            cam.position.z = 16.0F;
        }
        // Only hudCamera is updated here; camera is updated at the start of every drawFrame.
        this.hudCamera.update();
        this.particleBatch.resize(256, width, height);

        KeyValueMap.Values<SpawnCurves> it = this.envParticleLayers.values();
        while (it.hasNext()) {
            SpawnCurves sc = it.next();
            Camera cam = this.camera;
            sc.halfHeight = cam.viewportHeight / 2.0F;

            // All active particles go back to the pool and the list is cleared before refilling.
            FastArray.ArrayIterator<ParticleSpawnState> pu = sc.active.iterator();
            while (pu.hasNext()) {
                ParticleSpawnState particle = pu.next();
                sc.pool.free(particle);
            }
            sc.active.clear();

            float viewWidth = cam.viewportWidth;
            float viewHeight = cam.viewportHeight;
            // Landscape keeps the base interval. Portrait scales it by width / height, for example
            // 16 / 28.44 ≈ 0.5625.
            sc.effectiveIntervalRange = viewWidth > viewHeight ? sc.spawnIntervalRange : RangesKt.scale(sc.spawnIntervalRange, viewWidth / viewHeight);

            float spreadY = ((Number) sc.sizeRange.getEnd()).floatValue() / 2.0F + sc.halfHeight;
            float startX = ((Number) sc.sizeRange.getEnd()).floatValue() / 2.0F + sc.spawnX;
            // Time a particle needs to cross the screen at average speed.
            float travelTime = cam.viewportWidth / RangesKt.lerp(sc.speedRange, 0.5F);
            // Example: width 16 at a mid speed of 2 gives 8 s; with a mid interval of 0.5 that is
            // 16 particles. A 0/0 result is NaN and throws.
            float ratio = travelTime / RangesKt.lerp(sc.effectiveIntervalRange, 0.5F);
            if (Float.isNaN(ratio)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            int particleCount = Math.round(ratio);

            // Particles are initialized the same way as in drawFrame's spawn loop, but the spawn
            // timer is left unchanged.
            for (int i_ = 0; i_ < particleCount; i_++) {
                ParticleSpawnState pu_ = sc.pool.obtain();
                float minY = -spreadY;
                pu_.baseY = androidx.activity.e_2.f(spreadY, minY, ColorPalette.rng.nextFloat(), minY);
                pu_.startX = startX;
                pu_.speed = RangesKt.randomBetween(sc.speedRange, true);
                pu_.pulseFrequency = RangesKt.randomIn(sc.pulseFrequencyRange);
                pu_.pulsePhase = ColorPalette.random(6.2831855F);
                pu_.waveFrequency = RangesKt.randomIn(sc.waveFrequencyRange);
                pu_.waveAmplitude = RangesKt.randomIn(sc.waveAmplitudeRange);
                pu_.wavePhase = ColorPalette.random(6.2831855F);
                pu_.size = RangesKt.randomBetween(sc.sizeRange, true);
                sc.active.add(pu_);
            }

            // Spread the initial particles along their path so the screen starts filled.
            FastArray.ArrayIterator<ParticleSpawnState> spawned = sc.active.iterator();
            while (spawned.hasNext()) {
                // Each elapsed value is random up to travelTime, so x lands somewhere between
                // startX and the far side.
                spawned.next().elapsed = ColorPalette.random(travelTime);
            }
        }

    }

    @Override
    public final void resume() {
    }
}
