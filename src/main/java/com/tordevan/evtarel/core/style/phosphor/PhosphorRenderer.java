/*
 * Renders 16 rotating bars and rising smoke particles into two offscreen buffers, then composes
 * them in one full-screen shader pass. Each drawFrame scales the spectrum from the active effect
 * into bar heights, turns all bars by a shared hue angle, ages and frees particles through a pool
 * and spawns new ones at a fixed interval. Drawing goes in order: bars into glowEffect, the aura
 * smoke pass into auraFbo, the plain smoke pass into smokeFbo, then the circlePixels shader
 * samples both buffers. resize must run first: it sizes the camera and buffers, derives particle
 * lifetime and spawn rate, pre-fills the smoke and sets ready.
 */
package com.tordevan.evtarel.core.style.phosphor;


import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

import app.effects.FrameBufferGenerator;
import kotlin.ranges.ClosedFloatingPointRange;


import batch.CompliantBatch;

import content.Asset;
import content.AssetAssigner;
import content.AssetContainer;

import post.PostProcessor;
import post.BlendPass;

import com.badlogic.gdx.math.Vector2;

import graphics.RangesKt;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;


import com.badlogic.gdx.graphics.Texture;

import app.theme.palette.BaseRenderer;
import app.theme.palette.DisposableList;
import app.theme.palette.SceneUtilsKt;
import app.theme.palette.Settings2;

import graphics.sprite.RotatedSprite;

/**
 * resize removes each old frame buffer from disposables before disposing it and registers the new
 * one, so the list never holds a disposed buffer.
 */
public final class PhosphorRenderer extends BaseRenderer {
    /**
     * Sized by resize so the shorter screen side spans the rounded resolution value and the other
     * side follows the aspect ratio.
     */
    public final OrthographicCamera camera;

    /**
     * Runs the final full-screen pass with the circlePixels shader, with blending turned off.
     */
    public final BlendPass blendPass;

    /**
     * Size of one smoke-buffer texel in texture coordinates, refreshed every frame; a 160 x 90
     * buffer gives 1/160 by 1/90.
     */
    public final Vector2 pixelSize;

    /**
     * Particle lifetime in seconds, (viewportHeight + 100) / 40 once resize has run; 1 before
     * that.
     */
    public float lifetime;
    /**
     * Seconds between spawns; a landscape viewport 160 wide gives 1 / (160 * 0.045) ≈ 0.139 s.
     */
    public float spawnInterval;

    /**
     * Holds the plain smoke pass; sampled as texture unit 0 in the final pass. Null until the
     * first resize.
     */
    public FrameBuffer smokeFbo;

    /**
     * Holds the aura smoke pass; sampled as texture unit 1 in the final pass. Null until the first
     * resize.
     */
    public FrameBuffer auraFbo;

    /**
     * Shared rotation of all bars in degrees, wrapped by % 360 in drawFrame.
     */
    public float hueAngle;
    public final PhosphorBar[] bars;

    /**
     * False until the first resize, so drawFrame never touches the still-null frame buffers.
     */
    public boolean ready;

    /**
     * Filled by the active effect each frame and scaled in place; entry i drives bar i.
     */
    public final float[] barHeights;
    public final PostProcessor glowEffect;
    /**
     * Comes from Pools.get, the shared libGDX pool for this class; free resets a particle through
     * Poolable.reset before it can be obtained again.
     */
    public final Pool<PhosphorParticle> particlePool;
    public final Array<PhosphorParticle> activeParticles;
    /**
     * Collects particles whose update returned true, so they are removed after the update loop
     * instead of while it indexes activeParticles.
     */
    public final Array<PhosphorParticle> expiredParticles;
    public final LocalAssets localAssets;
    /**
     * The loader that filled localAssets; kept to reload them from the input handler.
     */
    public final AssetAssigner stage;

    /**
     * Mapped through RangesKt.lerp with Settings2.frameRate and rounded to give the viewport's
     * shorter side in world units.
     */
    public static final ClosedFloatingPointRange<Float> resolutionRange = kotlin.ranges.RangesKt.rangeTo(60.0f, 120.0f);

    /**
     * Scales the clamped delta for particle aging and spawning only; bars and hue use the unscaled
     * delta.
     */
    public static final ClosedFloatingPointRange<Float> timeScaleRange = kotlin.ranges.RangesKt.rangeTo(0.4f, 1.0f);
    /**
     * Gives barDistance in drawBars, which serves as both each bar sprite's length and its base y.
     */
    public static final ClosedFloatingPointRange<Float> barSpeedRange = kotlin.ranges.RangesKt.rangeTo(5.0f, 25.0f);
    /**
     * Degrees per second added to hueAngle.
     */
    public static final ClosedFloatingPointRange<Float> rotationSpeedRange = kotlin.ranges.RangesKt.rangeTo(10.0f, 60.0f);

    /**
     * Source of the random factor that spreads new particles horizontally in spawnParticle.
     */
    public final ClosedFloatingPointRange<Float> jitterRange = kotlin.ranges.RangesKt.rangeTo(-0.5f, 0.5f);

    /**
     * Resolution used by the last resize; the -1 start matches no rounded value.
     */
    public float lastRoundedSize;
    /**
     * Carries leftover time between frames so spawning keeps a steady rate whatever the frame
     * rate.
     */
    public float spawnAccumulator;

    /**
     * Registers the asset loader, blend pass and glow effect, and creates the 16 bars; frame
     * buffers and particle timing are left to resize.
     */
    public PhosphorRenderer(BaseRenderer.RendererArgs rendererArgs) {
        super(rendererArgs);
        AssetAssigner assetLoader = new AssetAssigner();
        register(assetLoader);
        LocalAssets localAssets = new LocalAssets();
        assetLoader.load(localAssets);
        // Loads synchronously, so the shaders are in place before the first frame.
        assetLoader.finishLoading();
        this.stage = assetLoader;
        this.localAssets = localAssets;
        this.camera = new OrthographicCamera();
        BlendPass batch = new BlendPass();
        register(batch);
        this.blendPass = batch;
        this.pixelSize = new Vector2();
        this.particlePool = Pools.get(PhosphorParticle.class);
        this.activeParticles = new Array<>();
        this.expiredParticles = new Array<>();
        this.lifetime = 1.0f;
        this.spawnInterval = 1.0f;
        this.bars = new PhosphorBar[16];
        for (int i = 0; i < 16; i++) {
            bars[i] = new PhosphorBar();
        }
        this.barHeights = new float[16];
        PostProcessor effect = new PostProcessor(7.0f, false);
        register(effect);
        effect.autoClear = false;
        effect.configure(1, true, 1);
        effect.setBlurRadius(3.5f);
        this.glowEffect = effect;
        this.lastRoundedSize = -1.0f;
    }

    @Override
    public final InputProcessor createDrawer() {
        // The returned adapter never consumes an event.
        return new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Key 54 reloads the local assets.
                if (keycode != 54) {
                    return false;
                }
                // Unload before load so the reload replaces the current assets; finishLoading
                // blocks until it is done.
                stage.unload(localAssets);
                stage.load(localAssets);
                stage.finishLoading();
                // Returns false even after a reload, so other processors still see the key.
                return false;
            }
        };
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void drawFrame(float xOffset) {
        // Nothing is drawn before resize has created the frame buffers.
        if (!this.ready) {
            return;
        }

        float roundedSize = lastRoundedSize;
        // Only a change in the rounded value triggers a rebuild; 90.3 and 90.4 both round to 90.
        float roundedNewSize = RangesKt.lerp(resolutionRange, Settings2.frameRate);
        // Math.round(NaN) would quietly give 0, so NaN is rejected instead.
        if (Float.isNaN(roundedNewSize)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Rebuild the buffers when the resolution setting has changed.
        if (roundedSize != Math.round(roundedNewSize)) {
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        // Delta is capped at 0.1 s so a long stall does not make bars jump or spawn a burst of
        // particles; a 0.5 s hitch counts as 0.1 s.
        float clampedDelta = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        float adjustedDelta = clampedDelta * RangesKt.lerp(timeScaleRange, Settings2.ringScale);
        getActiveEffect().fillSpectrum(this.barHeights);
        float scale = Settings2.phosphorValueScale;
        int length = this.barHeights.length;

        for (int i = 0; i < length; i++) {
            barHeights[i] *= scale;
        }
        // Hue advances with the unscaled delta, so the time scale setting does not slow the
        // rotation.
        hueAngle = (hueAngle + (clampedDelta * RangesKt.lerp(rotationSpeedRange, Settings2.swirlScale))) % 360f;

        int length2 = this.bars.length;

        for (int i = 0; i < length2; i++) {
            PhosphorBar bar = bars[i];
            // Bars sit 360 / 16 = 22.5 degrees apart and all turn together with hueAngle.
            bar.angle = hueAngle + ((360f / this.bars.length) * i);
            float level = barHeights[i];
            // Heights jump up to 2 + 17 * level at once but fall at most 30 units per second; a
            // bar at 19 with level 0 and delta 0.1 drops to 16, not 2.
            float targetHeight = 2.0f + (level * 17.0f);
            if (!(targetHeight > bar.height)) {
                targetHeight = Math.max(bar.height - (30.0f * clampedDelta), targetHeight);
            }
            bar.height = targetHeight;
        }

        int length3 = this.activeParticles.size;

        // Every particle is updated first and expired ones only collected, since removing while
        // indexing with a fixed length would skip or overrun entries.
        for (int i = 0; i < length3; i++) {
            if (this.activeParticles.get(i).update(adjustedDelta)) {
                this.expiredParticles.add(this.activeParticles.get(i));
            }
        }

        int length4 = expiredParticles.size;

        for (int i = 0; i < length4; i++) {
            // free resets the particle; removeValue with identity true matches that exact
            // instance.
            this.particlePool.free(this.expiredParticles.get(i));
            this.activeParticles.removeValue(this.expiredParticles.get(i), true);
        }

        this.expiredParticles.clear();

        this.spawnAccumulator += adjustedDelta;
        // Spawns one particle per full interval; interval 0.14 with 0.30 accumulated spawns two
        // and keeps 0.02.
        while (this.spawnAccumulator > this.spawnInterval) {
            spawnParticle();
            this.spawnAccumulator -= this.spawnInterval;
        }

        PostProcessor effect = glowEffect;
        // The bars go into the glow effect here; drawSmoke later calls glowEffect.render inside
        // each smoke pass.
        effect.begin();
        Color color = Color.BLACK;
        SceneUtilsKt.clearScreen(color);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawBars(true);
        effect.end();

        // The aura pass runs before the plain smoke pass, and each target is cleared before
        // drawing.
        FrameBuffer fbo = auraFbo;
        fbo.begin();
        SceneUtilsKt.clearScreen(color);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawSmoke(true);
        FrameBuffer fbo2 = auraFbo;
        fbo2.end();

        FrameBuffer fbo3 = smokeFbo;
        fbo3.begin();
        SceneUtilsKt.clearScreen(color);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawSmoke(false);
        FrameBuffer fbo4 = smokeFbo;
        fbo4.end();

        // Clear the default target before the final pass composes both buffers.
        SceneUtilsKt.clearScreen(color);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        LocalAssets localAssets = this.localAssets;

        // Both buffers are built with the same size, so one texel size serves both.
        float texelWidth = 1.0f / smokeFbo.getWidth();
        float texelHeight = 1.0f / smokeFbo.getHeight();
        pixelSize.x = texelWidth;
        pixelSize.y = texelHeight;

        ShaderProgram circlePixelsShader = localAssets.getCirclePixelsShader();
        // The final pass is skipped while the shader is null.
        if (circlePixelsShader != null) {
            circlePixelsShader.bind();
            circlePixelsShader.setUniformi("u_texture", 0);
            circlePixelsShader.setUniformi("u_textureAura", 1);
            circlePixelsShader.setUniformf("u_pixelSize", this.pixelSize.x, this.pixelSize.y);
            // Half the texel diagonal; 1/160 by 1/90 gives about 0.0064.
            circlePixelsShader.setUniformf("u_pixelRadius", this.pixelSize.len() / 2.0f);

            // Binding unit 1 before unit 0 leaves texture unit 0 active afterwards, matching
            // u_texture.
            auraFbo.getColorBufferTexture().bind(1);

            smokeFbo.getColorBufferTexture().bind(0);

            blendPass.blending = false;
            blendPass.apply(circlePixelsShader);
        }
    }

    /**
     * Takes a reset particle from the pool and places it below the viewport; posX is used as the
     * sprite's y and posY as its x in drawSmoke. With a 160 x 90 viewport and jitter 0.5, originX
     * = 60 * 0.5 - 50 = -20 and posX = -45 - 200 = -245.
     */
    public final void spawnParticle() {
        PhosphorParticle obj = particlePool.obtain();
        float jitter = RangesKt.random(this.jitterRange, true);
        obj.originX = ((camera.viewportWidth - 100.0f) * jitter) - 50.0f;
        obj.posX = (-camera.viewportHeight * 0.5f) - 200.0f;
        obj.lifetime = this.lifetime;
        activeParticles.add(obj);
    }

    /**
     * Draws all 16 bars as rotated sprites with blend factors GL_ONE and GL_ONE_MINUS_SRC_ALPHA;
     * aura passes tint bar i with lifecycle.phosphorBars[i], other passes draw it white.
     */
    public final void drawBars(boolean isAura) {
        CompliantBatch<RotatedSprite> spriteBatch = this.spriteList;
        spriteBatch.setProjectionMatrix(this.camera.combined);
        spriteBatch.enableBlending();
        spriteBatch.setBlendFunction(1, 771);
        spriteBatch.setShader(assets.sBasic);
        spriteBatch.begin();

        float barDistance = RangesKt.lerp(barSpeedRange, Settings2.speed);
        // A horizon position of 0.5 leaves barY at barDistance. Each 0.1 away from 0.5 shifts it by a
        // tenth of the viewport height.
        float barY = (barDistance + ((Settings2.phosphorHorizonPosition - 0.5f) * this.camera.viewportHeight));
        for (int i = 0; i < this.bars.length; i++) {
            PhosphorBar bar = this.bars[i];
            RotatedSprite sprite = spriteBatch.obtain();
            sprite.setRegion(assets.phosphorBarRegion);

            sprite.x = -2.75f;
            // The same barDistance serves as the y offset and, negated, as the sprite height.
            sprite.y = barY;
            sprite.width = 2.75f;
            sprite.height = -barDistance;

            sprite.rotation = bar.angle;

            ((RotatedSprite) sprite.setTexSize(5.5f, bar.height)).setColor(isAura ? lifecycle.phosphorBars[i] : Color.WHITE);
        }
        spriteBatch.end();
    }

    /**
     * Draws every active particle with the plain or AURA smoke shader, then renders the glow
     * effect, draws the bars on top and finishes with a full-screen vignette.
     */
    public final void drawSmoke(boolean isAura) {
        ShaderProgram shader;
        CompliantBatch<RotatedSprite> spriteBatch = this.spriteList;
        LocalAssets localAssets = this.localAssets;
        if (isAura) {
            shader = localAssets.getSmokeAuraShader();
        } else {
            shader = localAssets.getSmokeShader();
        }

        spriteBatch.setProjectionMatrix(this.camera.combined);
        spriteBatch.setShader(shader);
        spriteBatch.enableBlending();
        spriteBatch.setBlendFunction(1, 771);
        spriteBatch.begin();

        shader.setUniformf("u_color", lifecycle.glowOverlay.r, lifecycle.glowOverlay.g, lifecycle.glowOverlay.b);

        for (PhosphorParticle particle : this.activeParticles) {
            RotatedSprite sprite = spriteBatch.obtain();
            ((RotatedSprite) sprite.setTexture(this.localAssets.getSmokeTexture())).x = particle.posY;
            sprite.y = particle.posX;
            ((RotatedSprite) sprite.setTexSize(particle.travel, 100.0f)).width = (particle.travel / 2.0f) + particle.size;
            sprite.height = particle.size + 50.0f;
            sprite.rotation = particle.angle;

            // The color channels carry per-particle values for the shader: red is life fraction
            // times scaleY, green is scaleX, alpha the fade; halfway through life with scaleY 0.8,
            // red is 0.4.
            sprite.setColorRgba((particle.age / particle.lifetime) * particle.scaleY, particle.scaleX, 0f, particle.alpha);
        }
        spriteBatch.end();

        glowEffect.setShader(localAssets.getGaussianCustomShader());
        glowEffect.render();
        // Bars are drawn again over the smoke and glow, tinted only in the aura pass.
        drawBars(isAura);

        spriteBatch.setShader(assets.sDarken);
        // defaultMatrix is overwritten in place with identity, so the vignette placed at -1, -1
        // with size 2 spans the whole target.
        Matrix4 matrix = spriteBatch.defaultMatrix;
        matrix.idt();
        spriteBatch.setProjectionMatrix(matrix);
        spriteBatch.begin();
        RotatedSprite vignette = spriteBatch.obtain();
        ((RotatedSprite) vignette.setTexture(assets.vignetteTexture)).x = -1.0f;
        vignette.y = -1.0f;
        vignette.setTexSize(2.0f, 2.0f);
        spriteBatch.end();
    }

    /**
     * Rebuilds everything that depends on screen size or the resolution setting and marks the
     * renderer ready.
     */
    @Override
    public final void resize(int width, int height) {
        float roundedSize = RangesKt.lerp(resolutionRange, Settings2.frameRate);
        if (Float.isNaN(roundedSize)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        float rounded = Math.round(roundedSize);
        this.lastRoundedSize = rounded;
        // The shorter side gets the resolution; portrait 1080 x 1920 at 90 gives 90 wide and 90 /
        // 1080 * 1920 = 160 high.
        if (width < height) {
            camera.viewportWidth = rounded;
            camera.viewportHeight = (rounded / width) * height;
        } else {
            camera.viewportHeight = rounded;
            camera.viewportWidth = (rounded / height) * width;
        }
        camera.update();
        // Buffers follow the world size rounded to whole pixels, not the screen size, for example
        // 160 x 90.
        int newWidth = (int) Math.rint(this.camera.viewportWidth);
        int newHeight = (int) Math.rint(this.camera.viewportHeight);
        FrameBuffer fbo = this.smokeFbo;
        // The old buffer leaves disposables before dispose so the list no longer holds a disposed
        // buffer.
        if (fbo != null) {
            DisposableList disposableList = this.disposables;
            disposableList.disposables.removeValue(fbo, true);
            fbo.dispose();
        }
        FrameBuffer fbo2 = this.auraFbo;
        if (fbo2 != null) {
            DisposableList disposableList2 = this.disposables;
            disposableList2.disposables.removeValue(fbo2, true);
            fbo2.dispose();
        }
        // Fall back to RGB565 once an RGBA8888 frame buffer could not be created.
        FrameBuffer fbo3 = null;
        if (FrameBufferGenerator.frameBufferRgba8888Supported) {
            try {
                fbo3 = new FrameBuffer(Pixmap.Format.RGBA8888, newWidth, newHeight, false);
            } catch (IllegalStateException e) {
                // The flag is static, so after one failure the second buffer below and every later
                // one go straight to RGB565.
                FrameBufferGenerator.frameBufferRgba8888Supported = false;
                Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
            }
        }
        if (fbo3 == null) {
            fbo3 = new FrameBuffer(Pixmap.Format.RGB565, newWidth, newHeight, false);
        }
        register(fbo3);
        this.smokeFbo = fbo3;
        FrameBuffer fbo4 = null;
        if (FrameBufferGenerator.frameBufferRgba8888Supported) {
            try {
                fbo4 = new FrameBuffer(Pixmap.Format.RGBA8888, newWidth, newHeight, false);
            } catch (IllegalStateException e) {
                FrameBufferGenerator.frameBufferRgba8888Supported = false;
                Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
            }
        }
        if (fbo4 == null) {
            fbo4 = new FrameBuffer(Pixmap.Format.RGB565, newWidth, newHeight, false);
        }
        register(fbo4);
        this.auraFbo = fbo4;
        // Clearing here lets the pre-simulation below start from an empty field.
        for (PhosphorParticle particle : this.activeParticles) {
            this.particlePool.free(particle);
        }
        this.activeParticles.clear();

        // At the slowest rise of 40 units per second a particle travels viewportHeight + 100 in
        // its lifetime; a height of 90 gives 4.75 s.
        this.lifetime = (camera.viewportHeight + 100.0f) / 40.0f;
        // Portrait screens spawn more densely; a portrait width of 90 gives 1 / (90 * 0.0765) ≈
        // 0.145 s.
        this.spawnInterval = 1.0f / (camera.viewportWidth * (width > height ? 0.045f : 0.076500006f));

        // Pre-simulate so the screen starts filled with smoke.
        float simT = 0.0f;
        while (true) {
            if (!(simT < this.lifetime)) {
                break;
            }
            // Each step spawns one particle and ages every active one by a full interval; lifetime
            // 4.75 with interval 0.139 runs about 35 steps.
            spawnParticle();
            for (PhosphorParticle particle2 : this.activeParticles) {
                particle2.update(this.spawnInterval);
            }
            simT += this.spawnInterval;
        }
        this.glowEffect.resize(64, width, height);
        // Set last so drawFrame runs only once buffers and particles exist.
        this.ready = true;
    }

    /**
     * Asset container whose annotated fields are filled from files under phosphor/ by the
     * AssetAssigner.
     */
    public static final class LocalAssets implements AssetContainer {
        @Asset("smoke.png")
        private Texture smokeTexture;

        @Asset("circlePixels.vert")
        private ShaderProgram circlePixelsShader;

        @Asset("smoke.vert")
        private ShaderProgram smokeShader;

        /**
         * The parameter names the smokeAuraParam field, whose prepended define builds the aura
         * variant of the smoke shader.
         */
        @Asset(value = "smoke.frag", parameter = "smokeAuraParam")
        private ShaderProgram smokeAuraShader;

        @Asset("gaussianCustom.vert")
        private ShaderProgram gaussianCustomShader;

        private final ShaderProgramLoader.ShaderProgramParameter smokeAuraParam;

        public LocalAssets() {
            ShaderProgramLoader.ShaderProgramParameter param = new ShaderProgramLoader.ShaderProgramParameter();
            // Prepended to the fragment source only, so only fragment code can test for AURA.
            param.prependFragmentCode = "#define AURA\n";
            smokeAuraParam = param;
        }

        @Override
        public String getAssetPathPrefix() {
            return "phosphor/";
        }

        public final Texture getSmokeTexture() {
            return this.smokeTexture;
        }

        public final void setSmokeTexture(Texture smokeTexture) {
            this.smokeTexture = smokeTexture;
        }

        public final ShaderProgram getCirclePixelsShader() {
            return this.circlePixelsShader;
        }

        public final void setCirclePixelsShader(ShaderProgram shaderProgram) {
            this.circlePixelsShader = shaderProgram;
        }

        public final ShaderProgram getSmokeShader() {
            return this.smokeShader;
        }

        public final void setSmokeShader(ShaderProgram shaderProgram) {
            this.smokeShader = shaderProgram;
        }

        public final ShaderProgram getSmokeAuraShader() {
            return this.smokeAuraShader;
        }

        public final void setSmokeAuraShader(ShaderProgram shaderProgram) {
            this.smokeAuraShader = shaderProgram;
        }

        public final ShaderProgram getGaussianCustomShader() {
            return this.gaussianCustomShader;
        }

        public final void setGaussianCustomShader(ShaderProgram shaderProgram) {
            this.gaussianCustomShader = shaderProgram;
        }

        /**
         * Gives the smoke texture linear filtering, since it is stretched to each particle's size;
         * skipped while the texture is null.
         */
        @Override
        public void onAssetsLoaded() {
            Texture texture = this.smokeTexture;
            if (texture != null) {
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
    }
}
