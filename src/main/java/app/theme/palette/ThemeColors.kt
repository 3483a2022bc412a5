package app.theme.palette

import app.color.ColorMath
import com.tordevan.evtarel.core.themeserialization.Theme
import j2.a_2
import j2.g_2
import j2.y_2
import p1.b_2

/**
 * All public colors are vals, so applyTheme and copyFrom change the same objects instead of
 * replacing them.
 */
class ThemeColors {
	private val colors = a_2<b_2>()
	private val backgroundBase = b_2()

	val artistNameColor:      b_2 = b_2(b_2.e)
	val trackNameColor:       b_2 = b_2(b_2.e)
	val background:           b_2 = ColorFactory.create(0xFF000000.toInt())
	val main:                 b_2 = ColorFactory.create(0xFF004084.toInt())
	val warning:              b_2 = ColorFactory.create(0xFFFF0000.toInt())
	val error:                b_2 = ColorFactory.create(0xFFFF0000.toInt())
	val stringsColor1:        b_2 = ColorFactory.create(0xFF00FF00.toInt())
	val stringsColor2:        b_2 = ColorFactory.create(0xFF0000FF.toInt())
	val eqBars:               Array<b_2> = Array(16) { b_2() }
	val eqBackground:         b_2 = b_2(b_2.i)
	val eqBackgroundSecondary:b_2 = b_2(b_2.e)
	val auroraFill:           b_2 = ColorFactory.create(0xFF004084.toInt())
	val auroraMain:           b_2 = ColorFactory.create(0xFFD5FBAA.toInt())
	val glow:                 b_2 = ColorFactory.create(0xFF28FA00.toInt())
	val secondaryColor1:      b_2 = ColorFactory.create(0xFF0092FF.toInt())
	val secondaryColor2:      b_2 = ColorFactory.create(0xFF0092FF.toInt())
	val shade:                b_2 = ColorFactory.create(0xFFCB0000.toInt())
	val retroMain:            b_2 = ColorFactory.create(0xFF28FA00.toInt())
	val retroSecondary:       b_2 = ColorFactory.create(0xFF28FA00.toInt())
	val retroBackground:      b_2 = ColorFactory.create(0xFF000000.toInt())
	val glowOverlay:          b_2 = ColorFactory.create(0xFF000000.toInt())
	val phosphorBars:         Array<b_2> = Array(16) { b_2() }
	val etherBackground:      b_2 = b_2(b_2.i)
	val etherBars:            Array<b_2> = Array(6) { b_2() }
	val swirlsBackground:     b_2 = b_2(b_2.i)
	val swirlsBars:           Array<b_2> = Array(6) { b_2() }
	// Every color of this instance, in a fixed order, for copyFrom
	private val allColors = a_2<b_2>()

	init {
		// Accessors come from the shared companion list in its order; one that throws l2.b_2 is
		// skipped and left out.
		for (accessor in colorAccessors) {
			try {
				val getColor = accessor.a(this) as b_2
				allColors.a(getColor)
			} catch (e: l2.b_2) { }
		}
		// Arrays follow the single colors: eqBars, then phosphorBars, then etherBars.
		allColors.b(0, eqBars.size, eqBars)
		allColors.b(0, phosphorBars.size, phosphorBars)
		allColors.b(0, etherBars.size, etherBars)
	}

	/**
	 * Locked on this instance, because every section shares the scratch list colors.
	 */
	@Synchronized
	fun applyTheme(theme: Theme) {
		b_2.a(theme.artistNameColor, artistNameColor)
		b_2.a(theme.getEffectiveTrackNameColor(), trackNameColor)

		// EQ
		colors.a(createColor(theme.mainColor))
		// Monochrome leaves only the main color; otherwise main comes first, then every secondary
		// color.
		val numEqColors = if (theme.eqBarsMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numEqColors) colors.a(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, eqBars, false)
		// Each section adds main first and then calls disposeAndClear, so no section sees colors
		// from another.
		disposeAndClear(colors)

		b_2.a(theme.backgroundColor, eqBackground)
		eqBackgroundSecondary.f(b_2.e)

		// Retro
		b_2.a(theme.backgroundColor, retroBackground)
		b_2.a(theme.mainColor, retroMain)
		if (theme.retroColorWashout) {
			ColorFactory.darken(retroMain)
			ColorFactory.darken(retroBackground)
		}
		if (theme.retroOmitSecondaryColor || theme.secondaryColors.count == 0) {
			// retroMain has already been darkened by washout, so this copy is not darkened again.
			retroSecondary.f(retroMain)
		} else {
			b_2.a(theme.secondaryColors[0], retroSecondary)
			if (theme.retroColorWashout) ColorFactory.darken(retroSecondary)
		}

		// Aurora
		if (theme.auroraBright) {
			b_2.a(theme.mainColor, auroraFill)
			auroraMain.f(b_2.e)
			glow.f(b_2.e)
			shade.f(b_2.e)
		} else {
			b_2.a(theme.backgroundColor, auroraFill)
			b_2.a(theme.mainColor, auroraMain)
			glow.f(auroraMain)
			shade.f(glow)
		}
		// The second secondary falls back to the first; with none, both come from main at
		// saturation factor 0.7.
		if (theme.secondaryColors.count > 0) {
			b_2.a(theme.secondaryColors[0], secondaryColor1)
			if (theme.secondaryColors.count > 1) {
				b_2.a(theme.secondaryColors[1], secondaryColor2)
			} else {
				secondaryColor2.f(secondaryColor1)
			}
		} else {
			b_2.a(theme.mainColor, secondaryColor1)
			ColorMath.adjustSaturation(0.7f, secondaryColor1)
			secondaryColor2.f(secondaryColor1)
		}

		// Strings
		b_2.a(theme.backgroundColor, background)
		b_2.a(theme.mainColor, main)
		warning.f(main)
		error.f(main)
		if (theme.stringsMonochrome) {
			stringsColor1.f(main)
			stringsColor2.f(main)
		} else if (theme.secondaryColors.count > 0) {
			b_2.a(theme.secondaryColors[0], stringsColor1)
			if (theme.secondaryColors.count > 1) {
				b_2.a(theme.secondaryColors[1], stringsColor2)
			} else {
				// error already matches main, so this makes stringsColor2 follow main.
				stringsColor2.f(error)
			}
		}
		
		// Glow Overlay
		b_2.a(theme.backgroundColor, backgroundBase)
		val r = backgroundBase.a
		val g = backgroundBase.b
		val b = backgroundBase.c
		// A background below 0.25 gets raised. With r 0.1, g 0.2, b 0, L is 0.163, so d receives
		// about 1.53. Black is gray, so L of zero never reaches the division.
		val L = .21f*r + .71f*g + .07f*b
		if (L < 0.25f) {
			if (r == g && r == b) {
				backgroundBase.e(0.25f, 0.25f, 0.25f, 1f)
			} else {
				backgroundBase.d(0.25f / L)
			}
		}
		// Set to 1 after the luminance step, whatever the theme supplied.
		backgroundBase.d = 1f
		glowOverlay.f(backgroundBase)

		// Phosphor EQ
		colors.a(createColor(theme.mainColor))
		val numPhosphorEqColors = if (theme.phosphorMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numPhosphorEqColors) colors.a(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, phosphorBars, true)
		disposeAndClear(colors)

		// Ether
		colors.a(createColor(theme.mainColor))
		val numEtherColors = if (theme.etherMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numEtherColors) colors.a(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, etherBars, false)
		disposeAndClear(colors)
		b_2.a(theme.backgroundColor, etherBackground)

		// Swirls
		colors.a(createColor(theme.mainColor))
		val numSwirlsColors = if (theme.swirlsMonochrome) 0 else theme.secondaryColors.count
		for (i in 0 until numSwirlsColors) colors.a(createColor(theme.secondaryColors[i]))
		interpolateColors(colors, swirlsBars, false)
		disposeAndClear(colors)
		b_2.a(theme.backgroundColor, swirlsBackground)
	}

	fun copyFrom(other: ThemeColors) {
		// Colors pair by index, so both instances must have built allColors in the same order and
		// length.
		for (i in 0 until allColors.f) {
			allColors[i].f(other.allColors[i])
		}
	}

	private object ColorFactory {
		fun create(argbValue: Int): b_2 {
			return b_2().also { b_2.a(argbValue, it) }
		}

		fun darken(color: b_2) {
			ColorMath.adjustSaturation(0.6f, color)
			// Example: a component of 0.5 becomes 0.45 after saturation is adjusted.
			color.a *= .9f
			color.b *= .9f
			color.c *= .9f
			color.d *= 1f
			color.b()
		}
	}

	companion object {
		fun createColor(i: Int): b_2 {
			return y_2.c(b_2::class.java).d().also { b_2.a(i, it) }
		}

		private val colorAccessors = a_2<l2.a_2>(20, true)
		init {
			val allAccessors = g_2.x(ThemeColors::class.java)
			for (accessor in allAccessors) {
				// An Array<b_2> field is not assignable from b_2, so the bar arrays are appended
				// separately in init.
				if (accessor.d().isAssignableFrom(b_2::class.java)) {
					colorAccessors.a(accessor)
				}
			}
		}
	}
}
