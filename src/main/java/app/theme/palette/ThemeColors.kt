/*
 * Keeps one mutable libGDX Color per visual element and per bar, and rewrites them all in place
 * from a Theme whenever applyTheme runs, so holders of these objects see new values without new
 * allocations. Every output derives from the theme's main, background and secondary colors plus
 * its monochrome, washout and bright flags. Gradients are built by gathering pooled colors into a
 * scratch array, interpolating them into a bar array and handing them to disposeAndClear. The
 * companion finds the Color fields by reflection once; each instance lists them and the bar
 * elements in allColors, which copyFrom walks index by index.
 */
package app.theme.palette

import app.color.ColorMath
import app.theme.palette.SceneUtilsKt.disposeAndClear
import app.theme.palette.SceneUtilsKt.interpolateColors
import com.tordevan.evtarel.core.themeserialization.Theme
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Array as GdxArray
import com.badlogic.gdx.utils.Pools
import com.badlogic.gdx.utils.reflect.ClassReflection
import com.badlogic.gdx.utils.reflect.Field
import com.badlogic.gdx.utils.reflect.ReflectionException

class ThemeColors {
	/**
	 * Scratch list for one gradient at a time; each gradient's pooled colors are passed to
	 * disposeAndClear right after interpolation.
	 */
	private val colors = GdxArray<Color>()
	/**
	 * Working value for the glow overlay calculation; since it is a Color field, reflection also
	 * puts it into allColors.
	 */
	private val backgroundBase = Color()

	@JvmField val artistNameColor:      Color = Color(Color.WHITE)
	@JvmField val trackNameColor:       Color = Color(Color.WHITE)
	@JvmField val background:           Color = ColorFactory.create(0xFF000000.toInt())
	@JvmField val main:                 Color = ColorFactory.create(0xFF004084.toInt())
	@JvmField val warning:              Color = ColorFactory.create(0xFFFF0000.toInt())
	@JvmField val error:                Color = ColorFactory.create(0xFFFF0000.toInt())
	@JvmField val stringsColor1:        Color = ColorFactory.create(0xFF00FF00.toInt())
	@JvmField val stringsColor2:        Color = ColorFactory.create(0xFF0000FF.toInt())
	@JvmField val eqBars:               Array<Color> = Array(16) { Color() }
	@JvmField val eqBackground:         Color = Color(Color.BLACK)
	@JvmField val eqBackgroundSecondary:Color = Color(Color.WHITE)
	@JvmField val auroraFill:           Color = ColorFactory.create(0xFF004084.toInt())
	@JvmField val auroraMain:           Color = ColorFactory.create(0xFFD5FBAA.toInt())
	@JvmField val glow:                 Color = ColorFactory.create(0xFF28FA00.toInt())
	@JvmField val secondaryColor1:      Color = ColorFactory.create(0xFF0092FF.toInt())
	@JvmField val secondaryColor2:      Color = ColorFactory.create(0xFF0092FF.toInt())
	@JvmField val shade:                Color = ColorFactory.create(0xFFCB0000.toInt())
	@JvmField val retroMain:            Color = ColorFactory.create(0xFF28FA00.toInt())
	@JvmField val retroSecondary:       Color = ColorFactory.create(0xFF28FA00.toInt())
	@JvmField val retroBackground:      Color = ColorFactory.create(0xFF000000.toInt())
	@JvmField val glowOverlay:          Color = ColorFactory.create(0xFF000000.toInt())
	@JvmField val phosphorBars:         Array<Color> = Array(16) { Color() }
	@JvmField val etherBackground:      Color = Color(Color.BLACK)
	@JvmField val etherBars:            Array<Color> = Array(6) { Color() }
	@JvmField val swirlsBackground:     Color = Color(Color.BLACK)
	@JvmField val swirlsBars:           Array<Color> = Array(6) { Color() }
	// Every color of this instance, in a fixed order, for copyFrom
	@JvmField val allColors = GdxArray<Color>()

	/**
	 * Every instance walks the same static accessor list, so allColors has the same order in all
	 * instances.
	 */
	init {
		for (accessor in colorAccessors) {
			try {
				allColors.add(accessor.get(this) as Color)
			} catch (e: ReflectionException) { }
		}
		// Arrays follow the single colors: eqBars, then phosphorBars, etherBars and swirlsBars.
		allColors.addAll(eqBars, 0, eqBars.size)
		allColors.addAll(phosphorBars, 0, phosphorBars.size)
		allColors.addAll(etherBars, 0, etherBars.size)
		allColors.addAll(swirlsBars, 0, swirlsBars.size)
	}

	@Synchronized
	fun applyTheme(theme: Theme) {
		Color.argb8888ToColor(artistNameColor, theme.artistNameColor)
		Color.argb8888ToColor(trackNameColor, theme.getEffectiveTrackNameColor())

		// EQ
		colors.add(createColor(theme.mainColor))
		// A monochrome setting leaves only the main color in the gradient, so the bars come out in
		// one color. Otherwise the main color is followed by every secondary color in order.
		val numEqColors = if (theme.eqBarsMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numEqColors) colors.add(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, eqBars, false)
		disposeAndClear(colors)

		Color.argb8888ToColor(eqBackground, theme.backgroundColor)
		eqBackgroundSecondary.set(Color.WHITE)

		// Retro
		Color.argb8888ToColor(retroBackground, theme.backgroundColor)
		Color.argb8888ToColor(retroMain, theme.mainColor)
		if (theme.retroColorWashout) {
			ColorFactory.darken(retroMain)
			ColorFactory.darken(retroBackground)
		}
		// Falls back to retroMain after any washout has been applied, so the shared color is not
		// darkened twice.
		if (theme.retroOmitSecondaryColor || theme.secondaryColors.count == 0) {
			retroSecondary.set(retroMain)
		} else {
			Color.argb8888ToColor(retroSecondary, theme.secondaryColors[0])
			if (theme.retroColorWashout) ColorFactory.darken(retroSecondary)
		}

		// Aurora
		if (theme.auroraBright) {
			Color.argb8888ToColor(auroraFill, theme.mainColor)
			auroraMain.set(Color.WHITE)
			glow.set(Color.WHITE)
			shade.set(Color.WHITE)
		} else {
			Color.argb8888ToColor(auroraFill, theme.backgroundColor)
			Color.argb8888ToColor(auroraMain, theme.mainColor)
			glow.set(auroraMain)
			shade.set(glow)
		}
		// With no secondary colors, both secondary slots become the main color passed through
		// adjustSaturation with 0.7. With exactly one secondary color, both slots use it.
		if (theme.secondaryColors.count > 0) {
			Color.argb8888ToColor(secondaryColor1, theme.secondaryColors[0])
			if (theme.secondaryColors.count > 1) {
				Color.argb8888ToColor(secondaryColor2, theme.secondaryColors[1])
			} else {
				secondaryColor2.set(secondaryColor1)
			}
		} else {
			Color.argb8888ToColor(secondaryColor1, theme.mainColor)
			ColorMath.adjustSaturation(0.7f, secondaryColor1)
			secondaryColor2.set(secondaryColor1)
		}

		// Strings
		Color.argb8888ToColor(background, theme.backgroundColor)
		Color.argb8888ToColor(main, theme.mainColor)
		warning.set(main)
		error.set(main)
		// Strings use the main color unless the theme has two secondary colors. With exactly one,
		// stringsColor2 takes error, which at this point equals main.
		if (theme.stringsMonochrome || theme.secondaryColors.count == 0) {
			stringsColor1.set(main)
			stringsColor2.set(main)
		} else if (theme.secondaryColors.count > 0) {
			Color.argb8888ToColor(stringsColor1, theme.secondaryColors[0])
			if (theme.secondaryColors.count > 1) {
				Color.argb8888ToColor(stringsColor2, theme.secondaryColors[1])
			} else {
				stringsColor2.set(error)
			}
		}
		
		// Glow Overlay
		Color.argb8888ToColor(backgroundBase, theme.backgroundColor)
		val r = backgroundBase.r
		val g = backgroundBase.g
		val b = backgroundBase.b
		// Weighted brightness: a background below 0.25 is lifted so the overlay never gets too
		// dark. A gray, including black where L is 0 and scaling cannot work, becomes 0.25 gray. A
		// tint such as (0.1, 0.05, 0) gives L 0.0565 and is scaled by about 4.42 to (0.44, 0.22,
		// 0).
		val L = .21f*r + .71f*g + .07f*b
		if (L < 0.25f) {
			if (r == g && r == b) {
				backgroundBase.set(0.25f, 0.25f, 0.25f, 1f)
			} else {
				backgroundBase.mul(0.25f / L)
			}
		}
		// mul also scales alpha, so opacity is reset to full here.
		backgroundBase.a = 1f
		glowOverlay.set(backgroundBase)

		// Phosphor EQ
		colors.add(createColor(theme.mainColor))
		val numPhosphorEqColors = if (theme.phosphorMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numPhosphorEqColors) colors.add(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, phosphorBars, true)
		disposeAndClear(colors)

		// Ether
		colors.add(createColor(theme.mainColor))
		val numEtherColors = if (theme.etherMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numEtherColors) colors.add(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, etherBars, false)
		disposeAndClear(colors)
		Color.argb8888ToColor(etherBackground, theme.backgroundColor)

		// Swirls
		colors.add(createColor(theme.mainColor))
		val numSwirlsColors = if (theme.swirlsMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numSwirlsColors) colors.add(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, swirlsBars, false)
		disposeAndClear(colors)
		Color.argb8888ToColor(swirlsBackground, theme.backgroundColor)
	}

	/**
	 * Copies values, not references, pairing entries by index. Both instances build allColors from
	 * the same accessor list and the same array sizes, so the lengths match.
	 */
	fun copyFrom(other: ThemeColors) {
		for (i in 0 until allColors.size) {
			allColors[i].set(other.allColors[i])
		}
	}

	private object ColorFactory {
		fun create(argbValue: Int): Color {
			return Color().also { Color.argb8888ToColor(it, argbValue) }
		}

		/**
		 * Lowers saturation through adjustSaturation with 0.6, then scales red, green and blue by
		 * 0.9 and clamps the result.
		 */
		fun darken(color: Color) {
			ColorMath.adjustSaturation(0.6f, color)
			color.r *= .9f
			color.g *= .9f
			color.b *= .9f
			color.a *= 1f
			color.clamp()
		}
	}

	companion object {
		/**
		 * Takes a Color from the libGDX pool and fills it from an ARGB8888 int; applyTheme passes
		 * these to disposeAndClear once a gradient is built.
		 */
		fun createColor(i: Int): Color {
			return Pools.obtain(Color::class.java).also { Color.argb8888ToColor(it, i) }
		}

		/**
		 * Filled once when the class loads with every declared field whose type is Color or a
		 * supertype of it, in the order getDeclaredFields returns.
		 */
		private val colorAccessors = GdxArray<Field>(true, 20)
		init {
			val allAccessors = ClassReflection.getDeclaredFields(ThemeColors::class.java)
			for (accessor in allAccessors) {
				if (accessor.type.isAssignableFrom(Color::class.java)) {
					colorAccessors.add(accessor)
				}
			}
		}
	}
}
