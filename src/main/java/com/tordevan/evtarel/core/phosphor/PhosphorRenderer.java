/*
 * Draws a phosphor-style music visualizer: sixteen spectrum bars rotate around a centre point
 * while pooled smoke particles rise from below, and the result is shown through a circular-pixel
 * shader. resize must run first, because it builds the frame buffers, sizes the camera, pre-fills
 * the smoke and sets ready. Each render then updates the bars and smoke and draws three off-screen
 * passes: bars into the blur pass, then smoke with an aura variant into auxFrameBuffer and a plain
 * variant into frameBuffer. It finally combines the two buffers on screen. Every GL resource it
 * creates is tracked in disposables so dispose can release them all together.
 */
package com.tordevan.evtarel.core.phosphor;

import app.audio.batch.QuadBatch;
import app.audio.batch.quads.Quad;
import app.audio.glow.core.GraphicsUtils;
import app.audio.glow.core.Renderer;
import app.audio.glow.core.Settings;
import app.audio.glow.core.buffers.FrameBufferGenerator;
import app.audio.glow.core.elements.Bar;
import app.audio.glow.core.elements.Smoke;
import app.audio.tools.assets.Asset;
import app.audio.tools.assets.AssetContainer;
import app.audio.tools.assets.ContainerAssetManager;
import app.audio.tools.graphics.BlurEffect;
import app.audio.tools.graphics.FullScreenQuad;
import app.util.math.random.Randoms;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import d.b.p.l;

import java.util.ArrayList;

public final class PhosphorRenderer extends Renderer {

    /**
     * Each range holds a lower and an upper bound as constructor arguments. It is read together
     * with the matching Settings value in render, drawBars or computeHeight.
     */
    public static final e.q.b<Float> resolutionRange = new e.q.a_2(60f, 120f);
    public static final e.q.b<Float> fadeRange = new e.q.a_2(0.4f, 1f);
    public static final e.q.b<Float> barSpacingRange = new e.q.a_2(5f, 25f);
    public static final e.q.b<Float> rotationSpeedRange = new e.q.a_2(10f, 60f);

    public final ContainerAssetManager spriteBatch ;
    public final LocalAssets assets ;

    /**
     * Owns the asset manager, both passes and the current frame buffers. resize removes replaced
     * buffers from this list so dispose never frees them twice.
     */
    public final ArrayList<Disposable> disposables;
    public final OrthographicCamera camera;

    public boolean ready;
    public FrameBuffer frameBuffer;
    public FrameBuffer auxFrameBuffer;
    public final BlurEffect blurPass;
    public final FullScreenQuad circlePass;
    public final Vector2 pixelSize;
    public final Pool<Smoke> smokePool;
    public final Array<Smoke> activeSmoke;
    public final Array<Smoke> expiredSmoke;
    /**
     * Collects the per-frame fade amount; each time it passes stepInterval, one smoke particle is
     * spawned.
     */
    public float accumulator;
    /**
     * The lifetime given to each new particle; resize sets it from the viewport height, and 1 is
     * only a placeholder until then.
     */
    public float travelLength;
    public float stepInterval;
    public final Bar[] bars;
    public final float[] barLevels;
    public float angle;

    public PhosphorRenderer(Renderer.CommonParams commonParams){
        super(commonParams);

        spriteBatch = new ContainerAssetManager();
        assets = new LocalAssets();
        spriteBatch.logger.b = 1; // error level
        spriteBatch.loadContainer(assets);
        spriteBatch.finishLoading();
        disposables = new ArrayList<>();
        disposables.add(spriteBatch);
        camera = new OrthographicCamera();
        circlePass = new FullScreenQuad();
        GraphicsUtils.track(disposables, circlePass);
        pixelSize = new Vector2();
        smokePool = Pools.get(Smoke.class);
        activeSmoke = new Array<>();
        expiredSmoke = new Array<>();
        travelLength = 1;
        stepInterval = 1;
        bars = new Bar[16];
        for (int i = 0; i < bars.length; i++){
            bars[i] = new Bar();
        }
        barLevels = new float[bars.length];

        blurPass = new BlurEffect(7, false, true);
        blurPass.autoClear = false;
        blurPass.setBlending(true, 1, 1);
        blurPass.setRadius(3.5f);
        GraphicsUtils.track(disposables, blurPass);

        // A value of -1 marks that no resize has run yet.
        lastResolution = -1;
        jitterRange = new e.q.a_2(-0.5f, 0.5f);

    }

    public float lastResolution;
    public final e.q.b<Float> jitterRange;

    @Override
    public void render(float x, float y, float width, float height) {
        if (!ready) return;

        // Re-runs resize when the resolution setting now rounds to a different value from the one
        // the buffers were built for.
        if (lastResolution != computeHeight())
            resize(l.s.b(), l.s.c());

        float delta = Math.min(l.s.f(), 0.1f);

        float fade = delta * l.a(fadeRange, Settings.smokeSpeed);

        getSpectrum().copyLevels(barLevels);

        float interpolation = Settings.barSensitivity;

        for (int i = 0; i < barLevels.length; i++){
            barLevels[i] *= interpolation;
        }

        // The rotation is kept below 360 so the angle never grows without bound over long
        // sessions.
        angle = (angle + l.a(rotationSpeedRange, Settings.rotationSpeed) * delta) % 360f;
        for (int i = 0; i < bars.length; i++){
            Bar bar = bars[i];
            float noInterpolationLength = barLevels[i];
            // The 16 bars sit 22.5 degrees apart, and all of them turn by the shared angle.
            bar.angle = 360f / bars.length * i + angle;
            noInterpolationLength = a.c.a.p.f_2.b(2f, 19f, noInterpolationLength);
            // A bar jumps straight up to a louder level but falls by at most 30 units per unit of
            // delta. For example, length 15, new level 5 and delta 0.1 give max(12, 5) = 12.
            if (noInterpolationLength > bar.length)
                bar.length = noInterpolationLength;
            else
                bar.length = Math.max(bar.length - 30f * delta, noInterpolationLength);
        }

        // Finished particles are first collected into expiredSmoke and handled in a second loop,
        // so this loop walks a fixed count over activeSmoke.
        int numActive = activeSmoke.size;
        for (int i = 0; i < numActive; i++) {
            if (activeSmoke.get(i).update(fade))
                expiredSmoke.add(activeSmoke.get(i));
        }
        numActive = expiredSmoke.size;
        for (int i = 0; i < numActive; i++) {
            smokePool.free(expiredSmoke.get(i));
            activeSmoke.a(expiredSmoke.get(i), true);
        }
        expiredSmoke.clear();

        accumulator += fade;
        // A long frame can spawn several particles in one call. The smoke density then depends on
        // the accumulated fade, not on the frame rate.
        while (accumulator > stepInterval){
            spawnSmoke();
            accumulator -= stepInterval;
        }

        //Render bars to the blur buffer
        blurPass.begin();

        GraphicsUtils.setClearColor(Color.BLACK);
        l.w.d(GL20.GL_COLOR_BUFFER_BIT);

        drawBars(true);

        blurPass.end();

        //Render smoke aura to the auxiliary buffer
        auxFrameBuffer.begin();

        GraphicsUtils.setClearColor(Color.BLACK);
        l.w.d(GL20.GL_COLOR_BUFFER_BIT);

        drawSmoke(true);

        auxFrameBuffer.end();

        //Render smoke to the main buffer
        frameBuffer.begin();

        GraphicsUtils.setClearColor(Color.BLACK);
        l.w.d(GL20.GL_COLOR_BUFFER_BIT);

        drawSmoke(false);

        frameBuffer.end();

        //Composite both buffers to the screen as circular pixels
        GraphicsUtils.setClearColor(Color.BLACK);
        l.w.d(GL20.GL_COLOR_BUFFER_BIT);

        // The size of one buffer texel in texture coordinates, using the same dimensions that
        // resize compares against sizeW and sizeH.
        pixelSize.x = 1f / frameBuffer.h.a;
        pixelSize.y = 1f / frameBuffer.h.b;

        ShaderProgram shader = assets.getCirclePixelsShader();

        // If the shader failed to load, the screen is left cleared to black.
        if (shader != null) {
            shader.j();
            shader.setUniformi("u_texture", 0);
            shader.setUniformi("u_textureAura", 1);
            shader.setUniformf("u_pixelSize", pixelSize);
            shader.setUniformf("u_pixelRadius", pixelSize.a() / 2);
            // The aura goes on unit 1 and the main image on unit 0, matching the sampler uniforms
            // above. Binding unit 0 last leaves it as the active unit.
            auxFrameBuffer.getColorBufferTexture().bind(1);
            frameBuffer.getColorBufferTexture().bind(0);
            circlePass.blend = false;
            circlePass.render(shader);
            shader.i();
        }

    }

    public final void drawBars(boolean isAura){
        QuadBatch<Quad> batch = this.batch;
        batch.setProjectionMatrix(camera.combined);
        batch.enableBlending();
        // Premultiplied-alpha blending, so the palette colours add onto the black clear.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setShader(sharedAssets.sBasic);
        batch.begin();
        float barSpacing = l.a(barSpacingRange, Settings.barSpacing);
        // Example: barPosition 0.5 with spacing 10 gives offset 10, so each bar starts 10 units
        // from the pivot.
        float offset = (Settings.barPosition - 0.5f) * camera.viewportHeight + barSpacing;

        for (int i = 0, len = bars.length; i < len; i++) {
            Bar bar = bars[i];
            Quad sprite = batch.draw();
            sprite.texture(sharedAssets.phBar);
            // x = -2.75 centres the 5.5-wide bar on x = 0. The origin puts the pivot at (0, offset
            // - barSpacing), so every bar turns around the same centre and grows outward from it.
            sprite.x = -5.5f / 2;
            sprite.y = offset;
            sprite.originX = 5.5f / 2;
            sprite.originY = -barSpacing;
            sprite.rotation = bar.angle;
            sprite.size(5.5f, bar.length);
            // The aura pass uses the palette colour for each bar index, so the palette must hold
            // at least 16 bar colours.
            sprite.color = (isAura ? palette.barColors[i] : Color.e).toFloatBits();
        }
        batch.end();
    }

    public final void drawSmoke(boolean isAura){
        QuadBatch<Quad> batch = this.batch;

        // The aura and plain shaders come from the same fragment source; the aura one is loaded
        // with the AURA define from smokeAuraParam.
        ShaderProgram shader = isAura ? assets.getSmokeAuraShader() : assets.getSmokeShader();
        if (shader == null) throw new NullPointerException();
        batch.setProjectionMatrix(camera.combined);
        batch.setShader(shader);
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();

        Color color = palette.smokeColor;
        shader.k();
        // One flat smoke colour from the palette is set per pass, and each particle's own data
        // travels in its vertex colour below.
        l.x.a(shader.fetchUniformLocation("u_color", ShaderProgram.pedantic), color.r, color.g, color.b);

        Array<Smoke> smokeElements = activeSmoke;
        for (Smoke element : smokeElements){
            Quad sprite = batch.draw();
            sprite.texture(assets.getSmokeTexture());
            sprite.x = element.x;
            sprite.y = element.y;
            sprite.size(element.size, 100f);
            sprite.originX = element.size / 2 + element.pivotOffset;
            sprite.originY = element.pivotOffset + 50f;
            sprite.rotation = element.rotation;
            // The vertex colour carries per-particle values rather than a shown colour: age over
            // lifetime scaled by progressScale in red, tint in green, and the particle alpha.
            sprite.color(element.age / element.lifetime * element.progressScale, element.tint, 0f, element.alpha);
        }

        batch.end();

        // Draws the bars blurred in render's blur pass onto the current buffer, then the sharp
        // bars on top. drawSmoke therefore relies on being called inside a frame buffer's begin
        // and end.
        blurPass.setShader(assets.getGaussianCustomShader());
        blurPass.render();
        drawBars(isAura);
        batch.setShader(sharedAssets.sDarken);
        // With an identity projection, the quad from -1 to 1 covers the whole target whatever the
        // camera size.
        batch.projectionMatrix.idt();
        batch.setProjectionMatrix(batch.projectionMatrix);
        batch.begin();
        Quad vignette = batch.draw();
        vignette.texture(sharedAssets.vignetteTexture);
        vignette.x = -1f;
        vignette.y = -1f;
        vignette.size(2f, 2f);

        batch.end();
    }

    public final void spawnSmoke(){
        Smoke smoke = smokePool.obtain();
        // The jitter lies between -0.5 and 0.5. With a 160-wide viewport, originX = -50 + jitter *
        // 60, which lies between -80 and -20.
        float jitter = Randoms.inRange(jitterRange, false, 1);
        smoke.originX = -50 + (jitter * (camera.viewportWidth - 100));
        // The camera stays centred on the origin, so the bottom edge is at -viewportHeight / 2 and
        // smoke starts 200 units below it.
        smoke.y = -200 + -0.5f * camera.viewportHeight;
        smoke.lifetime = travelLength;
        activeSmoke.add(smoke);
    }

    /**
     * Returns the resolution setting rounded to a whole number, kept as a float so it can be
     * compared with lastResolution. A NaN setting throws instead of rounding to 0.
     */
    public final float computeHeight(){
        float resolution = l.a(resolutionRange, Settings.resolution);
        if (Float.isNaN(resolution))
            throw new IllegalArgumentException("Cannot round NaN value.");
        return Math.round(resolution);
    }

    @Override
    public void resize(int width, int height) {
        lastResolution = computeHeight();
        // The shorter screen side gets exactly lastResolution units. For a 1080x1920 screen at
        // resolution 90, the viewport becomes 90 by 90 / 1080 * 1920 = 160.
        if (width < height) {
            camera.viewportWidth = lastResolution;
            camera.viewportHeight = lastResolution / width * height;
        } else {
            camera.viewportHeight = lastResolution;
            camera.viewportWidth = lastResolution / height * width;
        }
        camera.update();

        int sizeW = (int) Math.rint(camera.viewportWidth);
        int sizeH = (int) Math.rint(camera.viewportHeight);
        // Both buffers are rebuilt only when the rounded viewport size changes. The old ones are
        // freed and dropped from disposables first.
        if (frameBuffer == null || sizeW != frameBuffer.h.a || sizeH != frameBuffer.h.b){
            if (frameBuffer != null) {
                frameBuffer.dispose();
                disposables.remove(frameBuffer);
            }
            if (auxFrameBuffer != null) {
                auxFrameBuffer.dispose();
                disposables.remove(auxFrameBuffer);
            }

            // Prefer RGBA8888, falling back to RGB565 for good once it fails
            FrameBuffer newFrameBuffer = null;
            // The flag is static on FrameBufferGenerator, so after one failure every later buffer,
            // including the aux buffer just below, goes straight to RGB565.
            if (FrameBufferGenerator.rgba8888Supported) {
                try {
                    newFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, sizeW, sizeH, false);
                } catch (IllegalStateException e) {
                    FrameBufferGenerator.rgba8888Supported = false;
                    l.r.c("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
                }
            }
            if (newFrameBuffer == null)
                newFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, sizeW, sizeH, false);
            GraphicsUtils.track(disposables, newFrameBuffer);
            frameBuffer = newFrameBuffer;

            FrameBuffer newAuxFrameBuffer = null;
            if (FrameBufferGenerator.rgba8888Supported) {
                try {
                    newAuxFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, sizeW, sizeH, false);
                } catch (IllegalStateException e) {
                    FrameBufferGenerator.rgba8888Supported = false;
                    l.r.c("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
                }
            }
            if (newAuxFrameBuffer == null)
                newAuxFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, sizeW, sizeH, false);
            GraphicsUtils.track(disposables, newAuxFrameBuffer);
            auxFrameBuffer = newAuxFrameBuffer;
        }

        // Old smoke belongs to the previous viewport size, so every particle goes back to the pool
        // before the screen is refilled.
        for (Smoke smoke : activeSmoke)
            smokePool.free(smoke);

        activeSmoke.clear();

        // For the 90x160 portrait example, travelLength = 260 / 40 = 6.5 and stepInterval = 1 /
        // (90 * 0.0765), which is about 0.145.
        travelLength = (100 + camera.viewportHeight) / 40;
        stepInterval = 1f / (camera.viewportWidth * (width > height ? 0.045f : 0.076500006f));

        // Pre-simulate so the screen starts filled with smoke
        float next;
        // In that example the loop spawns about 45 particles. Each round ages all live particles
        // by one step, so they spread along the whole path.
        for (next = 0; next < travelLength; next += stepInterval){
            spawnSmoke();
            for (Smoke smoke : activeSmoke)
                smoke.update(stepInterval);
        }

        blurPass.resize(64, width, height);
        // render does nothing until this flag is set, so this method must run at least once before
        // drawing.
        ready = true;
    }

    @Override
    public void dispose() {
        // This also frees the asset manager, so no asset can be used after this call.
        for (Disposable disposable : disposables) disposable.dispose();
        disposables.clear();
    }

    @Override
    public void pause() {
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void resume() {
    }

    @Override
    public InputProcessor createInputProcessor() {
        return new InputAdapter(){
            @Override
            public boolean b(int keycode) {
                // 54 is the Z key: reload the renderer's assets
                if (keycode == 54){
                    ContainerAssetManager batch = spriteBatch ;
                    batch.unloadContainer(assets);
                    batch.loadContainer(assets);
                    batch.finishLoading();
                }
                return false;
            }
        };
    }

    /**
     * The annotated fields are filled by ContainerAssetManager from the named files, each prefixed
     * with the path returned below.
     */
    public static final class LocalAssets implements AssetContainer {
        @Asset("smoke.png")
        public Texture smokeTexture;

        public final a.c.a.k.f.j.a_2 smokeAuraParam;

        @Asset("circlePixels.vert")
        public ShaderProgram circlePixelsShader;

        @Asset("smoke.vert")
        public ShaderProgram smokeShader;

        /**
         * The parameter value names the smokeAuraParam field, so that field must keep its name and
         * be set before loading.
         */
        @Asset(value = "smoke.frag", parameter = "smokeAuraParam")
        public ShaderProgram smokeAuraShader;

        @Asset("gaussianCustom.vert")
        public ShaderProgram gaussianCustomShader;

        @Override
        public String getAssetPathPrefix() {
            return "phosphor/";
        }

        public LocalAssets(){
            smokeAuraParam = new a.c.a.k.f.j.a_2();
            // A preprocessor line defining AURA, which lets the same shader source build the aura
            // variant.
            smokeAuraParam.f = "#define AURA\n";
        }

        @Override
        public void onAssetsLoaded() {
            // The texture field is checked for null, so the texture set-up is skipped when it was
            // not filled.
            if (smokeTexture != null) smokeTexture.a(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        public final Texture getSmokeTexture() {
            return smokeTexture;
        }

        public final void setSmokeTexture(Texture smokeTexture) {
            this.smokeTexture = smokeTexture;
        }

        public final ShaderProgram getCirclePixelsShader() {
            return circlePixelsShader;
        }

        public final void setCirclePixelsShader(ShaderProgram circlePixelsShader) {
            this.circlePixelsShader = circlePixelsShader;
        }

        public final ShaderProgram getSmokeShader() {
            return smokeShader;
        }

        public final void setSmokeShader(ShaderProgram smokeShader) {
            this.smokeShader = smokeShader;
        }

        public final ShaderProgram getSmokeAuraShader() {
            return smokeAuraShader;
        }

        public final void setSmokeAuraShader(ShaderProgram smokeAuraShader) {
            this.smokeAuraShader = smokeAuraShader;
        }

        public final ShaderProgram getGaussianCustomShader() {
            return gaussianCustomShader;
        }

        public final void setGaussianCustomShader(ShaderProgram gaussianCustomShader) {
            this.gaussianCustomShader = gaussianCustomShader;
        }
    }
}
