/*
 * Draws a theme's colours as equal vertical bands across the view.
 */
package com.tordevan.evtarel.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.tordevan.evtarel.core.themeserialization.Theme

/** A theme's colours side by side: the main colour, then the secondary ones. */
class PaletteView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    private var colors = IntArray(0)

    fun setTheme(theme: Theme) {
        // Index 0 holds the main colour and index i holds secondary i-1, so a theme with two
        // secondaries gives three bands.
        colors = IntArray(theme.secondaryColors.count + 1) { if (it == 0) theme.mainColor else theme.secondaryColors[it - 1] }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With a width of 300 and three colours each band is 100 px; before setTheme the array is
        // empty and nothing is drawn.
        val band = width.toFloat() / colors.size
        colors.forEachIndexed { i, color ->
            paint.color = color
            canvas.drawRect(i * band, 0f, (i + 1) * band, height.toFloat(), paint)
        }
    }
}
