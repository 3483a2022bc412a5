/*
 * Lays out its bars once at construction and draws each one twice, wide and narrow. Nothing here
 * writes height, offsetY or a highlight, so they hold whatever other code last set.
 */
package aurora

import app.theme.palette.ThemeColors
import batch.CompliantBatch
import com.badlogic.gdx.math.MathUtils
import com.tordevan.evtarel.core.Assets
import data.ZoneData
import graphics.sprite.RotatedSprite
import tween.TweenManager

/**
 * One strip of aurora light columns: count bars spread evenly across the 2 units of the view,
 * each following the spectrum zone under it. position (0 to 1 of a slot) shifts the bars within
 * their slots, so strips made with different positions interleave. A highlighted strip shows its
 * bars only as far as their highlight is raised.
 */
open class ColumnStrip(val manager: TweenManager, count: Int, val highlighted: Boolean, position: Float) {
    /** Height of the strip's centre line above the horizon; the bars are centred on it. */
    var height = 0f

    /**
     * count 4 with position 0.5 puts the bars at x = -0.75, -0.25, 0.25 and 0.75; position 0
     * starts the first bar at -1.
     */
    val bars = Array(count) { i -> Bar(-1f + 2f * (i + position) / count) }

    /** One column: its x, the zone it follows, its level in silence and its size this frame. */
    class Bar(@JvmField val x: Float) {
        /**
         * Maps x from -1..1 onto 16 zones: x = -0.75 gives 0.125 × 16 = 2. The clamp holds an x
         * outside that range to 0 or 15.
         */
        @JvmField val zone = MathUtils.clamp(((x + 1f) / 2f * 16f).toInt(), 0, 15)
        @JvmField val baseLevel = MathUtils.random(0.1f)
        @JvmField var height = 0f
        @JvmField var offsetY = 0f
        @JvmField val highlight = ZoneData()
    }

    /** Draws the bars white into the offscreen buffer, where the contrast pass tints them. */
    fun drawBack(batch: CompliantBatch<RotatedSprite>, assets: Assets) {
        for (bar in bars) {
            val alpha = if (highlighted) bar.highlight.value * 0.5f else 0.25f
            // A highlight value of 0 or less gives no positive alpha, so the bar is skipped.
            if (alpha <= 0f) continue
            batch.setColor(1f, 1f, 1f, alpha)
            // x - 0.03 with width 0.06 centres the bar on x, and height plus offsetY is its bottom
            // edge.
            batch.draw(assets.auroraColumnRegion, bar.x - 0.03f, height + bar.offsetY, 0.06f, bar.height)
        }
    }

    /** Draws thin bars in the theme's shade on screen, in front of the blurred glow. */
    fun drawFront(batch: CompliantBatch<RotatedSprite>, assets: Assets, theme: ThemeColors) {
        for (bar in bars) {
            val alpha = if (highlighted) bar.highlight.value * 0.3f else 0.08f
            if (alpha <= 0f) continue
            batch.setColor(theme.shade.r, theme.shade.g, theme.shade.b, alpha)
            batch.draw(assets.auroraColumnRegion, bar.x - 0.01f, height + bar.offsetY, 0.02f, bar.height)
        }
    }
}
