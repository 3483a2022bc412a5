/*
 * Process-wide visualization settings kept as public static mutable fields that any code can read
 * and overwrite, with defaults set at class load. The only behavior is applyColorScheme, which
 * rebuilds the two-row gradientGrid from colorScheme and presetColors; the static initializer
 * calls it once so the grid is filled before first use. Changing colorScheme or presetColors does
 * not update the grid until applyColorScheme runs again.
 */
package com.tordevan.evtarel.core;

import com.badlogic.gdx.graphics.Color;
import com.dkeesto.graphics.ColorUtils;

/**
 * Settings that apply to the visualization.
 */
public final class Settings {

	public static boolean glowEnabled = false;
	public static float sensitivityScale = 31;
	public static int bandCount = 3;
	public static boolean showBars = true;
	public static boolean mirrorMode = false;
	public static boolean smoothing = true;
	public static boolean pulseOnBeat = true;
	public static boolean reactToBass = true;
	public static boolean invertColors = false;

	public static float glowScale = 1;
	public static Color backgroundColor = new Color(Color.b);
	public static Color accentColor = new Color(
		ColorUtils.fromArgb(0xFF9DBAFF));
	public static float decayRate = .8f;
	public static float intensity = 1f;
	public static boolean autoRotate = true;
	public static float threshold = .5f;
	public static boolean useRandomColors = false;
	public static Color peakColor = new Color(Color.c);
	public static boolean showLabels = true;
	
	public static Color lowColor = new Color(ColorUtils.fromArgb(0xFF1C0103));
	public static Color midColor = new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static Color highColor = new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static Color clipColor = new Color(ColorUtils.fromArgb(0xFFFF0000));
	
	public static boolean wrapColors = true;
	public static Color textColor = new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static float minBrightness = .15f;
	public static boolean debugOverlay = false;

	public static int wallpaperOffset = 0;

	public static boolean enableVibration = true;
	public static int fadeInMs = 200;
	public static int fadeOutMs = 450;

	public static GlowMode primaryGlowMode = GlowMode.OnlyWithSound;
	public static GlowMode secondaryGlowMode = GlowMode.OnlyWithSound;
	public static int defaultVolumeIndex = -2;

	public static int barWidth = 6;
	public static int barGap = 15;
	public static int selectedPalette = 0;
	public static boolean loopAnimation = true;
	public static float sensitivityWindow = 5;
	/**
	 * 1 / 30f is float division, about 0.0333; 1 / 30 without the f would be integer 0.
	 */
	public static float frameInterval = 1 / 30f;
	public static boolean smoothScroll = true;
	public static int startupPage = 0;
	public static int lastVersion = 0;

	// Color scheme settings
	public static int colorScheme = 2;
	public static Color[] presetColors = new Color[] { new Color(ColorUtils.fromArgb(0xFF0099CC)),
			new Color(ColorUtils.fromArgb(0xFFFFFF80)), new Color(ColorUtils.fromArgb(0xFFFFEA00)),
			new Color(ColorUtils.fromArgb(0xFFCC0000)), new Color(ColorUtils.fromArgb(0xFFFFEA00)),
			new Color(ColorUtils.fromArgb(0xFFFF0000)) };

	/**
	 * Two rows of 16 colors; the array starts with null slots, which the static block below fills
	 * with Color objects before anything writes into them.
	 */
	public static Color[][] gradientGrid = new Color[2][16];
	static {
		for (int i = 0; i < gradientGrid.length; i++) {
			for (int j = 0; j < gradientGrid[i].length; j++) {
				gradientGrid[i][j] = new Color();
			}
		}
		applyColorScheme();
	}

	public static Color gradientStart = new Color(Color.c);
	public static Color gradientMid = new Color(Color.b);
	public static Color gradientEnd = new Color(Color.b);
	public static Color edgeColor = new Color(Color.d);
	public static Color alertColor = new Color(ColorUtils.fromArgb(0xFFFF0000));

	public static boolean showPeaks = true;

	public static boolean showWaveform = true;
	public static float peakFalloff = .6f;

	public static boolean showSpectrum = true;
	public static Color[] visualizerColors = new Color[] { new Color(Color.d),
			new Color(Color.e), new Color(Color.f),
			new Color(Color.l) };
	
	public static int visualizerStyle = 4; 

	public static boolean showTitle = false;
	public static boolean showArtist = true;
	public static boolean showProgress = true;
	public static boolean dimWhenIdle = false;
	public static boolean keepScreenOn = true;
	public static int idleTimeoutSec = 2;
	public static float idleDimLevel = .3f;
	public static boolean showHints = true;
	public static boolean firstRunDone = true;
	public static Color headerColor = new Color(ColorUtils.fromArgb(0xFF004084));
	public static Color footerColor = new Color(ColorUtils.fromArgb(0xFFD5FBAA));
	public static Color shadowColor = new Color(ColorUtils.fromArgb(0xFF28FA00));
	public static Color trialColor = new Color(ColorUtils.fromArgb(0xFF0092FF));
	public static Color purchaseColor = new Color(ColorUtils.fromArgb(0xFF0092FF));
	public static Color warningColor = new Color(ColorUtils.fromArgb(0xFFCB0000));

	/**
	 * Fills the first row of the gradient grid from the preset colors according to the
	 * color scheme, then copies it into the second row at half strength.
	 */
	public static void applyColorScheme() {
		switch (colorScheme) {
		case 1:
			for (int i = 0; i < gradientGrid[0].length; i++) {
				gradientGrid[0][i].a(presetColors[0]);
			}
			break;
		case 2:
			for (int i = 0; i < gradientGrid[0].length; i++) {
				// The fraction runs from 0 at i = 0 to 1 at i = 15, between presetColors[0] and
				// presetColors[1].
				gradientGrid[0][i].a(ColorUtils.lerp(
						presetColors[0], presetColors[1], i / 15f));
			}
			break;
		case 3:
			for (int i = 0; i < gradientGrid[0].length / 2; i++) {
				// The first half uses i / 8f for i from 0 to 7 (0 to 0.875); the second half uses
				// (i - 7) / 8f for i from 8 to 15 (0.125 to 1).
				gradientGrid[0][i].a(ColorUtils.lerp(
						presetColors[0], presetColors[1], i / 8f));
			}
			for (int i = gradientGrid[0].length / 2; i < gradientGrid[0].length; i++) {
				gradientGrid[0][i].a(ColorUtils.lerp(
						presetColors[1], presetColors[2],
						(float) (i - 7) / 8f));
			}
			break;
		case 4:
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 6; j++) {
					// Three segments with step 5: i = 0 writes indexes 0 to 5, i = 1 writes 5 to
					// 10 and i = 2 writes 10 to 15, so each shared boundary index keeps the later
					// segment's j = 0 value.
					gradientGrid[0][i * 5 + j]
							.a(ColorUtils.lerp(
									presetColors[i], presetColors[i + 1],
									j / 5f));
				}
			}
			// Index 15 is then overwritten with presetColors[3] itself.
			gradientGrid[0][15].a(presetColors[3]);
			break;
		case 6:
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 4; j++) {
					// Five segments with step 3 cover indexes 0 to 15 using all six presets; i + 1
					// reaches 5, the last valid index of presetColors.
					gradientGrid[0][i * 3 + j]
							.a(ColorUtils.lerp(
									presetColors[i], presetColors[i + 1],
									j / 3f));
				}
			}
			gradientGrid[0][15].a(presetColors[5]);
			break;
		// Other values, including 0 and 5, leave row 0 as it was.
		default:
			break;
		}

		// Row 1 is always rebuilt from row 0, so repeated calls do not compound the 0.5 scale.
		for (int i = 0; i < gradientGrid[1].length; i++) {
			gradientGrid[1][i].a(gradientGrid[0][i]);
			ColorUtils.scale(gradientGrid[1][i], 0.5f);
		}
	}
}
