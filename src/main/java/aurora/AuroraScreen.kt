/*
 * Renders an audio-reactive aurora each frame: sixteen spectrum zones are smoothed with tweens and
 * drive the light-column bars, the wave layers and the horizon glow, while a touch sweep
 * highlights bars and a timer spawns wind streams. The frame then goes through offscreen buffers A
 * and B: back columns into A, contrast grading into B, a horizontal blur into A and a vertical
 * blur back into B. B is then drawn on screen, with a mirrored gradient quad below it, followed by
 * the front columns, the streams and the title. resize must run before the first drawFrame,
 * because it sets the reduced viewport, the buffer scales and the blur step that drawFrame and
 * blurPass read.
 */
package aurora

import com.badlogic.gdx.graphics.GL20 as GLES20
import data.ZoneData
import app.color.ColorMath
import app.effects.Camera2D
import app.effects.ColoredQuad
import app.effects.FrameBufferPair
import app.effects.WaveStreamRenderer
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Pools
import com.badlogic.gdx.math.Vector2
import geometry.Curve
import com.badlogic.gdx.graphics.Color as Color2
import ktx.assets.ManagedAsset as AssetHandle
import com.badlogic.gdx.assets.AssetDescriptor as AssetRequest
import graphics.RangesKt as RangeMath
import render.Renderer2
import com.badlogic.gdx.graphics.g2d.TextureRegion
import app.theme.palette.SceneGroup
import app.theme.palette.BaseRenderer
import app.theme.palette.Settings2
import tween.TweenClock as ClockTimer
import tween.TweenManager
import tween.EtherScaleKey
import tween.Easing as Easings
import tween.Tween
import com.badlogic.gdx.InputProcessor
import kotlin.math.max
import kotlin.math.min

/**
 * Aurora renderer: light columns and wind streams.
 *
 * The columns are drawn into a small offscreen buffer, contrast-graded into a second buffer and
 * blurred back and forth between the two. The result is drawn on screen, optionally with a
 * reflection below the horizon, before the columns are drawn again in front.
 */
class AuroraScreen(args: BaseRenderer.RendererArgs) : BaseRenderer(args), EtherScaleKey {
    /**
     * Its manager runs the zone tweens and is passed to the columns, the sweep and the wind
     * streams; update in drawFrame advances it by the frame's clamped delta.
     */
    val clock = ClockTimer()
    /**
     * The init block queues the four aurora shaders and calls finishLoading, so drawFrame can read
     * their asset values directly.
     */
    val auroraAssets = AuroraAssets().also { register(it) }

    /**
     * fillSpectrum overwrites these sixteen raw levels each frame; zones then tweens towards them
     * after they are scaled by sensitivity.
     */
    var zoneValues = FloatArray(16)
    /**
     * Smoothed zone levels read by the column bars and the wave layers; the wave uses indices 0
     * and 15 directly.
     */
    val zones = Array(16) { ZoneData() }

    /**
     * Also stored as the last entry of columns, so its bars are resized and drawn with the other
     * columns.
     */
    val sweep = ZoneSweep(clock.manager)
    // The last slot holds the touch sweep column.
    val columns = Array<ColumnStrip>(26) { i ->
        if (i < 25) ColumnStrip(clock.manager, 15, false, i / 25f)
        else sweep
    }
    val wave = WaveShape()

    /**
     * Used for the contrast pass, both blur passes and the blurred image on screen, always with an
     * identity projection, so its coordinates are clip space from -1 to 1.
     */
    val renderer2 = Renderer2(1, null).also { register(it) }
    /**
     * Only A and B are drawn into or read from in this class; each is 256 x 256 after resize.
     */
    var bufferA = FrameBufferPair(0).also { register(it) }
    var bufferB = FrameBufferPair(0).also { register(it) }
    var bufferC = FrameBufferPair(0).also { register(it) }
    val camera = Camera2D()

    /**
     * The viewport reduced by halving in resize, in buffer pixels; every offscreen pass uses it as
     * glViewport.
     */
    var screenWidth = 0
    var screenHeight = 0
    /**
     * Share of the 256-pixel buffer that holds the image (screenWidth / 256 and screenHeight /
     * 256), passed whenever a buffer texture is read back.
     */
    var widthScale = 0f
    var heightScale = 0f
    /**
     * Diagonal of the camera viewport in world units, passed to each wind stream spawn.
     */
    var diagonal = 0f

    val streams = WaveStreamRenderer(
        assets,
        clock.manager,
        30,
        RangeMath.around(2f, 0.3f),
        3f..30f,
        1f..2f,
        0f..0.15f,
        RangeMath.around(0.2f, 0.03f),
        RangeMath.around(0.3f, 0.03f),
        RangeMath.around(0.15f, 0.01f),
        RangeMath.around(0.1f, 0.01f),
        RangeMath.around(0.15f, 0.125f),
        RangeMath.times(RangeMath.around(0.1f, 0.01f), 6.2831855f)
    )

    // Wave gradient colors.
    val colorMid = Color2()
    val colorTop = Color2()
    val colorBottom = Color2()
    /**
     * Gradient quad below the horizon, textured through glow with the reflection shader.
     */
    val gradientMesh = ColoredQuad()

    // Region over the blurred buffer for the gradient quad.
    val glow = TextureRegion()

    // Blur step, swapped between the two axes on every blur pass.
    var blurParams = Vector2()

    /**
     * Horizon glow level from 0 to 1, moved towards the mode's target at one unit per second.
     */
    var fadeLevel = 0f

    var windTimer = RangeMath.randomIn(WIND_RANGE) // Time left until the next wind stream.
    val columnColor = Color2()

    override fun resize(width: Int, height: Int) {
        camera.near = 0.1f
        camera.far = 80f
        camera.viewportWidth = 2f
        // Width is fixed at 2 world units and height follows the aspect ratio; for 1080 x 1920 it
        // is 2 * 1920 / 1080 = 3.556.
        camera.viewportHeight = 2f * height / width
        camera.update()
        // For that screen: sqrt(3.556 * 3.556 + 2 * 2) = 4.08.
        diagonal = kotlin.math.sqrt(camera.viewportHeight * camera.viewportHeight + camera.viewportWidth * camera.viewportWidth)
        screenHeight = height
        screenWidth = width

        // Halve the viewport until both sides fit into the offscreen buffers.
        while (screenHeight > 256 || screenWidth > 256) {
            // Integer halving keeps the aspect ratio roughly: 1080 x 1920 becomes 540 x 960, 270 x
            // 480 and then 135 x 240, where the loop stops.
            screenHeight /= 2
            screenWidth /= 2
        }
        // The offscreen buffers are always 256 x 256.
        bufferA.resize(256, 256)
        bufferB.resize(256, 256)
        bufferC.resize(256, 256)

        // For 135 x 240: heightScale = 0.9375 and widthScale = 0.527.
        heightScale = screenHeight / 256f
        widthScale = screenWidth / 256f

        // One texel of the 256 buffer. blurPass swaps x and y before each use, so the first pass
        // of a frame runs with (step, 0) and the second with (0, step); two passes per frame
        // restore (0, step) for the next frame.
        val step = 1f / bufferA.current().height
        blurParams.x = 0f
        blurParams.y = step
    }

    /**
     * No input processor; touch is polled from Gdx.input inside drawFrame.
     */
    override fun createDrawer(): InputProcessor? = null
    /**
     * Exposes the shared tween manager through EtherScaleKey.
     */
    override fun getScaleKey(): TweenManager = clock.manager

    override fun drawFrame(xOffset: Float) {
        // When this is false the zones are not retargeted this frame and keep tweening towards
        // their last targets.
        val hasSpectrum = getActiveEffect().fillSpectrum(zoneValues)
        val brightness = Settings2.sensitivity
        if (hasSpectrum) {
            for (b in zoneValues.indices) {
                val value = zoneValues[b] * brightness
                val zone = zones[b]

                // Falling levels ease down over 0.35 s and rising ones over 0.15 s, so peaks show
                // quickly and decay slowly; a new tween is started for every zone on every frame
                // with a spectrum.
                if (value < zone.value) {
                    Tween.to(zone, value).apply {
                        duration(0.35f)
                        ease(Easings.smooth())
                        start(clock.manager)
                    }
                } else {
                    Tween.to(zone, value).apply {
                        duration(0.15f)
                        ease(Easings.smooth())
                        start(clock.manager)
                    }
                }
            }
        }

        // Otherwise the step is capped at 0.1 s, so a two-second stall advances tweens, fades and
        // the wind timer by only 0.1 s.
        val adaptiveDelta = if (active) 0f else Math.min(Gdx.graphics.deltaTime, 0.1f) // Freeze animations when paused

        // Must run before the values below are read, so bars and highlights use this frame's
        // tweened levels.
        clock.update(this, adaptiveDelta)

        // Wave gradient.
        colorMid.set(lifecycle.auroraFill)
        colorTop.set(colorMid)
        ColorMath.shift(0.05f, colorTop)
        colorBottom.set(colorMid)
        ColorMath.shift(-0.05f, colorBottom)

        // Glow level the front columns fade towards.
        val synthTarget = when (Settings2.horizonGlowMode - 1) {
            // Mode 1 turns the glow off, and any mode other than 1 and 2 keeps it fully on.
            0 -> 0f
            // isBeat is the analysis' silence flag: with sound, the horizon glows.
            1 -> if (getActiveEffect().isBeat()) 0f else 1f
            else -> 1f
        }
        // The min and max clamps stop at the target; at 60 fps, going from 0 to 1 takes about 60
        // frames of 0.0167.
        if (fadeLevel < synthTarget) {
            fadeLevel = min(fadeLevel + adaptiveDelta * 1f, synthTarget)
        } else if (fadeLevel > synthTarget) {
            fadeLevel = max(fadeLevel - adaptiveDelta * 1f, synthTarget)
        }

        // With edgeFade 0.3 and a viewport height of 3.556, the camera sits at y = 0.711, which
        // raises the horizon as edgeFade grows.
        camera.position.set(0f, (0.5f - Settings2.edgeFade) * camera.viewportHeight, 1f)
        camera.update()

        // With the same numbers: 3.556 * 0.7 = 2.489 world units, the height that bars, wave
        // points and streams scale by.
        val verticalExtent = camera.viewportHeight * (1f - Settings2.edgeFade)

        for (column in columns) {
            // The sweep is one of these columns, so its height is already updated when the touch
            // check below reads it.
            column.height = verticalExtent * 0.52f

            for (strip in column.bars) {
                // For zone 0.5 and baseLevel 0.1: (0.2 + 0.1) * 2.489 = 0.747, giving a bar 1.493
                // high that starts 0.747 below its origin, so it is centred there.
                val amplitude = (zones[strip.zone].value * 0.4f + strip.baseLevel) * verticalExtent
                strip.height = amplitude * 2f
                strip.offsetY = -amplitude
            }
        }

        // Touch sweep: highlight the bars close to the touch point.
        sweep.touching = Gdx.input.isTouched()
        if (sweep.touching) {
            val touch = sweep.touch
            val touchX = Gdx.input.x.toFloat()
            val input = Gdx.input
            val touchY = synchronized(input) {
                input.y
            }
            touch.set(touchX, touchY.toFloat(), 0f)
            val graphics = Gdx.graphics
            // Converts the screen touch into world coordinates using the full window as viewport,
            // so it can be compared with bar x values and the column height.
            camera.unproject(sweep.touch, 0f, 0f, graphics.width.toFloat(), graphics.height.toFloat())
            // A touch counts only within sweep.height plus 0.12 of y = 0, measured up or down;
            // farther touches fade every bar out.
            sweep.touching = Math.abs(sweep.touch.y) <= sweep.height + 0.120000005f
        }
        // Each bar falls into one of three bands by its horizontal distance: 1 within 0.1, 0.5
        // within 0.15, otherwise 0.
        for (bar in sweep.bars) {
            val distance = Math.abs(sweep.touch.x - bar.x)
            val touching = sweep.touching
            if (touching && distance <= 0.1f) {
                val highlight = bar.highlight
                // A tween starts only when the value is not already exactly at the target, so a
                // settled bar gets no new tween each frame.
                if (highlight.value != 1f) {
                    val tween = Tween.to(highlight, 1f)
                    tween.duration(0.15f)
                    val curve = Curve.accent
                    val ease = Pools.get(Easings.Wrapped::class.java).obtain()
                    ease.curve = curve
                    tween.ease(ease)
                    tween.start(sweep.manager)
                }
            } else if (touching && distance <= 0.15f) {
                val highlight = bar.highlight
                if (highlight.value != 0.5f) {
                    val tween = Tween.to(highlight, 0.5f)
                    tween.duration(0.15f)
                    val curve = Curve.accent
                    val ease = Pools.get(Easings.Wrapped::class.java).obtain()
                    ease.curve = curve
                    tween.ease(ease)
                    tween.start(sweep.manager)
                }
            } else {
                // Fading out is slower (0.6 s, smooth) than lighting up (0.15 s, accent curve).
                val highlight = bar.highlight
                if (highlight.value != 0f) {
                    val tween = Tween.to(highlight, 0f)
                    tween.duration(0.6f)
                    tween.ease(Easings.smooth())
                    tween.start(sweep.manager)
                }
            }
        }

        // Wave layers: levels follow the zones, points are interpolated between them.
        val levelCount = wave.levels.size
        for (index in 0 until levelCount) {
            val level = if (index == 0) {
                zones[0].value
            } else if (index == wave.levels.size - 1) {
                zones[15].value
            } else {
                // Level i averages zones 2i - 1 and 2i, so level 1 uses zones 1 and 2, and level 7
                // uses zones 13 and 14.
                val pair = index * 2
                (zones[pair - 1].value + zones[pair].value) / 2f
            }
            // A silent zone still leaves the layer at 0.5; a zone at 0.3 gives a target of 0.8.
            val target = level * 1f + 0.5f
            val levels = wave.levels
            val current = levels[index]
            val step = adaptiveDelta * 1f
            // Each level moves at most one unit per second towards its target and is clamped so it
            // never overshoots.
            levels[index] = if (target < current) Math.max(current - step, target) else Math.min(step + current, target)
        }
        for (segment in 0 until 8) {
            for (sub in 0 until 4) {
                val point = if (sub == 0) {
                    wave.levels[segment]
                } else {
                    // Eases from one level to the next.
                    val t = sub * 1f / 4f
                    val start = wave.levels[segment]
                    val end = wave.levels[segment + 1]
                    // The curve 4t² - 6t³ + 5t⁴ - 2t⁵ is 0 at t = 0 and 1 at t = 1, with zero
                    // slope at both ends, so the wave flattens at every level; for t = 0.25, 0.5
                    // and 0.75 it gives 0.174, 0.5 and 0.826.
                    val t2 = t * t
                    val t3 = t * t2
                    (4 * t2 + (-6 * t3 + (5 * t2 * t2 + -2 * t3 * t2))) * (end - start) + start
                }
                // Eight segments of four samples fill points 0 to 31 in world units.
                wave.points[segment * 4 + sub] = point * verticalExtent
            }
        }
        // The last level has no following segment, so it is written separately into the final
        // point.
        wave.points[wave.points.size - 1] = wave.levels[wave.levels.size - 1] * verticalExtent
        val topBits = colorTop.toFloatBits()
        val bottomBits = colorBottom.toFloatBits()
        // The first two color fields of each quad get the top color and the last two the bottom
        // color.
        for (quad in wave.quads) {
            quad.color = topBits
            quad.colorR = topBits
            quad.colorG = bottomBits
            quad.colorB = bottomBits
        }

        // The interval is added to the timer, not assigned, so the leftover time carries over and
        // the spacing does not drift.
        windTimer -= adaptiveDelta
        // The streams update and spawn even when showWindstreams is off; only drawing is skipped.
        while (windTimer <= 0f) {
            val color = if (MathUtils.randomBoolean()) lifecycle.secondaryColor1 else lifecycle.secondaryColor2
            streams.spawn(diagonal, 0f, verticalExtent, color, assets.auroraWindstreamRegion, true)
            windTimer += RangeMath.randomIn(WIND_RANGE)
        }
        streams.update()

        // Stage one: back columns into the first buffer.
        val snapshot = bufferA.current()
        snapshot.begin()
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Additive blending, so overlapping columns brighten each other.
        spriteList.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)

        val gBatch = spriteList
        // Falls back to an identity matrix when the camera has no combined matrix.
        val gCamera2 = camera.combined ?: gBatch.defaultMatrix.apply { idt() }
        gBatch.setProjectionMatrix(gCamera2)
        gBatch.setShader(null)
        gBatch.begin()

        for (column in columns) column.drawBack(gBatch, assets)
        columnColor.set(lifecycle.glow)
        // At full fadeLevel the horizon line gets 20% of the glow color; at 0 it is black, which
        // adds nothing under additive blending.
        columnColor.mul(fadeLevel * 0.2f)
        gBatch.setColor(columnColor.r, columnColor.g, columnColor.b)
        gBatch.drawRotated(assets.auroraColumnRegion, 1f, 0f, 0.02f, 90f)

        gBatch.end()
        gBatch.setShader(null)

        spriteList.begin()
        spriteList.end()

        snapshot.end()

        // Stage two: contrast grading of the first buffer into the second one.
        val heightField = bufferB.current()
        heightField.begin()

        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        renderer2.setShader(auroraAssets.contrastShader.asset)
        val renderer = renderer2
        val contrast = auroraAssets.contrastShader.asset

        // The identity projection makes the arguments below clip-space coordinates.
        renderer.projection.idt()
        renderer.setProjectionMatrix(renderer.projection)
        renderer.setShader(contrast)
        renderer.begin()
        // Blending is off, so the graded image replaces the cleared contents of B, tinted by
        // auroraMain.
        renderer.disableBlending()
        renderer.setColor(lifecycle.auroraMain)
        renderer.drawTexture(bufferA.current().colorBufferTexture, -1f, 2f, 0f, widthScale, heightScale)
        renderer.end()
        renderer.setShader(null)

        heightField.end()

        // Blur back and forth between the two buffers.
        val blurBack = bufferA.current()
        blurBack.begin()
        blurPass(bufferB.current(), false)
        blurBack.end()

        val blurFront = bufferB.current()
        blurFront.begin()
        // In low quality the wave is drawn inside this last pass, with the blur added on top; in
        // high quality it is drawn on screen instead.
        blurPass(bufferA.current(), !Settings2.hqBackground)
        blurFront.end()

        // Stage three: draw the blurred buffer on screen.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val blurStrength = Settings2.edgeFade

        // In high quality the wave goes straight to the screen and the blurred image is added over
        // it with ONE, ONE blending.
        if (Settings2.hqBackground) {
            wave.draw(spriteList, camera, assets)
            renderer2.enableBlending()
            renderer2.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE)
        } else {
            // Without blending, the blurred image (which already contains the wave) replaces the
            // cleared screen.
            renderer2.disableBlending()
        }
        val renderer3 = renderer2
        renderer3.projection.idt()
        renderer3.setProjectionMatrix(renderer3.projection)
        renderer3.setShader(null)
        renderer3.begin()
        renderer3.setColor(Color2.WHITE)

        if (Settings2.hqBackground) {
            // With edgeFade 0.3: the first position is 2 * 0.3 - 1 = -0.4 and band = 0.7 * 0.52 =
            // 0.364.
            val one = 1f
            val band = (one - blurStrength) * 0.52f
            val scale = heightScale
            val two = 2f

            renderer3.drawTexture(
                bufferB.current().colorBufferTexture,
                two * blurStrength - one,
                (band + 0.0234375f) * two,
                blurStrength * heightScale,
                widthScale,
                scale * 0.0234375f + (band + blurStrength) * scale,
            )
        } else {
            // Same start as the high-quality branch, but it covers the whole remaining height; for
            // edgeFade 0.3, (1 - 0.3) * 2 = 1.4.
            val texture = bufferB.current().colorBufferTexture
            val two = 2f
            val one = 1f
            val scale = heightScale
            renderer3.drawTexture(
                texture,
                two * blurStrength - one,
                (one - blurStrength) * two,
                blurStrength * scale,
                widthScale,
                scale,
            )
        }
        renderer3.end()
        renderer3.setShader(null)

        // Gradient quad from the glow color down to black, textured with the blurred buffer.
        glow.texture = bufferB.current().colorBufferTexture
        // Uses TextureRegion.setRegion(u, v, u2, v2): v runs from heightScale * edgeFade down to
        // 0, so the lower strip of B is sampled in reverse vertical order.
        glow.setRegion(0f, heightScale * blurStrength, widthScale, 0f)

        columnColor.set(lifecycle.glow)
        columnColor.mul(fadeLevel * 0.2f)
        columnColor.a = 1f
        // The quad spans from the bottom of clip space up to this value; for edgeFade 0.3 that is
        // -1 to -0.4, the lowest 30% of the screen.
        val density = blurStrength * 2f + -1f

        val glowBits = columnColor.toFloatBits()
        val blackBits = Color2.BLACK.toFloatBits()
        gradientMesh.color = glowBits
        gradientMesh.colorR = glowBits
        gradientMesh.colorG = blackBits
        gradientMesh.colorB = blackBits
        // Corners in clip space; the same identity projection is set on the batch below.
        gradientMesh.setCorners(-1f, -1f, -1f, density, 1f, density, 1f, -1f)
        gradientMesh.setRegion(glow)

        val gradientBatch = spriteList
        if (Settings2.hqBackground) {
            gradientBatch.enableBlending()
            // GL_SRC_ALPHA: GL_ALPHA, written here before, is no blend factor (GL_INVALID_ENUM).
            gradientBatch.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            // In low quality the quad replaces the pixels under it instead of blending.
            gradientBatch.disableBlending()
        }
        // The shader is set only for this quad and reset to null after end.
        val gradientS = auroraAssets.reflectionShader.asset
        val identity = gradientBatch.defaultMatrix
        identity.idt()
        gradientBatch.setProjectionMatrix(identity)
        gradientBatch.setShader(gradientS)
        gradientBatch.begin()
        gradientBatch.draw(gradientMesh)
        gradientBatch.end()
        gradientBatch.setShader(null)

        // Blending is restored here because the low-quality branch turned it off, and the front
        // columns need additive blending again.
        gradientBatch.enableBlending()
        spriteList.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)

        val gBatch2 = spriteList
        // Draw light columns in front.
        gBatch2.setProjectionMatrix(camera.combined ?: gBatch2.defaultMatrix.apply { idt() })
        gBatch2.setShader(null)
        gBatch2.begin()
        for (column in columns) column.drawFront(gBatch2, assets, lifecycle)
        columnColor.set(lifecycle.glow)
        columnColor.mul(fadeLevel * 0.2f)
        gBatch2.setColor(columnColor.r, columnColor.g, columnColor.b)
        // A thinner horizon line (0.0025 against 0.02 in the back pass), tinted with the same glow
        // color.
        gBatch2.drawRotated(assets.auroraColumnRegion, 1f, -0.00125f, 0.0025f, 90f)
        gBatch2.end()
        gBatch2.setShader(null)

        // Drawn after the front columns with the wind shader, so the streams appear over them.
        if (Settings2.showWindstreams) {
            streams.draw(spriteList, camera, auroraAssets.windShader.asset)
        }

        // Draw title on top.
        if (Settings2.showTitle) titleView.draw(spriteList, lifecycle.artistNameColor, lifecycle.trackNameColor, 0.5f, 0.5f, true, Settings2.edgeFade)
    }

    // One blur pass along the current axis; the axis is swapped on every call.
    fun blurPass(target: FrameBuffer, wave: Boolean) {
        // Clears whatever frame buffer the caller has bound; the caller must call begin on the
        // destination first.
        Gdx.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)

        // The parameter is only read as a source texture; the output goes to the buffer bound by
        // the caller.
        if (wave) this.wave.draw(spriteList, camera, assets)

        // Swaps the axis before drawing, so (0, 1/256) becomes (1/256, 0) on the first call of a
        // frame.
        val params = blurParams
        val nextX = params.y
        val nextY = params.x
        params.x = nextX
        params.y = nextY

        val renderer4 = renderer2
        val blurShader = auroraAssets.blurShader.asset
        renderer4.projection.idt()
        renderer4.setProjectionMatrix(renderer4.projection)
        renderer4.setShader(blurShader)
        renderer4.begin()
        val activeShader = renderer4.currentShader()
        renderer4.setColor(Color2.WHITE)
        if (wave) {
            renderer4.enableBlending()
            renderer4.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE)
        } else renderer4.disableBlending()
        // The shader is taken from the renderer after begin and gets this pass's step as u_size.
        activeShader.setUniformf("u_size", blurParams.x, blurParams.y)
        // Additive over the wave when one was drawn; otherwise the blurred result replaces the
        // cleared buffer.
        renderer4.drawTexture(target.colorBufferTexture, -1f, 2f, 0f, widthScale, heightScale)
        renderer4.end()
        renderer4.setShader(null)
    }

    /**
     * No state to save or restore; the buffers are sized in resize.
     */
    override fun onResume() {}

    override fun onPause() {}

    /**
     * Shaders loaded by the aurora renderer.
     */
    class AuroraAssets : SceneGroup("aurora/") {
        val blurShader: AssetHandle<ShaderProgram>
        val contrastShader: AssetHandle<ShaderProgram>
        val reflectionShader: AssetHandle<ShaderProgram>
        val windShader: AssetHandle<ShaderProgram>

        init {
            // Each shader follows the same steps: queue a descriptor on the group's manager, wrap
            // it in a handle, add the handle to registry and keep it in a field.
            val blurLoader = manager
            val blurPath = "aurora/" + "blurPass.vert"
            val blurRequest = AssetRequest(blurPath, ShaderProgram::class.java, null)
            blurLoader.load(blurRequest)
            val blurHandle = AssetHandle(blurLoader, blurRequest)
            registry.add(blurHandle)
            blurShader = blurHandle

            val contrastLoader = manager
            val contrastPath = "aurora/" + "contrast.vert"
            val contrastRequest = AssetRequest(contrastPath, ShaderProgram::class.java, null)
            contrastLoader.load(contrastRequest)
            val contrastHandle = AssetHandle(contrastLoader, contrastRequest)
            registry.add(contrastHandle)
            contrastShader = contrastHandle

            val reflectionLoader = manager
            val reflectionPath = "aurora/" + "reflectionGrade.vert"
            val reflectionRequest = AssetRequest(reflectionPath, ShaderProgram::class.java, null)
            reflectionLoader.load(reflectionRequest)
            val reflectionHandle = AssetHandle(reflectionLoader, reflectionRequest)
            registry.add(reflectionHandle)
            reflectionShader = reflectionHandle

            val windLoader = manager
            val windPath = "aurora/" + "windStream.vert"
            val windRequest = AssetRequest(windPath, ShaderProgram::class.java, null)
            windLoader.load(windRequest)
            val windHandle = AssetHandle(windLoader, windRequest)
            registry.add(windHandle)
            windShader = windHandle

            // Called after all four requests have been queued.
            finishLoading()
        }
    }

    companion object {
        @JvmField
        val WIND_RANGE = 0.5f..1.5f
    }
}
