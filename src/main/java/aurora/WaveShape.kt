/*
 * Draws the area under a 33-point height profile as 32 quads in one begin and end, using the
 * camera's projection and the batch's default shader.
 */
package aurora

import app.effects.ColoredQuad
import batch.CompliantBatch
import com.badlogic.gdx.graphics.Camera
import com.tordevan.evtarel.core.Assets
import graphics.sprite.RotatedSprite

/**
 * The glowing wave above the horizon: nine levels, thirty-three heights between them across the
 * 2 units of the view, and one quad per step from the horizon up to the heights, each coloured
 * by its corners.
 */
class WaveShape {
    val levels = FloatArray(9)
    val points = FloatArray(33)
    val quads = Array(32) { ColoredQuad() }

    fun draw(batch: CompliantBatch<RotatedSprite>, camera: Camera, assets: Assets) {
        batch.setProjectionMatrix(camera.combined)
        batch.setShader(null)
        batch.begin()
        for (i in quads.indices) {
            val left = -1f + 2f * i / quads.size
            val right = -1f + 2f * (i + 1) / quads.size
            val quad = quads[i]
            quad.setRegion(assets.auroraBgGlowRegion)
            // Neighbouring quads share points[i + 1], so the top edge is continuous; quad 0 spans
            // x from -1 to -0.9375.
            quad.setCorners(left, 0f, left, points[i], right, points[i + 1], right, 0f)
            batch.draw(quad)
        }
        batch.end()
    }
}
