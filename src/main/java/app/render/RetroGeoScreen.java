/*
 * Draws a stylised 3D scene each frame: a spinning spheroid with a slightly larger wire shell, a
 * textured floor, orbiting sparks, and film grain with dust specks laid over the result. drawFrame
 * samples the active effect for a level and a speed value, eases them through tweens on
 * cameraRig's manager, and uses them to drive model scale, line brightness, spark speed and
 * chromatic shift. The frame is built in passes: glow geometry into the post processor, then the
 * lit scene, then the post-processed glow, then a line overlay, then grain and dust. resize sets
 * the camera viewport, camera distance, grain sizes and line width that drawFrame reads, so it
 * must run before the first frame draws. The nested asset group loads every model, shader and
 * texture synchronously in its constructor.
 */
package app.render;


import tween.ParamSinkTarget;
import tween.Tween;

import app.color.ColorMath;
import app.color2.ColorConversions;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;

import callbacks.ParamSink;

import com.badlogic.gdx.math.Matrix4;

import app.theme.palette.BaseRenderer;
import app.theme.palette.SceneGroup;
import app.theme.palette.Settings2;

import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.settings2.ScreenEventDispatcher;

import java.util.Random;


import com.badlogic.gdx.assets.loaders.TextureLoader;

import ktx.assets.ManagedAsset;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;


import post.BlendPass;
import post.PostProcessor;

import com.badlogic.gdx.InputProcessor;

import tween.Easing;
import tween.EtherScaleKey;
import tween.TweenClock;
import tween.TweenManager;

import data.ZoneData;

public final class RetroGeoScreen extends BaseRenderer implements EtherScaleKey {
    /**
     * Line width for the final wire overlay, at least 1 and growing with the larger screen side
     * (1920 wide gives 2.4).
     */
    public float uiScale;
    public float elapsedTime;
    /**
     * Distance of the camera from the origin: 1 in landscape and 1.5 in portrait, set by resize.
     */
    public float cameraDistance;
    /**
     * Accumulated frame time that drives the camera roll in pulse mode.
     */
    public float spinAngle;
    /**
     * Spheroid rotation in degrees, kept in 0..360 by advancing 55 degrees per second.
     */
    public float rotation;
    /**
     * Last sampled effect level; a new tween starts only when a fresh sample differs from it.
     */
    public float lastLevel;
    public float lastSpeed;
    /**
     * Owns the tween manager that every tween in this class starts on; it is advanced once per
     * frame with the clamped delta.
     */
    public final TweenClock cameraRig = new TweenClock();
    public final Assets2 sceneAssets;
    public final Color tintA;
    public final Color tintB;
    public final Color fogColor;
    public final Color glowColor;
    public final Random random;
    public float brightness;
    /**
     * Eased level value; besides driving the tween, its value above zero makes drawFrame reuse
     * lastLevel instead of sampling again.
     */
    public final ZoneData levelTween;
    public final ZoneData speedTween;
    public final Color tempColor;
    /**
     * Holds the grain tile size in noise-texture units, set by resize and sent as u_grainInverse.
     */
    public final Vector2 grainOffset;
    public final ParticleField shapeGroup;
    public final ModelBatch modelBatch;
    /**
     * Ambient light of the lit scene environment, reset to 0.2 grey every frame.
     */
    public final ColorAttribute sceneStage;
    /**
     * The single directional light of the lit scene; its color follows the main theme color each
     * frame.
     */
    public final DirectionalLight modelTransform;
    public final Environment blendPassTarget;
    public final Environment glowStage;
    public final ParticleSystemRenderer dustSystem;
    public final PerspectiveCamera camera;
    public final PostProcessor postProcess;
    public final BlendPass blendPass;
    /**
     * Camera wobble state in degrees: x is added to the orbit angle and y is the camera height,
     * both eased by applyRandomWobble.
     */
    public final Vector2 cameraTarget;
    public final ParamSink shapeCallback;
    public final ScreenEventDispatcher levelCallback;
    public final ScreenEventDispatcher speedCallback;
    /** Scratch for the spheroid's rotation. */
    public final Quaternion tmpQuat = new Quaternion();
    /** One dust quad: four corners of x, y, packed color, u, v. */
    public final float[] dustVertices = new float[20];

    /**
     * Builds helpers, environments and renderers, passing disposable ones to register; the asset
     * group is built first because the dust renderer needs its specks shader.
     */
    public RetroGeoScreen(BaseRenderer.RendererArgs args) {
        super(args);
        Assets2 loadedAssets = new Assets2();
        register(loadedAssets);
        sceneAssets = loadedAssets;
        tintA = new Color();
        tintB = new Color();
        fogColor = new Color();
        glowColor = new Color();
        random = new Random();
        brightness = 0.7F;
        levelTween = new ZoneData();
        speedTween = new ZoneData();
        tempColor = new Color();
        grainOffset = new Vector2();
        ParticleField field = new ParticleField();
        register(field);
        shapeGroup = field;
        DefaultRenderableSorter sorter = new DefaultRenderableSorter();
        ModelBatch batch = new ModelBatch(sorter);
        register(batch);
        modelBatch = batch;
        long attributeType = ColorAttribute.AmbientLight;
        sceneStage = new ColorAttribute(attributeType, new Color());
        DirectionalLight light = new DirectionalLight();
        Color lightColor = new Color();
        light.color.set(lightColor);
        light.direction.set(0.75F, 1.5F, 1.5F);
        modelTransform = light;
        Environment environment = new Environment();
        environment.set(sceneStage);
        // The environment may already hold a directional-lights attribute, so it is reused if
        // present and created only when missing, then the light is appended.
        DirectionalLightsAttribute lights = (DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.Type);
        if (lights == null) {
            lights = new DirectionalLightsAttribute();
            environment.set(lights);
        }
        lights.lights.add(modelTransform);
        blendPassTarget = environment;
        // A second environment with only an ambient color, used when the spheroid is drawn into
        // the glow pass.
        Environment glowEnvironment = new Environment();
        glowEnvironment.set(new ColorAttribute(attributeType, new Color()));
        glowStage = glowEnvironment;
        ParticleSystemRenderer dust = new ParticleSystemRenderer(sceneAssets.specksShader.getAsset());
        register(dust);
        dustSystem = dust;
        camera = new PerspectiveCamera();
        // Post-processing target; autoClear is turned off because drawFrame clears the buffers
        // itself after begin.
        PostProcessor processor = new PostProcessor(7.0F, true);
        register(processor);
        processor.autoClear = false;
        postProcess = processor;
        // Blend pass used for the grain overlay, with blending enabled and the same source and
        // destination factors for color and alpha.
        BlendPass blend = new BlendPass();
        register(blend);
        blend.blending = true;
        blend.srcRgb = 1;
        blend.dstRgb = 771;
        blend.srcAlpha = 1;
        blend.dstAlpha = 771;
        blendPass = blend;
        cameraTarget = new Vector2();
        // Each spark takes the shape region picked by Settings2.blendMode; onResume repeats this
        // so the sparks follow the current setting.
        TextureRegion shape = assets.trRetroGeometricShapes[Settings2.blendMode];
        Spark[] sparks = shapeGroup.sparks;
        for (Spark spark : sparks) {
            spark.setRegion(shape);
        }
        // Starts the first camera wobble tween straight away so the camera drifts from the first
        // frame.
        applyRandomWobble();
        shapeCallback = new ParamSink(this);
        // Completion targets for the level and speed tweens, told apart by the ids 1 and 2.
        levelCallback = new ScreenEventDispatcher(1, this);
        speedCallback = new ScreenEventDispatcher(2, this);
    }

    @Override
    public final InputProcessor createDrawer() {
        return null;
    }

    @Override
    public final void drawFrame(float xOffset) {
        // Delta is capped at 0.1 seconds, so a two second stall advances all motion by only 0.1.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1F);
        // While active is set, delta is forced to zero and every time-driven motion holds still
        // for the frame.
        if (active) {
            delta = 0.0F;
        }
        if (Settings2.pulse) {
            // Pulse mode orbits the camera: it starts at (cameraDistance, target.y, 0) and turns
            // about Y by target.x + 270 degrees. With target.x = 0 the turn of 270 degrees carries
            // (d, y, 0) to (0, y, d), the same side as the fixed camera of the other branch.
            Vector3 position = camera.position;
            position.set(cameraDistance, cameraTarget.y, 0.0F);
            position.rotate(Vector3.Y, cameraTarget.x + 270);
            camera.lookAt(0.0F, 0.0F, 0.0F);
            camera.up.set(0.0F, 1.0F, 0.0F);
            spinAngle += delta;
            Vector3 up = camera.up;
            Vector3 direction = camera.direction;
            direction.nor();
            // Rolls the up vector about the normalised view direction by up to 7 degrees each way,
            // on a slow sine of spinAngle.
            up.rotate(direction, MathUtils.sin(spinAngle * 0.6F) * 7);
        } else {
            camera.position.set(0.0F, 0.0F, cameraDistance);
            camera.up.set(0.0F, 1.0F, 0.0F);
            camera.lookAt(0.0F, 0.0F, 0.0F);
        }
        camera.update();
        // Advances all running tweens before the tweened values are read below.
        cameraRig.update(this, delta);
        float level;
        // A new level sample is taken only when the eased value has fallen to zero or below;
        // otherwise the last sample is kept.
        if (levelTween.value > 0.0F) {
            level = lastLevel;
        } else {
            level = getActiveEffect().sample(2500.0F);
        }
        if (lastLevel != level) {
            lastLevel = level;
            ZoneData levelValue = levelTween;
            // Rises ease in over 0.05 seconds and falls over 0.3 seconds, giving a fast attack and
            // a slower release.
            float duration = level > levelValue.value ? 0.05F : 0.3F;
            Tween tween = Tween.to(levelValue, level);
            tween.duration(duration);
            tween.ease(Easing.standard());
            tween.setCallback(levelCallback);
            tween.start(cameraRig.manager);
        }
        float speed;
        if (speedTween.value > 0.0F) {
            speed = lastSpeed;
        } else {
            // Speed follows the same rule as level: sample only when the eased value is zero or
            // below, then tween on change.
            speed = getActiveEffect().sample(60.0F);
        }
        if (lastSpeed != speed) {
            lastSpeed = speed;
            ZoneData speedValue = speedTween;
            float duration = speed > speedValue.value ? 0.05F : 0.3F;
            Tween tween = Tween.to(speedValue, speed);
            tween.duration(duration);
            tween.ease(Easing.standard());
            tween.setCallback(speedCallback);
            tween.start(cameraRig.manager);
        }
        float currentSpeed = speedTween.value;
        // Maps eased speed to spheroid scale: speed 0 gives 0.65, speed 1 gives 0.8.
        float modelScale = currentSpeed * 0.15000004F + 0.65F;
        tempColor.set(lifecycle.retroMain);
        // tintA is the main theme color dimmed by brightness; with brightness 0.7 a red of 1.0
        // becomes 0.7, alpha unchanged, then clamped to 0..1.
        Color tint = tintA;
        tint.set(tempColor);
        float scale = brightness;
        tint.r *= scale;
        tint.g *= scale;
        tint.b *= scale;
        tint.a *= 1.0F;
        tint.clamp();
        Color neutral = Color.WHITE;
        tintB.set(neutral);
        // Fog color is the main theme color darkened by half; it tints the wire shell in the glow
        // pass.
        fogColor.set(tempColor);
        ColorMath.darken(0.5F, fogColor);
        glowColor.set(tintA);
        sceneStage.color.set(0.2F, 0.2F, 0.2F, 1.0F);
        modelTransform.color.set(tempColor);
        // Floor line color starts from the secondary theme color, is lightened by up to 0.3 at
        // full level, then moved halfway toward white.
        sceneAssets.lineRenderer.color.set(lifecycle.retroSecondary);
        float currentLevel = levelTween.value;
        if (currentLevel != 0.0F) {
            ColorMath.lighten(currentLevel * 0.3F, sceneAssets.lineRenderer.color);
        }
        ColorConversions.interpolate(sceneAssets.lineRenderer.color, neutral, 0.5F);
        // At the 0.1 second delta cap the spheroid turns at most 5.5 degrees per frame.
        rotation = (55.0F * delta + rotation) % 360.0F;
        ParticleField field = shapeGroup;
        // Spark speed scales with level: at level 0 sparks advance at 0.4 of real time, at level 1
        // at full speed.
        float step = (0.6F * levelTween.value + 0.4F) * delta;
        Color sparkColor = glowColor;
        // Packed once, since every spark gets the same glow color this frame.
        float packedColor = sparkColor.toFloatBits();
        for (Spark spark : field.sparks) {
            // Each spark's spin advances by its own rate and wraps at 180 degrees.
            float spin = spark.spin = (spark.lifeRatio * step + spark.spin) % 180.0F;
            Vector2 offset = ParticleRanges.SCRATCH;
            offset.x = -spark.speed * spark.orbitSign;
            offset.y = 0.0F;
            // The radius vector (-speed * orbitSign, 0) is turned by spin * orbitSign degrees;
            // speed 2, sign 1 and spin 90 give (0, -2), so x = 0 and depth = -2.
            offset.rotateDeg(spin * spark.orbitSign);
            // Bob time wraps at the spark's period, and the height is a sine of it scaled by
            // scaleStep and offset by drift.
            float bobTime = spark.bobTime = (spark.bobTime + step) % spark.period;
            float height = MathUtils.sin(spark.angularSpeed * bobTime + spark.phase) * spark.scaleStep + spark.drift;
            float offsetX = offset.x;
            float offsetY = offset.y;
            spark.x = offsetX;
            spark.y = height;
            spark.depth = offsetY;
            spark.rotate(spark.mesh, spark.lifeTime * step);
            spark.color = packedColor;
        }
        // The transform is rebuilt from identity each frame: scale first, then the tilted-axis
        // rotation, then the bob.
        sceneAssets.spheroidRenderable.transform.idt();
        sceneAssets.spheroidRenderable.transform.scl(modelScale);
        Matrix4 spheroidTransform = sceneAssets.spheroidRenderable.transform;
        float spheroidAngle = rotation;
        if (spheroidAngle != 0.0F) {
            Quaternion quat = tmpQuat;
            // The axis (0, 1, 0.5) tilts the spin off vertical, and the degree angle is converted
            // to radians for this call.
            quat.setFromAxisRad(0.0F, 1.0F, 0.5F, spheroidAngle * 0.017453292F);
            spheroidTransform.rotate(quat);
        }
        // Outside pulse mode the spheroid bobs 0.05 units on a sine of elapsed time, since the
        // camera there stays fixed.
        if (!Settings2.pulse) {
            sceneAssets.spheroidRenderable.transform.translate(0.0F, MathUtils.sin(elapsedTime * 2.0F) * 0.05F, 0.0F);
        }
        sceneAssets.spheroidMirror.transform.idt();
        // The shell is 0.7 percent larger than the spheroid and gets the same rotation and bob, so
        // the wire lines sit just outside the surface.
        sceneAssets.spheroidMirror.transform.scl(modelScale * 1.007F);
        Matrix4 mirrorTransform = sceneAssets.spheroidMirror.transform;
        float mirrorAngle = rotation;
        if (mirrorAngle != 0.0F) {
            Quaternion quat = tmpQuat;
            quat.setFromAxisRad(0.0F, 1.0F, 0.5F, mirrorAngle * 0.017453292F);
            mirrorTransform.rotate(quat);
        }
        if (!Settings2.pulse) {
            sceneAssets.spheroidMirror.transform.translate(0.0F, MathUtils.sin(elapsedTime * 2.0F) * 0.05F, 0.0F);
        }
        // Floor sits 4 units below the origin, scaled by 80.
        sceneAssets.floorRenderable.transform.idt();
        sceneAssets.floorRenderable.transform.translate(0.0F, -4.0F, 0.0F);
        sceneAssets.floorRenderable.transform.scl(80.0F);
        ParticleSystemRenderer dust = dustSystem;
        Array<TextureAtlas.AtlasRegion> regions = sceneAssets.dustRegions;
        // Dust is reseeded when its timer runs out: all active particles go back to the pool and a
        // new random set is drawn.
        if ((dust.timer -= delta) <= 0.0F) {
            Array.ArrayIterator<ParticleSystemRenderer.Particle> expired = dust.active.iterator();
            while (expired.hasNext()) {
                ParticleSystemRenderer.Particle particle = expired.next();
                dust.pool.free(particle);
            }
            dust.active.clear();
            Random dustRandom = dust.random;
            int[] range = ParticleSystemRenderer.COUNT_RANGE;
            // Count is uniform over COUNT_RANGE, both ends included.
            int count = dustRandom.nextInt(range[1] - range[0] + 1) + range[0];
            for (int index = 0; index < count; index++) {
                ParticleSystemRenderer.Particle particle = (ParticleSystemRenderer.Particle) dust.pool.obtain();
                Vector2 position = particle.position;
                // Positions fall in -1..1 on each axis of the dust overlay view, with a random
                // rotation and a random region from the dust atlas.
                float positionX = dust.random.nextFloat() * 2.0F + -1.0F;
                float positionY = dust.random.nextFloat() * 2.0F + -1.0F;
                position.x = positionX;
                position.y = positionY;
                particle.rotation = dust.random.nextFloat() * 360.0F;
                particle.region = regions.get(dust.random.nextInt(regions.size));
                dust.active.add(particle);
            }
            // Adds 0.1 until the timer is positive again, so a large delta still leaves the next
            // reseed at most 0.1 seconds away.
            while (dust.timer <= 0.0F) {
                dust.timer += 0.1F;
            }
        }
        // Glow pass: the spheroid in the ambient-only environment, the wire shell in fog color and
        // the sparks go into the post processor's target.
        postProcess.begin();
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // color and depth buffers
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        sceneAssets.lineShader.color.set(fogColor);
        Gdx.gl.glLineWidth(1.0F);
        modelBatch.begin(camera);
        modelBatch.render(sceneAssets.spheroidRenderable, glowStage);
        modelBatch.render(sceneAssets.spheroidMirror, sceneAssets.lineShader);
        modelBatch.end();
        camera.far = 80.0F;
        shapeGroup.draw(camera, assets.sGlowAdditive);
        postProcess.end();
        // Lit pass on the main buffer: cleared to the background theme color, then the spheroid
        // with ambient and directional light, the floor and the sparks again.
        Color clear = lifecycle.retroBackground;
        Gdx.gl.glClearColor(clear.r, clear.g, clear.b, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        modelBatch.begin(camera);
        modelBatch.render(sceneAssets.spheroidRenderable, blendPassTarget);
        modelBatch.render(sceneAssets.floorRenderable, sceneAssets.lineRenderer);
        modelBatch.end();
        shapeGroup.draw(camera, assets.sGlowAdditive);
        postProcess.configure(1, true, 1);
        // With color separation on, the glow is composited through the glow shader with a
        // chromatic shift of speed * 0.012; otherwise it is composited with no custom shader.
        if (Settings2.colorSeparation) {
            postProcess.setShader(sceneAssets.glowShader.getAsset());
            sceneAssets.glowShader.getAsset().setUniformf("u_chromaticShift", speedTween.value * 0.012F);
            postProcess.render();
        } else {
            PostProcessor processor = postProcess;
            processor.setShader(null);
            processor.render();
        }
        // Line overlay: the spheroid is drawn again in white lines at uiScale width.
        sceneAssets.lineShader.color.set(tintB);
        PerspectiveCamera lineCamera = camera;
        // The camera is nudged 0.0005 along z for this draw and moved back right after, so the
        // later passes see the unchanged camera.
        lineCamera.position.z -= 0.0005F;
        lineCamera.update();
        Gdx.gl.glLineWidth(uiScale);
        modelBatch.begin(camera);
        modelBatch.render(sceneAssets.spheroidRenderable, sceneAssets.lineShader);
        modelBatch.end();
        lineCamera.position.z += 0.0005F;
        lineCamera.update();
        // elapsedTime grows by the clamped delta, so it also stops while active is set.
        elapsedTime += delta;
        // Grain pass when shadow is set: the noise texture goes on unit 1 and the vignette on unit
        // 0, matching the sampler uniforms set below.
        if (Settings2.shadow) {
            ShaderProgram grain = sceneAssets.grainShader.getAsset();
            grain.bind();
            Vector2 grainSize = grainOffset;
            grain.setUniformf("u_grainInverse", grainSize.x, grainSize.y);
            // A random offset inside one grain tile moves the noise every frame, and flicker is a
            // random factor between 0.96 and 1.0.
            grain.setUniformf("u_grainOffset", random.nextFloat() * grainOffset.x, random.nextFloat() * grainOffset.y);
            grain.setUniformf("u_flicker", random.nextFloat() * 0.04000002F + 0.96F);
            sceneAssets.noiseTexture.getAsset().bind(1);
            assets.vignetteTexture.bind(0);
            grain.setUniformi("u_texture", 0);
            grain.setUniformi("u_noiseTexture", 1);
            blendPass.apply(grain);
            ParticleSystemRenderer dustRenderer = dustSystem;
            // Dust is drawn only when particles exist and only within the grain pass, through the
            // dust renderer's own sprite batch and orthographic view.
            if (dustRenderer.active.size != 0) {
                dustRenderer.batch.setProjectionMatrix(dustRenderer.camera.combined);
                dustRenderer.batch.begin();
                // depth test
                Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                Array.ArrayIterator<ParticleSystemRenderer.Particle> particles = dustRenderer.active.iterator();
                while (particles.hasNext()) {
                    ParticleSystemRenderer.Particle particle = particles.next();
                    SpriteBatch spriteBatch = dustRenderer.batch;
                    TextureRegion region = particle.region;
                    Vector2 position = particle.position;
                    float x = position.x;
                    float y = position.y;
                    float angle = particle.rotation;
                    // The batch was begun just above, so this check stops a draw outside begin and
                    // end.
                    if (!spriteBatch.isDrawing()) {
                        throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
                    }
                    float[] vertices = dustVertices;
                    Texture texture = region.getTexture();
                    // A texture change starts a new batch. Otherwise the quad is appended until
                    // the vertex array is full.
                    // Each dust quad is 0.02 units square, centred 0.01 past the particle
                    // position. Its local corners span -0.01..0.01 around that centre, so an
                    // unrotated particle at (0.3, 0.5) covers 0.3..0.32 by 0.5..0.52, and rotation
                    // turns it about its centre.
                    float localY2 = 0.01F;
                    float worldOriginX = x + 0.01F;
                    float worldOriginY = y + 0.01F;
                    float localX1;
                    float localY1;
                    float localX2;
                    float localX3;
                    float localY3;
                    float localX4;
                    float localY4;
                    if (angle != 0.0F) {
                        float cos = MathUtils.cosDeg(angle);
                        float sin = MathUtils.sinDeg(angle);
                        float cosNear = cos * -0.01F;
                        float sinNear = -0.01F * sin;
                        localX1 = cosNear - sinNear;
                        localY1 = cosNear + sinNear;
                        float sinFar = sin * 0.01F;
                        localX2 = cosNear - sinFar;
                        float cosFar = cos * 0.01F;
                        localY2 = sinNear + cosFar;
                        localX3 = cosFar - sinFar;
                        localY3 = sinFar + cosFar;
                        // The fourth corner closes the parallelogram from the other three: x4 = x3
                        // - x2 + x1.
                        localX4 = localX3 - localX2 + localX1;
                        localY4 = localY3 - (localY2 - localY1);
                    } else {
                        // localY2 keeps its initial 0.01 in this branch, so the corners are
                        // (-0.01,-0.01), (-0.01,0.01), (0.01,0.01) and (0.01,-0.01).
                        localY3 = 0.01F;
                        localX3 = 0.01F;
                        localX4 = 0.01F;
                        localX2 = -0.01F;
                        localX1 = -0.01F;
                        localY1 = -0.01F;
                        localY4 = -0.01F;
                    }
                    float x1 = localX1 + worldOriginX;
                    float y1 = localY1 + worldOriginY;
                    float x2 = localX2 + worldOriginX;
                    float y2 = localY2 + worldOriginY;
                    float x3 = localX3 + worldOriginX;
                    float y3 = localY3 + worldOriginY;
                    float x4 = localX4 + worldOriginX;
                    float y4 = localY4 + worldOriginY;
                    // Corner 1 takes (u, v2), corner 2 (u, v), corner 3 (u2, v) and corner 4 (u2,
                    // v2), so the region is mapped upright onto the quad.
                    float u = region.getU();
                    float v2 = region.getV2();
                    float u2 = region.getU2();
                    float v = region.getV();
                    float color = spriteBatch.getPackedColor();
                    int idx = 0;
                    // per corner: x, y, packed color, u, v
                    vertices[idx] = x1;
                    vertices[idx + 1] = y1;
                    vertices[idx + 2] = color;
                    vertices[idx + 3] = u;
                    vertices[idx + 4] = v2;
                    vertices[idx + 5] = x2;
                    vertices[idx + 6] = y2;
                    vertices[idx + 7] = color;
                    vertices[idx + 8] = u;
                    vertices[idx + 9] = v;
                    vertices[idx + 10] = x3;
                    vertices[idx + 11] = y3;
                    vertices[idx + 12] = color;
                    vertices[idx + 13] = u2;
                    vertices[idx + 14] = v;
                    vertices[idx + 15] = x4;
                    vertices[idx + 16] = y4;
                    vertices[idx + 17] = color;
                    vertices[idx + 18] = u2;
                    vertices[idx + 19] = v2;
                    // All 20 floats are passed as one quad together with the region's texture.
                    spriteBatch.draw(texture, vertices, 0, idx + 20);
                }
                dustRenderer.batch.end();
            }
        }
    }

    /**
     * Picks a new wobble target: an azimuth of 10 to 11 degrees and a height of 0.11 to 0.132,
     * each with a random sign, eased over 7 seconds.
     */
    public final void applyRandomWobble() {
        Vector2 target = cameraTarget;
        float azimuthFactor = MathUtils.randomSign();
        float azimuth = (MathUtils.random(1.0F) + 10.0F) * azimuthFactor;
        float elevationFactor = MathUtils.randomSign();
        float elevation = (MathUtils.random(0.022F) + 0.11F) * elevationFactor;
        // The tween comes from a pool: a fresh one is bound to cameraTarget, a used one is
        // reinitialized.
        ParamSinkTarget tween = (ParamSinkTarget) ParamSinkTarget.pool.obtain();
        if (tween.initialized) {
            tween.reinitialize();
        } else {
            tween.target = target;
        }
        float[] targetValues = tween.targetValues;
        targetValues[0] = azimuth;
        targetValues[1] = elevation;
        tween.setDuration(7.0F);
        tween.setEase(Easing.standard());
        // When this tween finishes, shapeCallback is its callback.
        tween.setCallback(shapeCallback);
        tween.start(cameraRig.manager);
    }

    @Override
    public final void dispose() {}

    @Override
    public final TweenManager getScaleKey() {
        return cameraRig.manager;
    }

    @Override
    public final void resize(int width, int height) {
        PerspectiveCamera perspective = camera;
        float widthF = width;
        perspective.viewportWidth = widthF;
        float heightF = height;
        perspective.viewportHeight = heightF;
        perspective.near = 0.6F;
        perspective.far = 80.0F;
        perspective.fieldOfView = 67.0F;
        // For 1920 by 1080 and scale 1 the grain is 70 across and 39.375 high before it is divided
        // by the noise texture width.
        if (width > height) {
            cameraDistance = 1.0F;
            Vector2 grain = grainOffset;
            grain.y = (grain.x = 70 * scale) / widthF * heightF;
        } else {
            cameraDistance = 1.5F;
            Vector2 grain = grainOffset;
            grain.x = (grain.y = 70 * scale) / heightF * widthF;
        }
        grainOffset.scl(1.0F / sceneAssets.noiseTexture.getAsset().getWidth());
        // Line width is the larger side over 800, never below 1.
        uiScale = Math.max(1.0F, Math.max(width, height) / 800.0F);
        ParticleSystemRenderer dust = dustSystem;
        // The dust view is 0.96 units along the longer side; 1920 by 1080 gives 0.96 by 0.54.
        float viewportWidth = 0.96000004F;
        float viewportHeight;
        if (width > height) {
            viewportHeight = 0.96000004F / widthF * heightF;
        } else {
            viewportWidth = 0.96000004F / heightF * widthF;
            viewportHeight = 0.96000004F;
        }
        // orthographic view for the dust overlay, origin at the bottom left
        OrthographicCamera ortho = dust.camera;
        ortho.up.set(0.0F, 1.0F, 0.0F);
        ortho.direction.set(0.0F, 0.0F, -1.0F);
        Vector3 position = ortho.position;
        float zoom = ortho.zoom;
        // Placing the camera at half the zoomed extents puts view coordinate (0, 0) at the bottom
        // left.
        position.set(zoom * viewportWidth / 2.0F, zoom * viewportHeight / 2.0F, 0.0F);
        ortho.viewportWidth = viewportWidth;
        ortho.viewportHeight = viewportHeight;
        ortho.update();
        postProcess.resize(256, width, height);
    }

    @Override
    public final void onPause() {}

    @Override
    public final void onResume() {
        ParticleField field = shapeGroup;
        TextureRegion shape = assets.trRetroGeometricShapes[Settings2.blendMode];
        Spark[] sparks = field.sparks;
        for (Spark spark : sparks) {
            spark.setRegion(shape);
        }
    }

    /**
     * Asset group under "retrogeo/": each file is queued on the shared manager and wrapped in a
     * ManagedAsset added to the registry, then everything is loaded at once.
     */
    public static final class Assets2 extends SceneGroup {
        public final ManagedAsset<ShaderProgram> grainShader;
        public final ManagedAsset<ShaderProgram> specksShader;
        public final ManagedAsset<ShaderProgram> glowShader;
        public final ManagedAsset<Texture> noiseTexture;
        public final ModelInstance spheroidRenderable;
        public final ModelInstance spheroidMirror;
        public final ModelInstance floorRenderable;
        public final Array<TextureAtlas.AtlasRegion> dustRegions;
        public final ParticleDepthShader lineShader;
        public final FloorShader lineRenderer;

        public Assets2() {
            super("retrogeo/");
            AssetManager spheroidManager = manager;
            String spheroidPath = "retrogeo/" + "spheroid.g3dj";
            // Model, shader and atlas descriptors pass no load parameters; only the two textures
            // below get custom ones.
            AssetDescriptor spheroidDescriptor = new AssetDescriptor<>(spheroidPath, Model.class, null);
            spheroidManager.load(spheroidDescriptor);
            ManagedAsset<Model> spheroid = new ManagedAsset<>(spheroidManager, spheroidDescriptor);
            registry.add(spheroid);
            AssetManager floorManager = manager;
            String floorPath = "retrogeo/" + "floor.g3db";
            AssetDescriptor floorDescriptor = new AssetDescriptor<>(floorPath, Model.class, null);
            floorManager.load(floorDescriptor);
            ManagedAsset<Model> floor = new ManagedAsset<>(floorManager, floorDescriptor);
            registry.add(floor);
            AssetManager grainManager = manager;
            String grainPath = "retrogeo/" + "filmgrain.vert";
            AssetDescriptor grainDescriptor = new AssetDescriptor<>(grainPath, ShaderProgram.class, null);
            grainManager.load(grainDescriptor);
            ManagedAsset<ShaderProgram> grain = new ManagedAsset<>(grainManager, grainDescriptor);
            registry.add(grain);
            grainShader = grain;
            AssetManager specksManager = manager;
            String specksPath = "retrogeo/" + "filmspecks.vert";
            AssetDescriptor specksDescriptor = new AssetDescriptor<>(specksPath, ShaderProgram.class, null);
            specksManager.load(specksDescriptor);
            ManagedAsset<ShaderProgram> specks = new ManagedAsset<>(specksManager, specksDescriptor);
            registry.add(specks);
            specksShader = specks;
            AssetManager lineManager = manager;
            String linePath = "retrogeo/" + "line.vert";
            AssetDescriptor lineDescriptor = new AssetDescriptor<>(linePath, ShaderProgram.class, null);
            lineManager.load(lineDescriptor);
            ManagedAsset<ShaderProgram> lineProgram = new ManagedAsset<>(lineManager, lineDescriptor);
            registry.add(lineProgram);
            AssetManager floorShaderManager = manager;
            String floorShaderPath = "retrogeo/" + "floor.vert";
            AssetDescriptor floorShaderDescriptor = new AssetDescriptor<>(floorShaderPath, ShaderProgram.class, null);
            floorShaderManager.load(floorShaderDescriptor);
            ManagedAsset<ShaderProgram> floorProgram = new ManagedAsset<>(floorShaderManager, floorShaderDescriptor);
            registry.add(floorProgram);
            AssetManager glowManager = manager;
            String glowPath = "retrogeo/" + "postGlow.vert";
            AssetDescriptor glowDescriptor = new AssetDescriptor<>(glowPath, ShaderProgram.class, null);
            glowManager.load(glowDescriptor);
            ManagedAsset<ShaderProgram> glow = new ManagedAsset<>(glowManager, glowDescriptor);
            registry.add(glow);
            glowShader = glow;
            AssetManager dustManager = manager;
            String dustPath = "retrogeo/" + "dust.pack";
            AssetDescriptor dustDescriptor = new AssetDescriptor<>(dustPath, TextureAtlas.class, null);
            dustManager.load(dustDescriptor);
            ManagedAsset<TextureAtlas> dust = new ManagedAsset<>(dustManager, dustDescriptor);
            registry.add(dust);
            // Floor texture parameters: repeat wrap with mipmaps and trilinear minification so the
            // large tiled floor stays smooth at a distance.
            TextureLoader.TextureParameter floorParams = new TextureLoader.TextureParameter();
            floorParams.minFilter = Texture.TextureFilter.MipMapLinearLinear;
            floorParams.magFilter = Texture.TextureFilter.Linear;
            Texture.TextureWrap repeat = Texture.TextureWrap.Repeat;
            floorParams.wrapU = repeat;
            floorParams.wrapV = repeat;
            floorParams.genMipMaps = true;
            AssetManager floorTextureManager = manager;
            String floorTexturePath = "retrogeo/" + "floor.png";
            AssetDescriptor floorTextureDescriptor = new AssetDescriptor<>(floorTexturePath, Texture.class, floorParams);
            floorTextureManager.load(floorTextureDescriptor);
            ManagedAsset<Texture> floorTexture = new ManagedAsset<>(floorTextureManager, floorTextureDescriptor);
            registry.add(floorTexture);
            TextureLoader.TextureParameter noiseParams = new TextureLoader.TextureParameter();
            // Noise is loaded as an alpha-only texture with repeat wrap, so random grain offsets
            // tile across the screen.
            noiseParams.format = Pixmap.Format.Alpha;
            noiseParams.minFilter = Texture.TextureFilter.Nearest;
            noiseParams.magFilter = Texture.TextureFilter.Linear;
            noiseParams.wrapU = repeat;
            noiseParams.wrapV = repeat;
            AssetManager noiseManager = manager;
            String noisePath = "retrogeo/" + "noise.png";
            AssetDescriptor noiseDescriptor = new AssetDescriptor<>(noisePath, Texture.class, noiseParams);
            noiseManager.load(noiseDescriptor);
            ManagedAsset<Texture> noise = new ManagedAsset<>(noiseManager, noiseDescriptor);
            registry.add(noise);
            noiseTexture = noise;
            // Blocks until every queued asset is loaded; all getAsset calls come after this.
            finishLoading();
            // Uses the highest anisotropic level when above 2; otherwise the floor falls back to
            // nearest filtering.
            if (GLTexture.getMaxAnisotropicFilterLevel() > 2.0F) {
                floorTexture.getAsset().setAnisotropicFilter(GLTexture.getMaxAnisotropicFilterLevel());
            } else {
                floorTexture.getAsset().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            }
            // Spheroid and shell are two instances of one model, so each has its own transform.
            spheroidRenderable = new ModelInstance(spheroid.getAsset());
            spheroidMirror = new ModelInstance(spheroid.getAsset());
            floorRenderable = new ModelInstance(floor.getAsset());
            dustRegions = dust.getAsset().getRegions();
            // The wire shader and the floor shader are built from the loaded programs; the floor
            // shader also gets the floor texture.
            lineShader = new ParticleDepthShader(lineProgram.getAsset());
            lineRenderer = new FloorShader(floorProgram.getAsset(), floorTexture.getAsset());
        }
    }
}
