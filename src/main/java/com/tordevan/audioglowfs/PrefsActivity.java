/*
 * Hosts the settings screens for an audio visualization with four styles, and holds, as static
 * fields, every preference definition, saved-theme slot and preset that other screens read.
 * buildHeaders lists the top-level headers, and buildHeaderScreen turns a chosen header key into a
 * PreferenceScreen. It does this by asking a ScreenBuilder to add the static prefs that fit the
 * style stored in visualizationStylePref. Themes travel as '~'-separated strings: field 0 is a
 * version marker and each later field maps, in order, onto one entry of a themeSlotPrefs array,
 * which loadThemePreset writes into the live prefs. onCreate runs one-time migrations of older
 * theme strings and legacy color sources before it registers the activity as a change listener.
 * From then on, onSharedPreferenceChanged keeps dependent and displayed prefs in step.
 */
package com.tordevan.audioglowfs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

import com.dkeesto.prefs.ActionPref;
import com.dkeesto.prefs.ActivityPref;
import com.dkeesto.prefs.AdvancedColorPref;
import com.dkeesto.prefs.BooleanPref;
import com.dkeesto.prefs.ColorDialogStrings;
import com.dkeesto.prefs.ColorPref;
import com.dkeesto.prefs.ColorValue;
import com.dkeesto.prefs.HeaderPref;
import com.dkeesto.prefs.ListPref;
import com.dkeesto.prefs.Pref;
import com.dkeesto.prefs.PrefAction;
import com.dkeesto.prefs.PrefRegistry;
import com.dkeesto.prefs.PrefsHeader;
import com.dkeesto.prefs.PrefsHeaderEntry;
import com.dkeesto.prefs.ProgramaticPreferencesActivity;
import com.dkeesto.prefs.ScreenBuilder;
import com.dkeesto.prefs.SliderPref;
import com.dkeesto.prefs.StringPref;
import com.dkeesto.prefs.SummaryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class PrefsActivity extends ProgramaticPreferencesActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * onPause dismisses whatever dialog is stored here. The field is static, so every instance of
	 * this activity shares one reference.
	 */
	static AlertDialog currentDialog;

	/**
	 * Evaluated once, at class load. The defaults of colorsToBlendPref, eqMainColor2Pref,
	 * markerShapePref, csColorSource2Pref and touchTintPref depend on it, and buildHeaders checks
	 * it before adding the extra store header.
	 */
	public static final boolean isFreeEdition = Edition.isFreeEdition();

	/**
	 * Package prefix for the fragment class names built in buildHeaders. The trailing '$' turns
	 * prefix plus a simple name such as GeneralSettingsFragment into the binary name of a class
	 * nested in PrefFragments. The edition check picks which of two packages that nested class is
	 * looked up in.
	 */
	static final String prefFragmentPrefix = (Edition.isFreeEdition()) ? "com.tordevan." + "evtarel.PrefFragments$" : "com.tordevan." + "audioglowfs.PrefFragments$";


	// visual styles
	static public BooleanPref mgColorBGPref = new BooleanPref("defaultBgColorMode", false, 
			Pref.SummaryMode.NoneOrCustom, 0, 0);
	
	// equalizer save themes header/prefs
	static public ActivityPref themeAPref = new ActivityPref("themeASaveWithName", "Rainbow", 
			Pref.SummaryMode.Value, R.string.theme_a, 
			SaveThemeActivity.class, "THEME_A_KEY");
	/**
	 * Each save-slot pref stores a display name under its SaveWithName key, defaulting to the
	 * preset's name. It also carries the extra string passed to SaveThemeActivity. That extra,
	 * here THEME_B_KEY, is the same SharedPreferences key under which loadThemePreset reads the
	 * slot's theme string and which migrateThemePref rewrites.
	 */
	static public ActivityPref themeBPref = new ActivityPref("themeBSaveWithName", "Blue", 
			Pref.SummaryMode.Value, R.string.theme_b, 
			SaveThemeActivity.class, "THEME_B_KEY");
	static public ActivityPref themeCPref = new ActivityPref("themeCSaveWithName", "All blue", 
			Pref.SummaryMode.Value, R.string.theme_c, 
			SaveThemeActivity.class, "THEME_C_KEY");
	static public ActivityPref themeDPref = new ActivityPref("themeDSaveWithName", "Rainbow - pale", 
			Pref.SummaryMode.Value, R.string.theme_d, 
			SaveThemeActivity.class, "THEME_D_KEY");
	static public ActivityPref themeEPref = new ActivityPref("themeESaveWithName", "Rainbow - simple", 
			Pref.SummaryMode.Value, R.string.theme_e, 
			SaveThemeActivity.class, "THEME_E_KEY");
	static public ActivityPref themeFPref = new ActivityPref("themeFSaveWithName", "Embers", 
			Pref.SummaryMode.Value, R.string.theme_f, 
			SaveThemeActivity.class, "THEME_F_KEY");
	static public ActivityPref themeGPref = new ActivityPref("themeGSaveWithName", "Red and blue stripes", 
			Pref.SummaryMode.Value, R.string.theme_g, 
			SaveThemeActivity.class, "THEME_G_KEY");
	static public ActivityPref themeHPref = new ActivityPref("themeHSaveWithName", "Purple", 
			Pref.SummaryMode.Value, R.string.theme_h, 
			SaveThemeActivity.class, "THEME_H_KEY");
	static public ActivityPref themeIPref = new ActivityPref("themeISaveWithName", "Fire", 
			Pref.SummaryMode.Value, R.string.theme_i, 
			SaveThemeActivity.class, "THEME_I_KEY");
	static public ActivityPref themeJPref = new ActivityPref("themeJSaveWithName", "Matrix", 
			Pref.SummaryMode.Value, R.string.theme_j, 
			SaveThemeActivity.class, "THEME_J_KEY");


	// Strings save themes header/prefs
	static public ActivityPref stringsThemeAPref = new ActivityPref("stringsThemeASaveWithName", "Red tones", 
			Pref.SummaryMode.Value, R.string.theme_a, 
			SaveThemeActivity.class, "STRINGS_THEME_A_KEY");
	/**
	 * Strings-style slots mirror the equalizer ones but use STRINGS_-prefixed storage keys, so
	 * both styles can hold ten saved themes at once. The title resources are shared with the
	 * equalizer slots, so slot A of every style shows the same title.
	 */
	static public ActivityPref stringsThemeBPref = new ActivityPref("stringsThemeBSaveWithName", "Blue tones", 
			Pref.SummaryMode.Value, R.string.theme_b, 
			SaveThemeActivity.class, "STRINGS_THEME_B_KEY");
	static public ActivityPref stringsThemeCPref = new ActivityPref("stringsThemeCSaveWithName", "Fire", 
			Pref.SummaryMode.Value, R.string.theme_c, 
			SaveThemeActivity.class, "STRINGS_THEME_C_KEY");
	static public ActivityPref stringsThemeDPref = new ActivityPref("stringsThemeDSaveWithName", "Green tones", 
			Pref.SummaryMode.Value, R.string.theme_d, 
			SaveThemeActivity.class, "STRINGS_THEME_D_KEY");
	static public ActivityPref stringsThemeEPref = new ActivityPref("stringsThemeESaveWithName", "Primary colors", 
			Pref.SummaryMode.Value, R.string.theme_e, 
			SaveThemeActivity.class, "STRINGS_THEME_E_KEY");
	static public ActivityPref stringsThemeFPref = new ActivityPref("stringsThemeFSaveWithName", "Purple tones", 
			Pref.SummaryMode.Value, R.string.theme_f, 
			SaveThemeActivity.class, "STRINGS_THEME_F_KEY");
	static public ActivityPref stringsThemeGPref = new ActivityPref("stringsThemeGSaveWithName", "Red and blue", 
			Pref.SummaryMode.Value, R.string.theme_g, 
			SaveThemeActivity.class, "STRINGS_THEME_G_KEY");
	static public ActivityPref stringsThemeHPref = new ActivityPref("stringsThemeHSaveWithName", "Cool tones", 
			Pref.SummaryMode.Value, R.string.theme_h, 
			SaveThemeActivity.class, "STRINGS_THEME_H_KEY");
	static public ActivityPref stringsThemeIPref = new ActivityPref("stringsThemeISaveWithName", "Red on white", 
			Pref.SummaryMode.Value, R.string.theme_i, 
			SaveThemeActivity.class, "STRINGS_THEME_I_KEY");
	static public ActivityPref stringsThemeJPref = new ActivityPref("stringsThemeJSaveWithName", "Cotton candy", 
			Pref.SummaryMode.Value, R.string.theme_j, 
			SaveThemeActivity.class, "STRINGS_THEME_J_KEY");

	
	// Retrogeo save themes header/preferences
	static public ActivityPref rgThemeAPref = new ActivityPref("rgThemeASaveWithName", "Spectrum", 
			Pref.SummaryMode.Value, R.string.theme_a, 
			SaveThemeActivity.class, "RG_THEME_A_KEY");
	/**
	 * Retrogeo slots, stored under RG_-prefixed keys. onCreate migrates only the equalizer and
	 * strings slots, so these keys are read only by the load and save screens.
	 */
	static public ActivityPref rgThemeBPref = new ActivityPref("rgThemeBSaveWithName", "Sepia tones", 
			Pref.SummaryMode.Value, R.string.theme_b, 
			SaveThemeActivity.class, "RG_THEME_B_KEY");
	static public ActivityPref rgThemeCPref = new ActivityPref("rgThemeCSaveWithName", "Monochrome", 
			Pref.SummaryMode.Value, R.string.theme_c, 
			SaveThemeActivity.class, "RG_THEME_C_KEY");
	static public ActivityPref rgThemeDPref = new ActivityPref("rgThemeDSaveWithName", "Warm tones", 
			Pref.SummaryMode.Value, R.string.theme_d, 
			SaveThemeActivity.class, "RG_THEME_D_KEY");
	static public ActivityPref rgThemeEPref = new ActivityPref("rgThemeESaveWithName", "Cool tones", 
			Pref.SummaryMode.Value, R.string.theme_e, 
			SaveThemeActivity.class, "RG_THEME_E_KEY");
	static public ActivityPref rgThemeFPref = new ActivityPref("rgThemeFSaveWithName", "Shades of purple", 
			Pref.SummaryMode.Value, R.string.theme_f, 
			SaveThemeActivity.class, "RG_THEME_F_KEY");
	static public ActivityPref rgThemeGPref = new ActivityPref("rgThemeGSaveWithName", "Shades of blue", 
			Pref.SummaryMode.Value, R.string.theme_g, 
			SaveThemeActivity.class, "RG_THEME_G_KEY");
	static public ActivityPref rgThemeHPref = new ActivityPref("rgThemeHSaveWithName", "Periodic red", 
			Pref.SummaryMode.Value, R.string.theme_h, 
			SaveThemeActivity.class, "RG_THEME_H_KEY");
	static public ActivityPref rgThemeIPref = new ActivityPref("rgThemeISaveWithName", "Periodic green", 
			Pref.SummaryMode.Value, R.string.theme_i, 
			SaveThemeActivity.class, "RG_THEME_I_KEY");
	static public ActivityPref rgThemeJPref = new ActivityPref("rgThemeJSaveWithName", "Periodic blue", 
			Pref.SummaryMode.Value, R.string.theme_j, 
			SaveThemeActivity.class, "RG_THEME_J_KEY");
	
	
	// Au save themes header/prefs
	static public ActivityPref auThemeAPref = new ActivityPref("auThemeASaveWithName", "White on blue", 
			Pref.SummaryMode.Value, R.string.theme_a, 
			SaveThemeActivity.class, "AU_THEME_A_KEY");
	/**
	 * Aurora slots, keyed AU_. Their default display names match the comments on the Aurora preset
	 * strings in loadThemePreset, which is what a slot loads while nothing is saved under its key.
	 */
	static public ActivityPref auThemeBPref = new ActivityPref("auThemeBSaveWithName", "Purple tones", 
			Pref.SummaryMode.Value, R.string.theme_b, 
			SaveThemeActivity.class, "AU_THEME_B_KEY");
	static public ActivityPref auThemeCPref = new ActivityPref("auThemeCSaveWithName", "Borealis", 
			Pref.SummaryMode.Value, R.string.theme_c, 
			SaveThemeActivity.class, "AU_THEME_C_KEY");
	static public ActivityPref auThemeDPref = new ActivityPref("auThemeDSaveWithName", "Australis", 
			Pref.SummaryMode.Value, R.string.theme_d, 
			SaveThemeActivity.class, "AU_THEME_D_KEY");
	static public ActivityPref auThemeEPref = new ActivityPref("auThemeESaveWithName", "Fire", 
			Pref.SummaryMode.Value, R.string.theme_e, 
			SaveThemeActivity.class, "AU_THEME_E_KEY");
	static public ActivityPref auThemeFPref = new ActivityPref("auThemeFSaveWithName", "Red on black", 
			Pref.SummaryMode.Value, R.string.theme_f, 
			SaveThemeActivity.class, "AU_THEME_F_KEY");
	static public ActivityPref auThemeGPref = new ActivityPref("auThemeGSaveWithName", "Blue on black", 
			Pref.SummaryMode.Value, R.string.theme_g, 
			SaveThemeActivity.class, "AU_THEME_G_KEY");
	static public ActivityPref auThemeHPref = new ActivityPref("auThemeHSaveWithName", "White on rose", 
			Pref.SummaryMode.Value, R.string.theme_h, 
			SaveThemeActivity.class, "AU_THEME_H_KEY");
	static public ActivityPref auThemeIPref = new ActivityPref("auThemeISaveWithName", "White on navy", 
			Pref.SummaryMode.Value, R.string.theme_i, 
			SaveThemeActivity.class, "AU_THEME_I_KEY");
	static public ActivityPref auThemeJPref = new ActivityPref("auThemeJSaveWithName", "White on purple", 
			Pref.SummaryMode.Value, R.string.theme_j, 
			SaveThemeActivity.class, "AU_THEME_J_KEY");
	
	
	// Load themes header/prefs
	static public ActionPref themeSelectorA = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_a);
	/**
	 * The ten selectors carry no storage key of their own. buildThemesLoadScreen reuses these same
	 * static objects for every style, each time attaching an action bound to that style's slot key
	 * and a summary built from that slot's save-name pref.
	 */
	static public ActionPref themeSelectorB = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_b);
	static public ActionPref themeSelectorC = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_c);
	static public ActionPref themeSelectorD = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_d);
	static public ActionPref themeSelectorE = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_e);
	static public ActionPref themeSelectorF = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_f);
	static public ActionPref themeSelectorG = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_g);
	static public ActionPref themeSelectorH = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_h);
	static public ActionPref themeSelectorI = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_i);
	static public ActionPref themeSelectorJ = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_j);
	
	
	// general header preferences
	static public ListPref controlsModePref = new ListPref("controlsMode", "headset", Pref.SummaryMode.ArrayValue,
			R.string.control_mode, R.array.controls_mode_choices, R.array.controls_mode_values);
	
	static public BooleanPref gestureControlsPref = new BooleanPref("gestureControls", false, Pref.SummaryMode.String,
			R.string.gesture_controls, R.string.summ_gesture_controls);
	
	/**
	 * Stores a package name, defaulting to a fixed one, and opens ExternalMusicAppChooserActivity
	 * to change it. This pref, controlsModePref, gestureControlsPref and autoHideControlsPref
	 * appear on the general screen only when Edition.isFullscreen() is true.
	 */
	static public ActivityPref externalMusicAppPref = new ActivityPref("externalMusicApp", "com.google.android.music",
			Pref.SummaryMode.Value, R.string.external_app, ExternalMusicAppChooserActivity.class, null);
	
	static public BooleanPref autoHideControlsPref = new BooleanPref("autoHideControls", true, Pref.SummaryMode.NoneOrCustom,
			R.string.auto_hide_controls, 0);

	static public BooleanPref forceRemoveVolumePref = new BooleanPref("forceRemoveVolume", false, Pref.SummaryMode.String,
			R.string.ignore_volume, R.string.summ_ignore_volume);
	
    static public SliderPref valueScalePref = new SliderPref(
            "valueScale2", 100,
            Pref.SummaryMode.ValueInFormattedString, R.string.value_scale, R.string.summ_value_scale,
            R.string.value_scale_dialog_title, R.string.value_scale_label_lower, R.string.value_scale_label_upper,
            500, true);
	

	// 0 equalizer, 1 strings, 2 retrogeo, 3 aurora
	static public StringPref visualizationStylePref = new ListPref("visualizationStyle", Integer.toString(0), 
			Pref.SummaryMode.NoneOrCustom, 0, 0, 0);

	static public BooleanPref freeTrialAvailablePref = new BooleanPref("stringsFreeTrialAvailable", true, Pref.SummaryMode.NoneOrCustom, 0, 0);
	
	static public BooleanPref freeTrialActivePref = new BooleanPref("stringsFreeTrialActive", false, Pref.SummaryMode.NoneOrCustom, 0, 0);
	
	/**
	 * Extra non-color choices offered by AdvancedColorPref, mapping a stored value to its label.
	 * The secondary background and rear bokeh prefs default to exactly this 'none' key, and
	 * convertLegacyColor turns the legacy source "None" into the same string.
	 */
	private static LinkedHashMap bgColorChoices = new LinkedHashMap();
	static {
		bgColorChoices.put("none", R.string.none);
	}
	/**
	 * The two equalizer particle color prefs default to 'matchScene', the key here, which
	 * convertLegacyColor also produces from the legacy source "Match scene".
	 */
	private static LinkedHashMap matchSceneColorChoices = new LinkedHashMap();
	static {
		matchSceneColorChoices.put("matchScene", R.string.match_scene);
	}
	/**
	 * Only rgTrackNameColorPref offers this choice. Its stored key 'paleMainCopy' is the track
	 * color field of most Retrogeo preset strings in loadThemePreset.
	 */
	private static LinkedHashMap paleColorChoices = new LinkedHashMap();
	static {
		paleColorChoices.put("paleMainCopy", R.string.pale_version_of_main);
	}

	static public BooleanPref showMetaPref = new BooleanPref("showMeta", true, 
			Pref.SummaryMode.String, 
			R.string.show_meta, R.string.summ_show_meta);
	
	static public BooleanPref showMetaTogglePref = new BooleanPref("showMetaToggle", false, 
			Pref.SummaryMode.String, 
			R.string.show_meta_toggle, R.string.summ_show_meta_toggle);

	// General Strings Prefs:
	static public SliderPref stringsNumParticlesPref = new SliderPref("stringsNumParticles", 70,
			Pref.SummaryMode.NoneOrCustom, R.string.strings_particle_amount, 0,
			R.string.strings_particle_amount, R.string.strings_dialog_particle_amount_none,
			R.string.strings_dialog_particle_amount_many, 100, false);

	static public BooleanPref stringsTouchAlwaysPref = new BooleanPref("stringsTouchAlways", false,
			Pref.SummaryMode.String, R.string.strings_allow_touch_always, R.string.summ_strings_allow_always);

	static public SliderPref stringsTextHeightPref = new SliderPref("stringsTextHeight", 85,
			Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_strings_text_height,
			R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper,
			100, true);

	static public ListPref stringsTempoPref = new ListPref("strings_autoAnimateTempo", "80bpm",
			Pref.SummaryMode.ArrayValue, R.string.strings_tempo,
			R.array.strings_autoanimate_tempo_choices, R.array.strings_autoanimate_tempo_values);
	
	/**
	 * Prebuilt stored strings so that several color prefs share one default. The int is converted
	 * with ColorValue.toPrefString once, at class load, rather than per pref.
	 */
	private static final String defaultStringColor = ColorValue.toPrefString(-3407872);
	private static final String defaultBgColor = ColorValue.toPrefString(-16777216);

	/**
	 * Three string layers share defaultStringColor. In onCreate's one-time conversion they are
	 * filled from the rear, mid and front legacy source prefs when the stored style is Strings.
	 */
	static public AdvancedColorPref stringsFgColorRearPref = new AdvancedColorPref("strings_fgColorRear", defaultStringColor,
			Pref.SummaryMode.AdvancedColor, R.string.rear_string_color, 0);
	static public AdvancedColorPref stringsFgColorMidPref = new AdvancedColorPref("strings_fgColorMid", defaultStringColor,
			Pref.SummaryMode.AdvancedColor, R.string.mid_string_color, 0);
	static public AdvancedColorPref stringsFgColorFrontPref = new AdvancedColorPref("strings_fgColorFront", defaultStringColor,
			Pref.SummaryMode.AdvancedColor, R.string.front_string_color, 0);

	static public AdvancedColorPref stringsBgColorPrimaryPref = new AdvancedColorPref("strings_bgColorPrimary", defaultBgColor,
			Pref.SummaryMode.AdvancedColor, R.string.bg_color, 0);
	static public AdvancedColorPref stringsBgColorSecondaryPref = new AdvancedColorPref("strings_bgColorSecondary", "none",
			Pref.SummaryMode.AdvancedColor, R.string.secondary_bg_color, 0, bgColorChoices, (byte) 0);
	static public AdvancedColorPref stringsBackgroundParticlesColorPref = new AdvancedColorPref("strings_backgroundParticlesColor", "none",
			Pref.SummaryMode.AdvancedColor, R.string.rear_bokeh_color, 0, bgColorChoices, (byte) 0);

	/**
	 * Separate subtractive flags for the Strings and Equalizer styles, under different keys,
	 * though they share a title and summary. themeSlotPrefsStrings saves the first and
	 * themeSlotPrefsEq saves the second, so loading one style's theme never changes the other
	 * style's flag.
	 */
	static public BooleanPref stringsSubtractiveModePref = new BooleanPref("stringsSubtractiveMode", false, 
			Pref.SummaryMode.String, 
			R.string.subtractive_mode, R.string.summ_subtractive_mode);

	static public BooleanPref subtractiveModePref = new BooleanPref("subtractiveMode", false, 
			Pref.SummaryMode.String, 
			R.string.subtractive_mode, R.string.summ_subtractive_mode);
	
	private static final String defaultWhiteColor = ColorValue.toPrefString(-1);

	// Equalizer prefs:
	static public AdvancedColorPref artistNameColorPref = new AdvancedColorPref("artistNameColor", defaultWhiteColor,
			Pref.SummaryMode.AdvancedColor, R.string.artist_color, 0);
	/**
	 * artistNameColorPref and trackNameColorPref are shared by the Equalizer, Strings and Aurora
	 * styles, and lead three of the themeSlotPrefs arrays. Loading a theme for any of those styles
	 * therefore overwrites the name colors the other two see. Retrogeo keeps its own pair of name
	 * colors.
	 */
	static public AdvancedColorPref trackNameColorPref = new AdvancedColorPref("trackNameColor", defaultWhiteColor,
			Pref.SummaryMode.AdvancedColor, R.string.track_color, 0);

	// Retrogeo prefs:
	static public AdvancedColorPref rgArtistNameColorPref = new AdvancedColorPref("rg_artistNameColor", defaultWhiteColor,
			Pref.SummaryMode.AdvancedColor, R.string.artist_color, 0);
	static public AdvancedColorPref rgTrackNameColorPref = new AdvancedColorPref("rg_trackNameColor", defaultWhiteColor,
			Pref.SummaryMode.AdvancedColor, R.string.track_color, 0, paleColorChoices, (byte) 0);
	
	/**
	 * Number of equalizer main colors in use, stored as a string. buildCustomizeThemeScreen gates
	 * eqMainColor2Pref to eqMainColor6Pref on this value, and its dependency lists accept "2",
	 * "3", "4" and "6". It is saved as field 3 of an equalizer theme string.
	 */
	static public ListPref colorsToBlendPref = new ListPref("colorsToBlend", isFreeEdition ? "4" : "2",
			Pref.SummaryMode.ArrayValue, R.string.bar_colors_number,
			R.array.bar_colors_number_choices, R.array.bar_colors_number_values);

	static public AdvancedColorPref eqMainColor1Pref = new AdvancedColorPref("eq_mainColor1", ColorValue.toPrefString(-16764724),
			Pref.SummaryMode.AdvancedColor, R.string.first_color, 0);
	static public AdvancedColorPref eqMainColor2Pref = new AdvancedColorPref("eq_mainColor2",
			ColorValue.toPrefString(isFreeEdition ? -3407872 : -16737844),
			Pref.SummaryMode.AdvancedColor, R.string.second_color, 0);
	static public AdvancedColorPref eqMainColor3Pref = new AdvancedColorPref("eq_mainColor3", ColorValue.toPrefString(-30208),
			Pref.SummaryMode.AdvancedColor, R.string.third_color, 0);
	static public AdvancedColorPref eqMainColor4Pref = new AdvancedColorPref("eq_mainColor4", ColorValue.toPrefString(-16711936),
			Pref.SummaryMode.AdvancedColor, R.string.fourth_color, 0);
	static public AdvancedColorPref eqMainColor5Pref = new AdvancedColorPref("eq_mainColor5", ColorValue.toPrefString(-5632),
			Pref.SummaryMode.AdvancedColor, R.string.fifth_color, 0);
	static public AdvancedColorPref eqMainColor6Pref = new AdvancedColorPref("eq_mainColor6", ColorValue.toPrefString(-6736948),
			Pref.SummaryMode.AdvancedColor, R.string.sixth_color, 0);

	static public AdvancedColorPref eqBigParticleColorPref = new AdvancedColorPref("eq_bigParticleColor", "matchScene",
			Pref.SummaryMode.AdvancedColor, R.string.big_particle_color, 0, matchSceneColorChoices, (byte) 0);

	static public AdvancedColorPref eqSmallParticleColorPref = new AdvancedColorPref("eq_smallParticleColor", "matchScene",
			Pref.SummaryMode.AdvancedColor, R.string.small_particle_color, 0, matchSceneColorChoices, (byte) 0);

	static public AdvancedColorPref eqTouchColorPref = new AdvancedColorPref("eq_touchColor", ColorValue.toPrefString(-1),
			Pref.SummaryMode.AdvancedColor, R.string.touch_color, 0);

	static public AdvancedColorPref eqBgColorPref = new AdvancedColorPref("eq_bgColor", ColorValue.toPrefString(-16777216),
			Pref.SummaryMode.AdvancedColor, R.string.bg_color, 0);

	static public BooleanPref rgFilmGrainPref = new BooleanPref("rg_filmGrain", true, Pref.SummaryMode.String,
			R.string.retrogeo_filmgrain, R.string.summ_retrogeo_filmgrain);

	static public BooleanPref rgBrightWhenSilentPref = new BooleanPref("rg_brightWhenSilent", false, Pref.SummaryMode.String,
			R.string.retrogeo_bright_when_silent, R.string.summ_retrogeo_bright_when_silent);

	static public SliderPref rgTextHeightPref = new SliderPref("rg_textHeight", 85,
			Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_strings_text_height,
			R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper,
			100, true);

	static public ListPref rgParticleShapePref = new ListPref("rg_particleShape", "square", Pref.SummaryMode.ArrayValue,
			R.string.retrogeo_particle_shape, R.array.retrogeo_particle_shape_choices,
			R.array.retrogeo_particle_shape_values);

	/**
	 * Gates rgMainColor2Pref to rgMainColor4Pref in buildCustomizeThemeScreen. For example, a
	 * value of "3" satisfies the dependencies of colors 2 and 3 but not of color 4.
	 */
	static public ListPref rgColorsToCyclePref = new ListPref("rg_colorsToCycle", "4", Pref.SummaryMode.ArrayValue,
			R.string.retrogeo_colorcycle, R.array.retrogeo_num_colorcycle_choices,
			R.array.retrogeo_num_colorcycle_values);

	static public AdvancedColorPref rgMainColor1Pref = new AdvancedColorPref("rg_mainColor1", ColorValue.toPrefString(-16764724),
			Pref.SummaryMode.AdvancedColor, R.string.first_color, 0);
	static public AdvancedColorPref rgMainColor2Pref = new AdvancedColorPref("rg_mainColor2", ColorValue.toPrefString(-16737844),
			Pref.SummaryMode.AdvancedColor, R.string.second_color, 0);
	static public AdvancedColorPref rgMainColor3Pref = new AdvancedColorPref("rg_mainColor3", ColorValue.toPrefString(-30208),
			Pref.SummaryMode.AdvancedColor, R.string.third_color, 0);
	static public AdvancedColorPref rgMainColor4Pref = new AdvancedColorPref("rg_mainColor4", ColorValue.toPrefString(-16711936),
			Pref.SummaryMode.AdvancedColor, R.string.fourth_color, 0);

	static public BooleanPref rgAutocyclePref = new BooleanPref("rg_autocycle", false, Pref.SummaryMode.String,
			R.string.retrogeo_autocycle, R.string.summ_retrogeo_autocycle);

	static public BooleanPref rgColorWashoutPref = new BooleanPref("rg_colorWashout", true, Pref.SummaryMode.String,
			R.string.retrogeo_color_washout, R.string.summ_retrogeo_color_washout);

	// Aurora Prefs:
	static public ListPref auHorizonGlowModePref = new ListPref("au_horizonGlowMode", "OnlyWithSound",
			Pref.SummaryMode.ArrayValue, R.string.horizon_glow_mode,
			R.array.horizon_glow_mode_choices, R.array.horizon_glow_mode_values);
	static public SliderPref auTextHeightPref = new SliderPref("au_textHeight", 70,
			Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_strings_text_height,
			R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper,
			100, true);
	static public BooleanPref auShowWindStreamsPref = new BooleanPref("au_showWindStreams", true,
			Pref.SummaryMode.NoneOrCustom, R.string.aurora_show_windstreams, 0);
	static public BooleanPref auHighQualityBackgroundPref = new BooleanPref("au_highQualityBackground", true,
			Pref.SummaryMode.String, R.string.aurora_high_quality, R.string.summ_aurora_high_quality);
	static public SliderPref auHorizonLevelPref = new SliderPref("au_horizonLevel", 30,
			Pref.SummaryMode.ValueInFormattedString, R.string.horizon_height, R.string.summ_horizon_height,
			R.string.horizon_height_dialog_title, R.string.horizon_height_label_lower,
			R.string.horizon_height_label_upper, 50, true);

	static public AdvancedColorPref auMainColorPref = new AdvancedColorPref("au_mainColor", ColorValue.toPrefString(-1),
			Pref.SummaryMode.AdvancedColor, R.string.aurora_main_color, 0);
	static public AdvancedColorPref auForegroundGlowColorPref = new AdvancedColorPref("au_foregroundGlowColor",
			ColorValue.toPrefString(-1), Pref.SummaryMode.AdvancedColor, R.string.aurora_foreground_glow_color, 0);
	static public AdvancedColorPref auBackgroundGlowColorPref = new AdvancedColorPref("au_backgroundGlowColor",
			ColorValue.toPrefString(-16767309), Pref.SummaryMode.AdvancedColorWithString,
			R.string.aurora_background_glow_color, R.string.summ_aurora_background_glow_color);
	static public AdvancedColorPref auWindColor1Pref = new AdvancedColorPref("au_windColor1", ColorValue.toPrefString(-65536),
			Pref.SummaryMode.AdvancedColor, R.string.aurora_wind_color1, 0);
	static public AdvancedColorPref auWindColor2Pref = new AdvancedColorPref("au_windColor2", ColorValue.toPrefString(-16711936),
			Pref.SummaryMode.AdvancedColor, R.string.aurora_wind_color2, 0);
	static public AdvancedColorPref auFloorColorPref = new AdvancedColorPref("au_floorColor", ColorValue.toPrefString(-1),
			Pref.SummaryMode.AdvancedColor, R.string.aurora_floor_color, 0);
	
	// General Prefs:
	static public ListPref horizonGlowModePref = new ListPref("horizonGlowMode", "OnlyWithSound",
			Pref.SummaryMode.ArrayValue, R.string.horizon_glow_mode,
			R.array.horizon_glow_mode_choices, R.array.horizon_glow_mode_values);
	static public SliderPref horizonHeightPref = new SliderPref("horizonHeight", 38,
			Pref.SummaryMode.ValueInFormattedString, R.string.horizon_height, R.string.summ_horizon_height,
			R.string.horizon_height_dialog_title, R.string.horizon_height_label_lower,
			R.string.horizon_height_label_upper, 50, true);
	static public SliderPref textHeightPref = new SliderPref("textHeight", 70,
			Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_text_height,
			R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper,
			100, true);
	/**
	 * The shape prefs store labels such as "bar 4" and open ShapePickerActivity with their own key
	 * as the extra. Equalizer themes save them as fields 15 and 16, directly after the subtractive
	 * flag.
	 */
	static public ActivityPref barShapePref = new ActivityPref("barShape", "bar 4", Pref.SummaryMode.NoneOrCustom,
			R.string.bar_appearance, ShapePickerActivity.class, "barShape");
	static public ActivityPref markerShapePref = new ActivityPref("markerShape", isFreeEdition ? "marker 4" : "marker 0",
			Pref.SummaryMode.NoneOrCustom, R.string.marker_appearance, ShapePickerActivity.class, "markerShape");
	static public ListPref reflectionBrightnessPref = new ListPref("reflectionBrightness", "Medium",
			Pref.SummaryMode.ArrayValue, R.string.reflection_brightness,
			R.array.reflection_brightness_choices, R.array.reflection_brightness_values);
	static public BooleanPref autoAnimatePref = new BooleanPref("autoAnimate", false, Pref.SummaryMode.String,
			R.string.auto_animate, R.string.summ_auto_animate);
	static public ListPref particlesPref = new ListPref("particles", "Medium", Pref.SummaryMode.ArrayValue,
			R.string.particles, R.array.particles_choices, R.array.particles_values);
	static public ListPref landscapeZoomPref = new ListPref("landscapeZoom", "Far", Pref.SummaryMode.ArrayValue,
			R.string.landscape_zoom, R.array.landscape_zoom_choices, R.array.landscape_zoom_values);
	static public ListPref portraitZoomPref = new ListPref("portraitZoom", "Close", Pref.SummaryMode.ArrayValue,
			R.string.portrait_zoom, R.array.portrait_zoom_choices, R.array.portrait_zoom_values);
	static public BooleanPref pseudoscrollingPref = new BooleanPref("pseudoscrolling", true, Pref.SummaryMode.String,
			R.string.pseudoscrolling, R.string.summ_pseudoscrolling);
	static public BooleanPref tripleTapPref = new BooleanPref("tripleTap", false, Pref.SummaryMode.String,
			R.string.triple_tap, R.string.summ_triple_tap);
	
	static public PrefRegistry prefRegistry = new PrefRegistry();
	
	// Prefs stored in a saved theme, in the order of the theme string's fields
	static public Pref[] themeSlotPrefsEq = new Pref[] {artistNameColorPref, trackNameColorPref, colorsToBlendPref, eqMainColor1Pref, eqMainColor2Pref, 
		eqMainColor3Pref, eqMainColor4Pref, eqMainColor5Pref, eqMainColor6Pref, eqBigParticleColorPref, eqSmallParticleColorPref, eqTouchColorPref, 
		eqBgColorPref, subtractiveModePref, barShapePref, markerShapePref, reflectionBrightnessPref, particlesPref};

	/**
	 * Strings layout: nine slots, so a saved Strings theme string has ten fields including the
	 * leading version marker. toLegacyTheme emits its fields in exactly this order.
	 */
	static public Pref[] themeSlotPrefsStrings = new Pref[] {artistNameColorPref, trackNameColorPref, stringsSubtractiveModePref, stringsFgColorRearPref, 
		stringsFgColorMidPref, stringsFgColorFrontPref, stringsBgColorPrimaryPref, stringsBgColorSecondaryPref, stringsBackgroundParticlesColorPref};
	
	/**
	 * Retrogeo layout: nine slots with its own name-color prefs. Field 3 of a theme string feeds
	 * rgParticleShapePref and field 4 feeds rgColorsToCyclePref.
	 */
	static public Pref[] themeSlotPrefsRetrogeo = new Pref[] {rgArtistNameColorPref, rgTrackNameColorPref, rgParticleShapePref, 
		rgColorsToCyclePref, rgMainColor1Pref, rgMainColor2Pref, rgMainColor3Pref, rgMainColor4Pref, rgColorWashoutPref};
	
	/**
	 * Aurora layout: eight slots, giving nine fields with the version marker. The name colors here
	 * are the same shared prefs that the Equalizer and Strings layouts use.
	 */
	static public Pref[] themeSlotPrefsAurora = new Pref[] {artistNameColorPref, trackNameColorPref, 
		auMainColorPref, auForegroundGlowColorPref, auBackgroundGlowColorPref, auWindColor1Pref, auWindColor2Pref, auFloorColorPref};
	
	// Single Colors fragment:
	public static HeaderPref singleColorsHeader =
			new HeaderPref(Pref.SummaryMode.NoneOrCustom, R.string.single_colors);
	/**
	 * Legacy block colors: ten fixed single colors, followed below by battery and plugged pairs.
	 * onCreate and parseBlockColors read them into a map keyed by these pref objects.
	 * convertLegacyColor uses that map to resolve source names, so "Single 3" becomes the value of
	 * csColor3Pref.
	 */
	static public ColorPref csColor1Pref = 
			new ColorPref("CScolor1", -3407872, Pref.SummaryMode.Color, 
					R.string.color1, "1");
	static public ColorPref csColor2Pref = 
			new ColorPref("CScolor2", -30208, Pref.SummaryMode.Color, 
					R.string.color2, "2");
	static public ColorPref csColor3Pref = 
			new ColorPref("CScolor3", -5632, Pref.SummaryMode.Color, 
					R.string.color3, "3");
	static public ColorPref csColor4Pref = 
			new ColorPref("CScolor4", -16711936, Pref.SummaryMode.Color, 
					R.string.color4, "4");
	static public ColorPref csColor5Pref = 
			new ColorPref("CScolor5", -16737844, Pref.SummaryMode.Color, 
					R.string.color5, "5");
	static public ColorPref csColor6Pref = 
			new ColorPref("CScolor6", -16764724, Pref.SummaryMode.Color, 
					R.string.color6, "6");
	static public ColorPref csColor7Pref = 
			new ColorPref("CScolor7", -11586612, Pref.SummaryMode.Color, 
					R.string.color7, "7");
	static public ColorPref csColor8Pref = 
			new ColorPref("CScolor8", -6736948, Pref.SummaryMode.Color, 
					R.string.color8, "8");
	static public ColorPref csColor9Pref = 
			new ColorPref("CScolor9", -1, Pref.SummaryMode.Color, 
					R.string.color9, "9");
	static public ColorPref csColor10Pref = 
			new ColorPref("CScolor10", -16777216, Pref.SummaryMode.Color, 
					R.string.color10, "10");

	static public ColorPref[] csColorPrefs = new ColorPref[] {csColor1Pref, 
		csColor2Pref, csColor3Pref, csColor4Pref, csColor5Pref, csColor6Pref, 
		csColor7Pref, csColor8Pref, csColor9Pref, csColor10Pref};

	static public HeaderPref batteryColorsHeader = 
			new HeaderPref(Pref.SummaryMode.NoneOrCustom, R.string.battery_colors);
	
	/**
	 * Each battery pair has a full and an empty color. convertLegacyColor builds a two-color value
	 * from them with the empty color first and the full color second.
	 */
	static public ColorPref csBattColor1FullPref =
			new ColorPref("CSbattcolor1full", -15778105, Pref.SummaryMode.Color, 
					R.string.batterycolor1full, "1");
	static public ColorPref csBattColor1EmptyPref =
			new ColorPref("CSbattcolor1empty", -16312768, Pref.SummaryMode.Color, 
					R.string.batterycolor1empty, " ");

	static public ColorPref csBattColor2FullPref =
			new ColorPref("CSbattcolor2full", -6479069, Pref.SummaryMode.Color, 
					R.string.batterycolor2full, "2");
	static public ColorPref csBattColor2EmptyPref =
			new ColorPref("CSbattcolor2empty", -12253176, Pref.SummaryMode.Color, 
					R.string.batterycolor2empty, " ");

	static public ColorPref csBattColor3FullPref =
			new ColorPref("CSbattcolor3full", -16737844, Pref.SummaryMode.Color, 
					R.string.batterycolor3full, "3");
	static public ColorPref csBattColor3EmptyPref =
			new ColorPref("CSbattcolor3empty", -30208, Pref.SummaryMode.Color, 
					R.string.batterycolor3empty, " ");

	static public HeaderPref pluggedColorsHeader = 
			new HeaderPref(Pref.SummaryMode.NoneOrCustom, R.string.plugged_colors);
	
	/**
	 * Plugged pairs resolve the same way as battery pairs, with the unplugged color first and the
	 * plugged color second.
	 */
	static public ColorPref pluggedColor1Pref =
			new ColorPref("pluggedcolor1", -16737844, Pref.SummaryMode.Color, 
					R.string.pluggedcolor1, "1");
	static public ColorPref unpluggedColor1Pref =
			new ColorPref("unpluggedcolor1", -7678480, Pref.SummaryMode.Color, 
					R.string.unpluggedcolor1, " ");

	static public ColorPref pluggedColor2Pref =
			new ColorPref("pluggedcolor2", -14313216, Pref.SummaryMode.Color, 
					R.string.pluggedcolor2, "2");
	static public ColorPref unpluggedColor2Pref =
			new ColorPref("unpluggedcolor2", -3407872, Pref.SummaryMode.Color, 
					R.string.unpluggedcolor2, " ");

	static public ColorPref pluggedColor3Pref =
			new ColorPref("pluggedcolor3", -16737844, Pref.SummaryMode.Color, 
					R.string.pluggedcolor3, "3");
	static public ColorPref unpluggedColor3Pref =
			new ColorPref("unpluggedcolor3", -30208, Pref.SummaryMode.Color, 
					R.string.unpluggedcolor3, " ");

	/**
	 * Legacy per-slot color sources. Their values name a block, such as "Single 6", or a keyword,
	 * such as "Match scene" or "None". They feed only onCreate's one-time conversion. With
	 * prefsVersion 0 and the Equalizer style, this default "Single 6" resolves to the current
	 * csColor6Pref value, which is then written into eqMainColor1Pref.
	 */
	static public ActivityPref csColorSource1Pref = 
			new ActivityPref("CScolorSource1", "Single 6", 
					Pref.SummaryMode.NoneOrCustom, R.string.first_color, 
					PrefsActivity.class, null);

	static public ActivityPref csColorSource2Pref =
			new ActivityPref("CScolorSource2", 
					isFreeEdition ? "Single 1" : "Single 5",
							Pref.SummaryMode.NoneOrCustom, 
							R.string.second_color, PrefsActivity.class, null);

	static public ActivityPref csColorSource3Pref = 
			new ActivityPref("CScolorSource3", "Single 2", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.third_color, PrefsActivity.class, null);

	static public ActivityPref csColorSource4Pref = 
			new ActivityPref("CScolorSource4", "Single 4", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.fourth_color, PrefsActivity.class, null);

	static public ActivityPref csColorSource5Pref = 
			new ActivityPref("CScolorSource5", "Single 3", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.fifth_color, PrefsActivity.class, null);

	static public ActivityPref csColorSource6Pref = 
			new ActivityPref("CScolorSource6", "Single 8", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.sixth_color, PrefsActivity.class, null);

	static public ActivityPref csColorSourceBigParticlePref = 
			new ActivityPref("CScolorSourceBigParticle", "Match scene",
					Pref.SummaryMode.NoneOrCustom, R.string.big_particle_color,
					PrefsActivity.class, null);

	static public ActivityPref csColorSourceSmallParticlePref =
			new ActivityPref("CScolorSourceSmallParticle", "Match scene",
					Pref.SummaryMode.NoneOrCustom, R.string.small_particle_color,
					PrefsActivity.class, null);

	/**
	 * Defaults to true only in the free edition. buildCustomizeThemeScreen registers
	 * eqTouchColorPref as dependent on it.
	 */
	static public BooleanPref touchTintPref = 
			new BooleanPref("touchTint", isFreeEdition, 
					Pref.SummaryMode.NoneOrCustom, R.string.tint_touch, 0);
	
	static public ActivityPref csColorSourceTouchPref = 
			new ActivityPref("CScolorSourceTouch", "Single 9", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.touch_color, PrefsActivity.class, null);

	static public ActivityPref csColorSourceBgPref =
			new ActivityPref("CScolorSourceBG", "Single 10", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.bg_color, PrefsActivity.class, null);

	static public ActivityPref csColorSourceArtistNamePref =
			new ActivityPref("CScolorSourceArtistName", "Single 9", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.artist_color, PrefsActivity.class, null);

	static public ActivityPref csColorSourceTrackNamePref =
			new ActivityPref("CScolorSourceTrackName", "Single 9", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.track_color, PrefsActivity.class, null);

	/**
	 * Strings-style counterparts of the equalizer sources. During onCreate's conversion they are
	 * turned into the stringsFg, stringsBg and name color prefs, but only when the stored style is
	 * 1.
	 */
	static public ActivityPref csStringColorSourceRearPref = 
			new ActivityPref("CSstringColorSourceRear", "Single 1", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.rear_string_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceMidPref =
			new ActivityPref("CSstringColorSourceMid", "Single 1", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.mid_string_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceFrontPref =
			new ActivityPref("CSstringColorSourceFront", "Single 1", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.front_string_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceBgPref =
			new ActivityPref("CSstringColorSourceBG", "Single 10", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.bg_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceArtistNamePref =
			new ActivityPref("CSstringColorSourceArtistName", "Single 9", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.artist_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceTrackNamePref =
			new ActivityPref("CSstringColorSourceTrackName", "Single 9", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.track_color, PrefsActivity.class, null);

	/**
	 * Defaults to "None", which convertLegacyColor maps to the stored 'none' choice instead of a
	 * color.
	 */
	static public ActivityPref csStringColorSourceSecondaryBgPref = 
			new ActivityPref("CSstringColorSourceSecondaryBg", "None", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.secondary_bg_color, PrefsActivity.class, null);

	static public ActivityPref csStringColorSourceBgParticlesPref = 
			new ActivityPref("CSstringColorSourceBgParticles", "Single 1", 
					Pref.SummaryMode.NoneOrCustom, 
					R.string.rear_bokeh_color, PrefsActivity.class, null);

	static public Pref[] singleColorPrefs = new Pref[] { csColor1Pref, csColor2Pref, 
		csColor3Pref, csColor4Pref, csColor5Pref, csColor6Pref, 
		csColor7Pref, csColor8Pref, csColor9Pref, csColor10Pref, 
		csBattColor1FullPref, csBattColor1EmptyPref, csBattColor2FullPref, csBattColor2EmptyPref,
		csBattColor3FullPref, csBattColor3EmptyPref, pluggedColor1Pref, unpluggedColor1Pref,
		pluggedColor2Pref, unpluggedColor2Pref, pluggedColor3Pref, unpluggedColor3Pref,
		csStringColorSourceRearPref, csStringColorSourceMidPref, csStringColorSourceFrontPref, csStringColorSourceBgPref, csStringColorSourceSecondaryBgPref,
		csStringColorSourceArtistNamePref, csStringColorSourceTrackNamePref, stringsSubtractiveModePref, csStringColorSourceBgParticlesPref
	};

	static public Pref[] colorSourcePrefs = new Pref[] { csColor1Pref, csColor2Pref, 
		csColor3Pref, csColor4Pref, csColor5Pref, csColor6Pref, 
		csColor7Pref, csColor8Pref, csColor9Pref, csColor10Pref, 
		csBattColor1FullPref, csBattColor1EmptyPref, csBattColor2FullPref, csBattColor2EmptyPref,
		csBattColor3FullPref, csBattColor3EmptyPref, pluggedColor1Pref, unpluggedColor1Pref,
		pluggedColor2Pref, unpluggedColor2Pref, pluggedColor3Pref, unpluggedColor3Pref,
		colorsToBlendPref, csColorSource1Pref, csColorSource2Pref, csColorSource3Pref, 
		csColorSource4Pref, csColorSource5Pref, csColorSource6Pref, csColorSourceBigParticlePref,
		csColorSourceSmallParticlePref, csColorSourceTouchPref, csColorSourceBgPref, subtractiveModePref,
		csColorSourceArtistNamePref, csColorSourceTrackNamePref, barShapePref, markerShapePref, 
		reflectionBrightnessPref, particlesPref, landscapeZoomPref, portraitZoomPref, pseudoscrollingPref
	};
	
	/**
	 * Default SharedPreferences, assigned first in onCreate. The build methods, migrations,
	 * listener registration and getSharedPrefs all use this one instance.
	 */
	SharedPreferences sharedPrefs;
	/**
	 * Filled lazily by getColorHeaderLabels and reused for every screen this instance builds.
	 */
	ColorDialogStrings fragmentStrings;
	Handler handler;
	/**
	 * Handed to every ScreenBuilder. reloadPrefs and onSharedPreferenceChanged refresh each Pref
	 * it holds.
	 */
	ArrayList<Pref> prefsList = new ArrayList<Pref>();
	/**
	 * Passed to addDependency in buildCustomizeThemeScreen. On each preference change, every Pref
	 * in it gets updateDependentState before the displayed prefs are refreshed.
	 */
	ArrayList<Pref> secondaryPrefsList = new ArrayList<Pref>();
	
	/**
	 * Reports whether a fixed package is installed. getPackageInfo throws NameNotFoundException
	 * for an absent package; that exception is caught and leaves the result false. The flags
	 * argument 0 asks for no extra package details.
	 */
	static boolean isFullVersionInstalled(Context context)
	{
		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();
		try 
		{
			if(pm.getPackageInfo("com.tordevan.evtarel", 0) != null)
				isInstalled = true;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}

		return isInstalled;
	}
	
	/**
	 * Same lookup as isFullVersionInstalled, applied to a second fixed package name.
	 */
	static boolean isFreeVersionInstalled(Context context)
	{
		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();
		try 
		{
			if(pm.getPackageInfo("com.tordevan.audioglowfs", 0) != null)
				isInstalled = true;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}

		return isInstalled;
	}
	
	
	/**
	 * The header keys here must match the strings compared in buildHeaderScreen exactly. They keep
	 * the evtarel prefix in both editions.
	 */
	@Override
	protected final List buildHeaders()
	{
		// Headers are appended in display order. The first five name a fragment class through
		// prefFragmentPrefix, and their key strings are what buildHeaderScreen later matches. The
		// later entries carry an Intent or a URL instead of a fragment.
		List headers = new ArrayList();
		headers.add(new PrefsHeaderEntry(
				R.string.header_general, R.string.summ_header_general,
				"com.tordevan.evtarel.PrefsActivity:generalSettingsHeader",
				prefFragmentPrefix + "GeneralSettingsFragment", 0));
		headers.add(new PrefsHeaderEntry(
                R.string.header_visualization, R.string.summ_header_visualization,
                "com.tordevan.evtarel.PrefsActivity:visualizationHeader",
                prefFragmentPrefix + "VisualizationFragment", R.layout.select_visualization_header));

		headers.add(new PrefsHeaderEntry(
        		R.string.header_customize_theme, R.string.summ_header_customize_theme,
        		"com.tordevan.evtarel.PrefsActivity:customizeThemeHeader",
        		prefFragmentPrefix + "CustomizeThemeFragment", 0));
		headers.add(new PrefsHeaderEntry(
				R.string.header_save_theme, R.string.summ_header_save_theme,
    			"com.tordevan.evtarel.PrefsActivity:themesSaveHeader",
    			prefFragmentPrefix + "ThemesSaveFragment", 0));
    	headers.add(new PrefsHeaderEntry(
    			R.string.header_load_theme, R.string.summ_header_load_theme,
    			"com.tordevan.evtarel.PrefsActivity:themesLoadHeader",
    			prefFragmentPrefix + "ThemesLoadFragment", 0));
    	

		// The store header is added only when isFreeEdition is false, the checked package is
		// absent and mgColorBGPref reads false. That last check reads sharedPrefs, so the field
		// must already be set whenever headers are built.
		if (!isFreeEdition && !isFullVersionInstalled(this) && !mgColorBGPref.getValue(sharedPrefs))
        {
			headers.add(new PrefsHeaderEntry(
					R.string.header_upsell, R.string.summ_header_upsell,
					new Intent(
							Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.tordevan.evtarel")),
					R.layout.get_live_wallpaper_header));
		}
        
        // Picks one of three header layouts at random each time headers are built. A first draw
        // below 0.33 gives the first layout, about 33%. Otherwise a second, independent draw above
        // 0.5 gives the second layout, 0.67 × 0.5 ≈ 33.5%, which leaves about 33.5% for the third.
        Random random = new Random();
        headers.add(new PrefsHeaderEntry(
        		R.string.header_cypher_cove,
        		R.string.summ_header_cypher_cove,
        		new Intent(
        				Intent.ACTION_VIEW,
        				Uri.parse("market://search?q=pub:\"Example Publisher\"")),
        				(random.nextFloat()<0.33f) ? R.layout.tordevan_link_header_hive :
        				(random.nextFloat()>0.5f) ? R.layout.tordevan_link_header_flux :
        					R.layout.tordevan_link_header_embers));
        
        // Built from this app's own package name, so the same code yields the correct details link
        // in either edition.
        headers.add(new PrefsHeaderEntry(
        		"market://details?id=" + this.getPackageName(), "ratePressed"));
        
        headers.add(new PrefsHeaderEntry());
        
        return headers;
	}
	
	
	/**
	 * Order matters in onCreate. sharedPrefs is set before super.onCreate because buildHeaders and
	 * getSharedPrefs read it. All migrations run and both version flags are committed before the
	 * listener is registered. As a result, those writes do not reach onSharedPreferenceChanged on
	 * this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
		super.onCreate(savedInstanceState);
		
        handler = new Handler();
		
        // Fullscreen builds request FLAG_FULLSCREEN and clear FLAG_FORCE_NOT_FULLSCREEN. If that
        // flag stayed set, it would override the fullscreen request.
        if(Edition.isFullscreen())
        {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		 // prefsVersion 0 means the one-time color conversion below has not run yet. The key
		 // string is the same in both editions, so both read and write one shared flag.
		 int prefsVersion = sharedPrefs.getInt("com.tordevan." + "evtarel.PrefsActivity.prefsVersion", 0);
		
		 // An empty preference file means nothing was ever stored, so there is nothing to convert
		 // and it is treated as version 1. This test must run before the flags committed at the
		 // end of onCreate make the file non-empty.
		 if(prefsVersion == 0 && sharedPrefs.getAll().size() == 0)
		 {
			 prefsVersion = 1;
		 }
		 
		 // Theme migration runs while needUpdateThemePrefs is absent or true. The flag is set
		 // false at the end of onCreate whether or not anything was migrated, so the migration
		 // happens at most once. The last-used strings of the two older styles are dropped first,
		 // so the next switch to either style falls back to loadThemePreset's final default.
		 if(sharedPrefs.getBoolean("needUpdateThemePrefs", true))
		 {
			 sharedPrefs.edit().remove("eq_lastUsedThemeSettings")
			 	.remove("strings_lastUsedThemeSettings").commit();
		 
			 // Each equalizer slot is passed along with its strings-slot key and both save-name
			 // keys, because an old save in an equalizer slot may hold either layout and must end
			 // up in the right slot.
			 migrateThemePref("THEME_A_KEY", "STRINGS_THEME_A_KEY", PrefsActivity.themeAPref.key, stringsThemeAPref.key);
			 migrateThemePref("THEME_B_KEY", "STRINGS_THEME_B_KEY", themeBPref.key, stringsThemeBPref.key);
			 migrateThemePref("THEME_C_KEY", "STRINGS_THEME_C_KEY", themeCPref.key, stringsThemeCPref.key);
			 migrateThemePref("THEME_D_KEY", "STRINGS_THEME_D_KEY", themeDPref.key, stringsThemeDPref.key);
			 migrateThemePref("THEME_E_KEY", "STRINGS_THEME_E_KEY", themeEPref.key, stringsThemeEPref.key);
			 migrateThemePref("THEME_F_KEY", "STRINGS_THEME_F_KEY", themeFPref.key, stringsThemeFPref.key);
			 migrateThemePref("THEME_G_KEY", "STRINGS_THEME_G_KEY", PrefsActivity.themeGPref.key, stringsThemeGPref.key);
			 migrateThemePref("THEME_H_KEY", "STRINGS_THEME_H_KEY", themeHPref.key, stringsThemeHPref.key);
			 migrateThemePref("THEME_I_KEY", "STRINGS_THEME_I_KEY", themeIPref.key, stringsThemeIPref.key);
			 migrateThemePref("THEME_J_KEY", "STRINGS_THEME_J_KEY", themeJPref.key, stringsThemeJPref.key);
		 	}
		
		 // Legacy color-source conversion. The style is read before any write, so only the active
		 // style's color prefs receive converted values. Styles other than 0 and 1 convert nothing
		 // but still get the version bump below.
		 if(prefsVersion == 0)
		 {
			 int visualizationStyle = Integer.parseInt(visualizationStylePref.getValue(sharedPrefs));
			 SharedPreferences prefs = sharedPrefs;
			 // Snapshot of all 22 block colors as currently stored, or their defaults. These are
			 // the same keys parseBlockColors fills, so convertLegacyColor finds an entry for
			 // every block index it handles.
			 HashMap<ColorPref, Integer> colorMap = new HashMap<ColorPref, Integer>(16);
			 colorMap.put(csColor1Pref, csColor1Pref.getValue(prefs));
			 colorMap.put(csColor2Pref, csColor2Pref.getValue(prefs));
			 colorMap.put(csColor3Pref, csColor3Pref.getValue(prefs));
			 colorMap.put(csColor4Pref, csColor4Pref.getValue(prefs));
			 colorMap.put(csColor5Pref, csColor5Pref.getValue(prefs));
			 colorMap.put(csColor6Pref, csColor6Pref.getValue(prefs));
			 colorMap.put(csColor7Pref, csColor7Pref.getValue(prefs));
			 colorMap.put(csColor8Pref, csColor8Pref.getValue(prefs));
			 colorMap.put(csColor9Pref, csColor9Pref.getValue(prefs));
			 colorMap.put(csColor10Pref, csColor10Pref.getValue(prefs));
			 colorMap.put(csBattColor1EmptyPref, csBattColor1EmptyPref.getValue(prefs));
			 colorMap.put(csBattColor1FullPref, csBattColor1FullPref.getValue(prefs));
			 colorMap.put(csBattColor2EmptyPref, csBattColor2EmptyPref.getValue(prefs));
			 colorMap.put(csBattColor2FullPref, csBattColor2FullPref.getValue(prefs));
			 colorMap.put(csBattColor3EmptyPref, csBattColor3EmptyPref.getValue(prefs));
			 colorMap.put(csBattColor3FullPref, csBattColor3FullPref.getValue(prefs));
			 colorMap.put(unpluggedColor1Pref, unpluggedColor1Pref.getValue(prefs));
			 colorMap.put(pluggedColor1Pref, pluggedColor1Pref.getValue(prefs));
			 colorMap.put(unpluggedColor2Pref, unpluggedColor2Pref.getValue(prefs));
			 colorMap.put(pluggedColor2Pref, pluggedColor2Pref.getValue(prefs));
			 colorMap.put(unpluggedColor3Pref, unpluggedColor3Pref.getValue(prefs));
			 colorMap.put(pluggedColor3Pref, pluggedColor3Pref.getValue(prefs));
			 // All converted values go through one editor and are committed together at the end of
			 // this branch.
			 SharedPreferences.Editor editor = sharedPrefs.edit();
			 if(visualizationStyle == 0)	// Equalizer
			 {
				 // Equalizer conversion: each legacy source name becomes a concrete stored color
				 // for the matching new pref. For instance, csColorSourceBgPref's default "Single
				 // 10" becomes the stored value of csColor10Pref, written into eqBgColorPref.
				 artistNameColorPref.putValue(editor, convertLegacyColor(csColorSourceArtistNamePref.getValue(sharedPrefs), colorMap));
				 trackNameColorPref.putValue(editor, convertLegacyColor(csColorSourceTrackNamePref.getValue(sharedPrefs), colorMap));
				 
				 eqMainColor1Pref.putValue(editor, convertLegacyColor(csColorSource1Pref.getValue(sharedPrefs), colorMap));
				 eqMainColor2Pref.putValue(editor, convertLegacyColor(csColorSource2Pref.getValue(sharedPrefs), colorMap));
				 eqMainColor3Pref.putValue(editor, convertLegacyColor(csColorSource3Pref.getValue(sharedPrefs), colorMap));
				 eqMainColor4Pref.putValue(editor, convertLegacyColor(csColorSource4Pref.getValue(sharedPrefs), colorMap));
				 eqMainColor5Pref.putValue(editor, convertLegacyColor(csColorSource5Pref.getValue(sharedPrefs), colorMap));
				 eqMainColor6Pref.putValue(editor, convertLegacyColor(csColorSource6Pref.getValue(sharedPrefs), colorMap));
				 eqBigParticleColorPref.putValue(editor, convertLegacyColor(csColorSourceBigParticlePref.getValue(sharedPrefs), colorMap));
				 eqSmallParticleColorPref.putValue(editor, convertLegacyColor(csColorSourceSmallParticlePref.getValue(sharedPrefs), colorMap));
				 eqTouchColorPref.putValue(editor, convertLegacyColor(csColorSourceTouchPref.getValue(sharedPrefs), colorMap));
				 eqBgColorPref.putValue(editor, convertLegacyColor(csColorSourceBgPref.getValue(sharedPrefs), colorMap));
			 }
			 else if(visualizationStyle == 1)	// Strings
			 {
				 // The Strings conversion writes the same shared name-color prefs as the Equalizer
				 // branch, but takes them from the Strings sources.
				 artistNameColorPref.putValue(editor, convertLegacyColor(csStringColorSourceArtistNamePref.getValue(sharedPrefs), colorMap));
				 trackNameColorPref.putValue(editor, convertLegacyColor(csStringColorSourceTrackNamePref.getValue(sharedPrefs), colorMap));
				 
				 stringsFgColorRearPref.putValue(editor, convertLegacyColor(csStringColorSourceRearPref.getValue(sharedPrefs), colorMap));
				 stringsFgColorMidPref.putValue(editor, convertLegacyColor(csStringColorSourceMidPref.getValue(sharedPrefs), colorMap));
				 stringsFgColorFrontPref.putValue(editor, convertLegacyColor(csStringColorSourceFrontPref.getValue(sharedPrefs), colorMap));
				 stringsBgColorPrimaryPref.putValue(editor, convertLegacyColor(csStringColorSourceBgPref.getValue(sharedPrefs), colorMap));
				 stringsBgColorSecondaryPref.putValue(editor, convertLegacyColor(csStringColorSourceSecondaryBgPref.getValue(sharedPrefs), colorMap));
				 stringsBackgroundParticlesColorPref.putValue(editor, convertLegacyColor(csStringColorSourceBgParticlesPref.getValue(sharedPrefs), colorMap));
			 }
			 editor.commit();
		}
		 // Both flags are committed together on every launch, which is what stops the two
		 // migrations above from running again.
		 sharedPrefs.edit().putBoolean("needUpdateThemePrefs", false).putInt("com.tordevan." + "evtarel.PrefsActivity.prefsVersion", 1).commit();
		 
		// Paired with the unregister call in onDestroy.
		this.sharedPrefs.registerOnSharedPreferenceChangeListener(this);

	}
	

	/**
	 * Moves one equalizer slot's saved theme to the v1 format; a missing or empty string is left
	 * alone. A string with at most 32 '~' fields is treated as a legacy Strings theme, since that
	 * layout uses fields 0 to 30 while the equalizer layout reads up to field 39. It is converted,
	 * moved to the strings slot, and the equalizer slot's string and save name are removed. Longer
	 * strings are converted in place, and the strings slot's save name is removed instead.
	 */
	private void migrateThemePref(String legacyKey, String v1Key, String legacySaveNameKey, String v1SaveNameKey)
	{
		 String themeString = sharedPrefs.getString(legacyKey, "");
		 if (!themeString.equals(""))
		 {
			 // String.split drops trailing empty fields, so a string ending in '~' counts fewer
			 // fields than its separators suggest.
			 String[] themeValues = themeString.split("~");
			 SharedPreferences.Editor editor = sharedPrefs.edit();
			 if (themeValues.length <= 32) // Legacy strings theme
			 {
				 themeString = toLegacyTheme(themeString);
				 editor.putString(v1Key, themeString);
				 editor.remove(legacyKey);
				 editor.remove(legacySaveNameKey);
			 }
			 else
			 {
				 // In this branch the equalizer slot keeps its key and save name; only the strings
				 // slot's save name is cleared, and the string is replaced by its v1 form.
				 editor.remove(v1SaveNameKey);
				 themeString = toV1Theme(themeString);
				 editor.putString(legacyKey, themeString);
			 }
			 editor.commit();
		 }
	}

	/**
	 * Dismisses any dialog held in currentDialog when the activity leaves the foreground. Any
	 * exception from dismiss is swallowed, so pausing always completes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(currentDialog != null)
		{
			try
			{
				currentDialog.dismiss();
			}
			catch (Exception e){}
		}
	}

	/**
	 * Stops change callbacks before the activity goes away and clears pendingItems on the
	 * application object. super.onDestroy runs last.
	 */
	@Override
	protected void onDestroy() {

		this.sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

    	((EvtaRelFSAndroidApplication)getApplication()).pendingItems = null;

        super.onDestroy();
	}
	
	/**
	 * Maps a header key from buildHeaders to its screen builder; the strings must match those keys
	 * exactly, and any other key yields a null screen. reloadPrefs runs before setPreferenceScreen
	 * so that every Pref in prefsList shows current stored values when the screen is set.
	 */
	@Override
	protected final void buildHeaderScreen(String headerKey)
	{
		PreferenceManager prefManager = getPreferenceManager();
		PreferenceScreen prefScreen;
		if(headerKey.equals("com.tordevan.evtarel.PrefsActivity:generalSettingsHeader"))
		{
			prefScreen = buildGeneralScreen(prefManager, this, sharedPrefs, getThemeResource(), getColorHeaderLabels(), prefsList);
		}
		else if(headerKey.equals("com.tordevan.evtarel.PrefsActivity:visualizationHeader"))
		{
			// The visualization header is looked up and selected before building. It is then
			// passed on so the style tiles' click listeners receive it.
			PrefsHeader header = getPrefsHeader("com.tordevan.evtarel.PrefsActivity:visualizationHeader");
			selectPrefsHeader(header);
			prefScreen = buildVisualizationScreen(header, prefManager, this, sharedPrefs, getThemeResource(), getColorHeaderLabels(), prefsList);
		}
		else if(headerKey.equals("com.tordevan.evtarel.PrefsActivity:themesSaveHeader"))
		{
			prefScreen = buildThemesSaveScreen(prefManager, this, sharedPrefs, getThemeResource(), getColorHeaderLabels(), prefsList);
		}
		else if(headerKey.equals("com.tordevan.evtarel.PrefsActivity:themesLoadHeader"))
		{
			prefScreen = buildThemesLoadScreen(prefManager, this, sharedPrefs, getThemeResource(), getColorHeaderLabels(), prefsList);
		}
		else if(headerKey.equals("com.tordevan.evtarel.PrefsActivity:customizeThemeHeader"))
		{
			prefScreen = buildCustomizeThemeScreen(prefManager, this, sharedPrefs, getThemeResource(), getColorHeaderLabels(), prefsList, secondaryPrefsList);
		}
		else
		{
			prefScreen = null;
		}
		reloadPrefs();
		setPreferenceScreen(prefScreen);
	}
	
	
	/**
	 * Builds the color and appearance screen for the stored style; being static, it takes the
	 * activity and lists as parameters. One category is created up front and placed at a
	 * style-specific point: after the shape and particle prefs for Equalizer, first for Strings
	 * and Aurora, and after the particle shape for Retrogeo. A style value outside 0 to 3 adds
	 * nothing, not even the category.
	 */
	static PreferenceScreen buildCustomizeThemeScreen(PreferenceManager prefManager, PreferenceActivity context, SharedPreferences prefs,
			int styleResource, ColorDialogStrings fragmentStrings, ArrayList prefsList, ArrayList secondaryPrefsList)
	{
		// The style is stored as a string, so a non-numeric value would throw
		// NumberFormatException here, as in every builder that parses it.
		int visStyle = Integer.parseInt(visualizationStylePref.getValue(prefs));

		PreferenceScreen prefScreen = null;
		// The builder's screen field is what this method returns once everything has been added.
		// prefsList travels with the builder so the activity can refresh those prefs later.
		ScreenBuilder screenBuilder = new ScreenBuilder(prefManager, context, prefs, styleResource, fragmentStrings, prefsList);
		PreferenceCategory category;
		
		category = new PreferenceCategory(context);
		category.setTitle(R.string.cat_colors_to_use);
		
		switch(visStyle)
		{
		case 0:	// Equalizer

			screenBuilder.add(barShapePref);
			screenBuilder.add(markerShapePref);
			screenBuilder.add(reflectionBrightnessPref);
			screenBuilder.add(particlesPref);
			
			screenBuilder.add(category);

			screenBuilder.add(colorsToBlendPref);
			
			screenBuilder.add(eqMainColor1Pref, true);
			screenBuilder.add(eqMainColor2Pref, true);
			// Each dependency is registered right after its color is added. A color's list holds
			// every colorsToBlend value that includes it. With "4", colors 1 to 4 qualify and
			// colors 5 and 6 do not; "5" appears in no list.
			eqMainColor2Pref.addDependency(colorsToBlendPref, secondaryPrefsList, "2", "3", "4", "6");
			screenBuilder.add(eqMainColor3Pref, true);
			eqMainColor3Pref.addDependency(colorsToBlendPref, secondaryPrefsList, "3", "4", "6");
			screenBuilder.add(eqMainColor4Pref, true);
			eqMainColor4Pref.addDependency(colorsToBlendPref, secondaryPrefsList, "4", "6");
			screenBuilder.add(eqMainColor5Pref, true);
			eqMainColor5Pref.addDependency(colorsToBlendPref, secondaryPrefsList, "6");
			screenBuilder.add(eqMainColor6Pref, true);
			eqMainColor6Pref.addDependency(colorsToBlendPref, secondaryPrefsList, "6");
			screenBuilder.add(eqBigParticleColorPref, false);
			screenBuilder.add(eqSmallParticleColorPref, false);
			screenBuilder.add(touchTintPref);
			screenBuilder.add(eqTouchColorPref, true);
			// No values are given, so the touch color depends on touchTintPref alone.
			eqTouchColorPref.addDependency(touchTintPref, secondaryPrefsList);
			screenBuilder.add(eqBgColorPref, false);
			screenBuilder.add(subtractiveModePref);
			screenBuilder.add(artistNameColorPref);
			screenBuilder.add(trackNameColorPref);
			
			break;
			
		case 1:	// Strings

			screenBuilder.add(category);
			
			screenBuilder.add(stringsFgColorRearPref);
			screenBuilder.add(stringsFgColorMidPref);
			screenBuilder.add(stringsFgColorFrontPref);
			
			screenBuilder.add(stringsBgColorPrimaryPref);
			screenBuilder.add(stringsBgColorSecondaryPref);
			screenBuilder.add(stringsBackgroundParticlesColorPref);
			screenBuilder.add(stringsSubtractiveModePref);
			screenBuilder.add(artistNameColorPref);
			screenBuilder.add(trackNameColorPref);
			
			break;
			
		case 2:	// Retrogeo
			
			screenBuilder.add(rgParticleShapePref);
			
			screenBuilder.add(category);
			
			screenBuilder.add(rgColorsToCyclePref);
		
			screenBuilder.add(rgMainColor1Pref, true);
			screenBuilder.add(rgMainColor2Pref, true);
			// Same scheme for Retrogeo: colors 2 to 4 list the cycle counts that include them, and
			// color 1 has no dependency.
			rgMainColor2Pref.addDependency(rgColorsToCyclePref, secondaryPrefsList, "2", "3", "4");
			screenBuilder.add(rgMainColor3Pref, true);
			rgMainColor3Pref.addDependency(rgColorsToCyclePref, secondaryPrefsList, "3", "4");
			screenBuilder.add(rgMainColor4Pref, true);
			rgMainColor4Pref.addDependency(rgColorsToCyclePref, secondaryPrefsList, "4");
			
			screenBuilder.add(rgColorWashoutPref);
			
			screenBuilder.add(rgArtistNameColorPref);
			screenBuilder.add(rgTrackNameColorPref);
			
			break;
			
		case 3:	// Aurora
			
			screenBuilder.add(category);
			
			screenBuilder.add(auMainColorPref);
			screenBuilder.add(auForegroundGlowColorPref);
			screenBuilder.add(auBackgroundGlowColorPref);
			screenBuilder.add(auWindColor1Pref);
			screenBuilder.add(auWindColor2Pref);
			screenBuilder.add(auFloorColorPref);
			
			screenBuilder.add(artistNameColorPref);
			screenBuilder.add(trackNameColorPref);
			
			break;
			
		}
		
		prefScreen = screenBuilder.screen;

		return prefScreen;
	}
	
	
	/**
	 * Lists the ten save slots of the stored style. Each slot is a separate ActivityPref with its
	 * own key, so every style keeps its own saved names. An unknown style value yields an empty
	 * screen.
	 */
	static PreferenceScreen buildThemesSaveScreen(PreferenceManager prefManager, PreferenceActivity context, SharedPreferences prefs, 
			int styleResource, ColorDialogStrings fragmentStrings, ArrayList prefsList)
	{
		int visStyle = Integer.parseInt(visualizationStylePref.getValue(prefs));

		PreferenceScreen prefScreen = null;
		ScreenBuilder screenBuilder = new ScreenBuilder(prefManager, context, prefs, styleResource, fragmentStrings, prefsList);
		
		switch(visStyle)
		{
		case 0:	// Equalizer
			
			screenBuilder.add(PrefsActivity.themeAPref);
			screenBuilder.add(themeBPref);
			screenBuilder.add(themeCPref);
			screenBuilder.add(themeDPref);
			screenBuilder.add(themeEPref);
			screenBuilder.add(themeFPref);
			screenBuilder.add(themeGPref);
			screenBuilder.add(themeHPref);
			screenBuilder.add(themeIPref);
			screenBuilder.add(themeJPref);
			
			break;
			
		case 1:	// Strings
			
			screenBuilder.add(stringsThemeAPref);
			screenBuilder.add(stringsThemeBPref);
			screenBuilder.add(stringsThemeCPref);
			screenBuilder.add(stringsThemeDPref);
			screenBuilder.add(stringsThemeEPref);
			screenBuilder.add(stringsThemeFPref);
			screenBuilder.add(stringsThemeGPref);
			screenBuilder.add(stringsThemeHPref);
			screenBuilder.add(stringsThemeIPref);
			screenBuilder.add(stringsThemeJPref);
			
			break;
			
		case 2:	// Retrogeo
			
			screenBuilder.add(rgThemeAPref);
			screenBuilder.add(rgThemeBPref);
			screenBuilder.add(rgThemeCPref);
			screenBuilder.add(rgThemeDPref);
			screenBuilder.add(rgThemeEPref);
			screenBuilder.add(rgThemeFPref);
			screenBuilder.add(rgThemeGPref);
			screenBuilder.add(rgThemeHPref);
			screenBuilder.add(rgThemeIPref);
			screenBuilder.add(rgThemeJPref);
			
			break;
			
		case 3:	// Aurora
			
			screenBuilder.add(auThemeAPref);
			screenBuilder.add(auThemeBPref);
			screenBuilder.add(auThemeCPref);
			screenBuilder.add(auThemeDPref);
			screenBuilder.add(auThemeEPref);
			screenBuilder.add(auThemeFPref);
			screenBuilder.add(auThemeGPref);
			screenBuilder.add(auThemeHPref);
			screenBuilder.add(auThemeIPref);
			screenBuilder.add(auThemeJPref);
			
			break;
			
		}
		
		prefScreen = screenBuilder.screen;

		return prefScreen;
	}
	

	/**
	 * Builds the load screen in two passes over the stored style. The first pass adds each shared
	 * selector with an action bound to that style's storage key. The second attaches a summary
	 * built from the matching save slot's name pref. Because the selectors are static and shared,
	 * building this screen again for another style rebinds the same objects.
	 */
	static PreferenceScreen buildThemesLoadScreen(PreferenceManager prefManager, PreferenceActivity context, SharedPreferences prefs,
			int styleResource, ColorDialogStrings fragmentStrings, ArrayList prefsList)
	{
		int visStyle = Integer.parseInt(visualizationStylePref.getValue(prefs));

		PreferenceScreen prefScreen = null;
		ScreenBuilder screenBuilder = new ScreenBuilder(prefManager, context, prefs, styleResource, fragmentStrings, prefsList);
		
		switch(visStyle)
		{
		case 0:	// Equalizer
			
			// Each action is built from prefs, the slot's storage key and visStyle. The keys here
			// are the same extras the save slots in buildThemesSaveScreen hand to
			// SaveThemeActivity, and the same keys loadThemePreset looks up.
			screenBuilder.add(themeSelectorA, 
					createThemeSelectorPref(context, R.string.theme_a, prefs, "THEME_A_KEY", visStyle));
			screenBuilder.add(themeSelectorB, 
					createThemeSelectorPref(context, R.string.theme_b, prefs, "THEME_B_KEY", visStyle));
			screenBuilder.add(themeSelectorC, 
					createThemeSelectorPref(context, R.string.theme_c, prefs, "THEME_C_KEY", visStyle));
			screenBuilder.add(themeSelectorD, 
					createThemeSelectorPref(context, R.string.theme_d, prefs, "THEME_D_KEY", visStyle));
			screenBuilder.add(themeSelectorE, 
					createThemeSelectorPref(context, R.string.theme_e, prefs, "THEME_E_KEY", visStyle));
			screenBuilder.add(themeSelectorF, 
					createThemeSelectorPref(context, R.string.theme_f, prefs, "THEME_F_KEY", visStyle));
			screenBuilder.add(themeSelectorG, 
					createThemeSelectorPref(context, R.string.theme_g, prefs, "THEME_G_KEY", visStyle));
			screenBuilder.add(themeSelectorH, 
					createThemeSelectorPref(context, R.string.theme_h, prefs, "THEME_H_KEY", visStyle));
			screenBuilder.add(themeSelectorI, 
					createThemeSelectorPref(context, R.string.theme_i, prefs, "THEME_I_KEY", visStyle));
			screenBuilder.add(themeSelectorJ, 
					createThemeSelectorPref(context, R.string.theme_j, prefs, "THEME_J_KEY", visStyle));
			
			break;
			
		case 1:	// Strings
			
			screenBuilder.add(themeSelectorA, 
					createThemeSelectorPref(context, R.string.theme_a, prefs, "STRINGS_THEME_A_KEY", visStyle));
			screenBuilder.add(themeSelectorB, 
					createThemeSelectorPref(context, R.string.theme_b, prefs, "STRINGS_THEME_B_KEY", visStyle));
			screenBuilder.add(themeSelectorC, 
					createThemeSelectorPref(context, R.string.theme_c, prefs, "STRINGS_THEME_C_KEY", visStyle));
			screenBuilder.add(themeSelectorD, 
					createThemeSelectorPref(context, R.string.theme_d, prefs, "STRINGS_THEME_D_KEY", visStyle));
			screenBuilder.add(themeSelectorE, 
					createThemeSelectorPref(context, R.string.theme_e, prefs, "STRINGS_THEME_E_KEY", visStyle));
			screenBuilder.add(themeSelectorF, 
					createThemeSelectorPref(context, R.string.theme_f, prefs, "STRINGS_THEME_F_KEY", visStyle));
			screenBuilder.add(themeSelectorG, 
					createThemeSelectorPref(context, R.string.theme_g, prefs, "STRINGS_THEME_G_KEY", visStyle));
			screenBuilder.add(themeSelectorH, 
					createThemeSelectorPref(context, R.string.theme_h, prefs, "STRINGS_THEME_H_KEY", visStyle));
			screenBuilder.add(themeSelectorI, 
					createThemeSelectorPref(context, R.string.theme_i, prefs, "STRINGS_THEME_I_KEY", visStyle));
			screenBuilder.add(themeSelectorJ, 
					createThemeSelectorPref(context, R.string.theme_j, prefs, "STRINGS_THEME_J_KEY", visStyle));
			
			break;
			
		case 2:	// Retrogeo
			
			screenBuilder.add(themeSelectorA, 
					createThemeSelectorPref(context, R.string.theme_a, prefs, "RG_THEME_A_KEY", visStyle));
			screenBuilder.add(themeSelectorB, 
					createThemeSelectorPref(context, R.string.theme_b, prefs, "RG_THEME_B_KEY", visStyle));
			screenBuilder.add(themeSelectorC, 
					createThemeSelectorPref(context, R.string.theme_c, prefs, "RG_THEME_C_KEY", visStyle));
			screenBuilder.add(themeSelectorD, 
					createThemeSelectorPref(context, R.string.theme_d, prefs, "RG_THEME_D_KEY", visStyle));
			screenBuilder.add(themeSelectorE, 
					createThemeSelectorPref(context, R.string.theme_e, prefs, "RG_THEME_E_KEY", visStyle));
			screenBuilder.add(themeSelectorF, 
					createThemeSelectorPref(context, R.string.theme_f, prefs, "RG_THEME_F_KEY", visStyle));
			screenBuilder.add(themeSelectorG, 
					createThemeSelectorPref(context, R.string.theme_g, prefs, "RG_THEME_G_KEY", visStyle));
			screenBuilder.add(themeSelectorH, 
					createThemeSelectorPref(context, R.string.theme_h, prefs, "RG_THEME_H_KEY", visStyle));
			screenBuilder.add(themeSelectorI, 
					createThemeSelectorPref(context, R.string.theme_i, prefs, "RG_THEME_I_KEY", visStyle));
			screenBuilder.add(themeSelectorJ, 
					createThemeSelectorPref(context, R.string.theme_j, prefs, "RG_THEME_J_KEY", visStyle));
			
			break;
			
		case 3:	// Aurora
			
			screenBuilder.add(themeSelectorA, 
					createThemeSelectorPref(context, R.string.theme_a, prefs, "AU_THEME_A_KEY", visStyle));
			screenBuilder.add(themeSelectorB, 
					createThemeSelectorPref(context, R.string.theme_b, prefs, "AU_THEME_B_KEY", visStyle));
			screenBuilder.add(themeSelectorC, 
					createThemeSelectorPref(context, R.string.theme_c, prefs, "AU_THEME_C_KEY", visStyle));
			screenBuilder.add(themeSelectorD, 
					createThemeSelectorPref(context, R.string.theme_d, prefs, "AU_THEME_D_KEY", visStyle));
			screenBuilder.add(themeSelectorE, 
					createThemeSelectorPref(context, R.string.theme_e, prefs, "AU_THEME_E_KEY", visStyle));
			screenBuilder.add(themeSelectorF, 
					createThemeSelectorPref(context, R.string.theme_f, prefs, "AU_THEME_F_KEY", visStyle));
			screenBuilder.add(themeSelectorG, 
					createThemeSelectorPref(context, R.string.theme_g, prefs, "AU_THEME_G_KEY", visStyle));
			screenBuilder.add(themeSelectorH, 
					createThemeSelectorPref(context, R.string.theme_h, prefs, "AU_THEME_H_KEY", visStyle));
			screenBuilder.add(themeSelectorI, 
					createThemeSelectorPref(context, R.string.theme_i, prefs, "AU_THEME_I_KEY", visStyle));
			screenBuilder.add(themeSelectorJ, 
					createThemeSelectorPref(context, R.string.theme_j, prefs, "AU_THEME_J_KEY", visStyle));
			
			break;
			
		}
		
		switch(visStyle)
		{
		case 0:	// Equalizer
			
			// Each summary is built from the save-name pref of the same slot and style as the
			// action set in the first pass, so a selector and its summary always refer to one
			// slot.
			themeSelectorA.setSummaryProvider(createThemeNameSummaryPref(prefs, PrefsActivity.themeAPref));
			themeSelectorB.setSummaryProvider(createThemeNameSummaryPref(prefs, themeBPref));
			themeSelectorC.setSummaryProvider(createThemeNameSummaryPref(prefs, themeCPref));
			themeSelectorD.setSummaryProvider(createThemeNameSummaryPref(prefs, themeDPref));
			themeSelectorE.setSummaryProvider(createThemeNameSummaryPref(prefs, themeEPref));
			themeSelectorF.setSummaryProvider(createThemeNameSummaryPref(prefs, themeFPref));
			themeSelectorG.setSummaryProvider(createThemeNameSummaryPref(prefs, themeGPref));
			themeSelectorH.setSummaryProvider(createThemeNameSummaryPref(prefs, themeHPref));
			themeSelectorI.setSummaryProvider(createThemeNameSummaryPref(prefs, themeIPref));
			themeSelectorJ.setSummaryProvider(createThemeNameSummaryPref(prefs, themeJPref));
			
			break;
			
		case 1:	// Strings
			
			themeSelectorA.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeAPref));
			themeSelectorB.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeBPref));
			themeSelectorC.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeCPref));
			themeSelectorD.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeDPref));
			themeSelectorE.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeEPref));
			themeSelectorF.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeFPref));
			themeSelectorG.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeGPref));
			themeSelectorH.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeHPref));
			themeSelectorI.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeIPref));
			themeSelectorJ.setSummaryProvider(createThemeNameSummaryPref(prefs, stringsThemeJPref));
			
			break;
			
		case 2:	// Retrogeo
			
			themeSelectorA.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeAPref));
			themeSelectorB.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeBPref));
			themeSelectorC.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeCPref));
			themeSelectorD.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeDPref));
			themeSelectorE.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeEPref));
			themeSelectorF.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeFPref));
			themeSelectorG.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeGPref));
			themeSelectorH.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeHPref));
			themeSelectorI.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeIPref));
			themeSelectorJ.setSummaryProvider(createThemeNameSummaryPref(prefs, rgThemeJPref));
			
			break;
			
		case 3:	// Aurora
			
			themeSelectorA.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeAPref));
			themeSelectorB.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeBPref));
			themeSelectorC.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeCPref));
			themeSelectorD.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeDPref));
			themeSelectorE.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeEPref));
			themeSelectorF.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeFPref));
			themeSelectorG.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeGPref));
			themeSelectorH.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeHPref));
			themeSelectorI.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeIPref));
			themeSelectorJ.setSummaryProvider(createThemeNameSummaryPref(prefs, auThemeJPref));
			
			break;
			
		}
		
		prefScreen = screenBuilder.screen;

		return prefScreen;
	}

	
	/**
	 * Switching styles is a save-then-load swap. The current style's settings go to its last-used
	 * key through SaveThemeActivity.saveTheme, the new index is stored, and the new style's
	 * last-used string is loaded. Example: switching from 0 to 2 saves under
	 * eq_lastUsedThemeSettings, then loads retrogeo_lastUsedThemeSettings, which falls back to the
	 * final Retrogeo default if it was never saved. The previous style must be read before
	 * setValue.
	 */
	public static void setVisualizationStyle(int i, SharedPreferences prefs)
	{
		int prevStyle = Integer.parseInt(visualizationStylePref.getValue(prefs));
		SaveThemeActivity.saveTheme(lastUsedThemeKey(prevStyle), prefs, prevStyle);
		visualizationStylePref.setValue(Integer.toString(i), prefs);
		loadThemePreset(prefs, lastUsedThemeKey(i), i);
	}
	
	/**
	 * Storage key that holds each style's settings while another style is active. Unknown indexes
	 * return the empty string.
	 */
	private static String lastUsedThemeKey(int visualizationStyle)
	{
		String key = "";
		switch(visualizationStyle)
		{
		case 0:
			key = "eq_lastUsedThemeSettings";
			break;
		case 1:
			key = "strings_lastUsedThemeSettings";
			break;
		case 2:
			key = "retrogeo_lastUsedThemeSettings";
			break;
		case 3:
			key = "aurora_lastUsedThemeSettings";
			break;
		}
		return key;
	}
	
	/**
	 * Builds the style picker followed by the basic settings of the active style. Each of the four
	 * styles appears as a tile. The active tile uses its selected layout and gets no click
	 * listener, so only inactive tiles carry a switch action. Tiles appear in the order Equalizer,
	 * Retrogeo, Aurora, Strings, which is not the numeric order 0, 2, 3, 1.
	 */
	static PreferenceScreen buildVisualizationScreen(PrefsHeader myHeader, PreferenceManager prefManager, PreferenceActivity context,
			SharedPreferences prefs, int styleRes, ColorDialogStrings fragmentStrings, ArrayList prefsList)
	{

		int visStyle = Integer.parseInt(visualizationStylePref.getValue(prefs));
		boolean isEqStyle, isStringsStyle, isRetrogeoStyle, isAuroraStyle;
		isEqStyle = visStyle == 0;
		isStringsStyle = visStyle == 1;
		isRetrogeoStyle = visStyle == 2;
		isAuroraStyle = visStyle == 3;
		
		PreferenceScreen prefScreen = null;
		ScreenBuilder screenBuilder = new ScreenBuilder(prefManager, context, prefs, styleRes, fragmentStrings, prefsList);
		PreferenceCategory category;
		

		category = new PreferenceCategory(context);
		category.setTitle(R.string.cat_visualization);	
		screenBuilder.add(category);
		
		
        if(!isEqStyle)
		{
			// Inactive tile: the unselected layout plus a listener whose first argument is the
			// style index this tile switches to.
			Preference eqStylePref = new Preference(context);
			eqStylePref.setLayoutResource(R.layout.vis_style_eqbars_unselected_pref);
	        eqStylePref.setTitle(R.string.equalizer_visualization);
	        eqStylePref.setOnPreferenceClickListener(new VisualizationStyleClickListener(0,
					false, prefs, myHeader, context));

			screenBuilder.add(eqStylePref);

		}
		else
		{
			// Active tile: the selected layout and no listener.
			Preference eqStylePref = new Preference(context);
			eqStylePref.setLayoutResource(R.layout.vis_style_eqbars_pref);
	        eqStylePref.setTitle(R.string.equalizer_visualization);

			screenBuilder.add(eqStylePref);
		}

		if(!isRetrogeoStyle)
		{
			Preference retroGeoStylePref = new Preference(context);
			retroGeoStylePref.setLayoutResource(R.layout.vis_style_retrogeo_unselected_pref);
	        retroGeoStylePref.setTitle(R.string.retrogeo_visualization);
	        retroGeoStylePref.setOnPreferenceClickListener(new VisualizationStyleClickListener(2,
					false, prefs, myHeader, context));
	        
			screenBuilder.add(retroGeoStylePref);
		}
		else
		{
			Preference retroGeoStylePref = new Preference(context);
			retroGeoStylePref.setLayoutResource(R.layout.vis_style_retrogeo_pref);
	        retroGeoStylePref.setTitle(R.string.retrogeo_visualization);
			screenBuilder.add(retroGeoStylePref);
		}
		

		if(!isAuroraStyle)
		{
			Preference auroraStylePref = new Preference(context);
			auroraStylePref.setLayoutResource(R.layout.vis_style_aurora_unselected_pref);
			auroraStylePref.setTitle(R.string.aurora_visualization);
			// The second listener argument is true for the Aurora and Strings tiles and false for
			// the Equalizer and Retrogeo tiles.
			auroraStylePref.setOnPreferenceClickListener(new VisualizationStyleClickListener(3,
					true, prefs, myHeader, context));

			screenBuilder.add(auroraStylePref);
		}
		else
		{
			Preference auroraStylePref = new Preference(context);
			auroraStylePref.setLayoutResource(R.layout.vis_style_aurora_pref);
			auroraStylePref.setTitle(R.string.aurora_visualization);
			screenBuilder.add(auroraStylePref);
		}

        if(!isStringsStyle)
		{
			Preference stringsStylePref = new Preference(context);
			stringsStylePref.setLayoutResource(R.layout.vis_style_strings_unselected_pref);
	        stringsStylePref.setTitle(R.string.strings_visualization);
	        stringsStylePref.setOnPreferenceClickListener(new VisualizationStyleClickListener(1,
					true, prefs, myHeader, context));
	        
			screenBuilder.add(stringsStylePref);
		}
		else
		{
			Preference stringsStylePref = new Preference(context);
			stringsStylePref.setLayoutResource(R.layout.vis_style_strings_pref);
	        stringsStylePref.setTitle(R.string.strings_visualization);
			screenBuilder.add(stringsStylePref);
		}

		
		// For values 0 to 3, exactly one of the four blocks below runs. Any other stored value
		// leaves only the category and the tiles.
		if(isEqStyle)
		{
			category = new PreferenceCategory(context);
			category.setTitle(R.string.cat_equalizer_basic);	
			screenBuilder.add(category);
			
			screenBuilder.add(textHeightPref);
	        screenBuilder.add(horizonHeightPref);
	        screenBuilder.add(horizonGlowModePref);
			screenBuilder.add(landscapeZoomPref);
			screenBuilder.add(portraitZoomPref);
		}

		if (isStringsStyle)
		{
			category = new PreferenceCategory(context);
			category.setTitle(R.string.cat_strings_basic);	
			screenBuilder.add(category);
			
			screenBuilder.add(stringsTextHeightPref);
			screenBuilder.add(stringsNumParticlesPref);
			screenBuilder.add(stringsTouchAlwaysPref);
			screenBuilder.add(stringsTempoPref);
		}
		
		if(isRetrogeoStyle)
		{
			category = new PreferenceCategory(context);
			category.setTitle(R.string.cat_retrogeo_basic);	
			screenBuilder.add(category);
			
			screenBuilder.add(rgTextHeightPref);
			screenBuilder.add(rgFilmGrainPref);
			screenBuilder.add(rgBrightWhenSilentPref);
			screenBuilder.add(rgAutocyclePref);
		}
		
		if(isAuroraStyle)
		{
			category = new PreferenceCategory(context);
			category.setTitle(R.string.cat_aurora_basic);
			screenBuilder.add(category);

			screenBuilder.add(auTextHeightPref);
			screenBuilder.add(auHorizonLevelPref);
			screenBuilder.add(auHorizonGlowModePref);
			screenBuilder.add(auShowWindStreamsPref);
			screenBuilder.add(auHighQualityBackgroundPref);
		}
		
		prefScreen = screenBuilder.screen;

		return prefScreen;
	}

	
	/**
	 * General screen, with two layouts chosen by Edition.isFullscreen(). Fullscreen builds show
	 * the music app, controls and meta toggle prefs. Other builds get a Settings category with
	 * pseudoscrolling and triple tap instead. The Interface and Volume categories and their shared
	 * prefs appear in both.
	 */
	static PreferenceScreen buildGeneralScreen(PreferenceManager prefManager, PreferenceActivity context,
			SharedPreferences prefs, int styleRes, ColorDialogStrings fragmentStrings, ArrayList prefsList)
	{
		PreferenceScreen prefScreen = null;
		ScreenBuilder screenBuilder = new ScreenBuilder(prefManager, context, prefs, styleRes, fragmentStrings, prefsList);
		PreferenceCategory category;
		
		category = new PreferenceCategory(context);
		category.setTitle(R.string.cat_interface);	
		screenBuilder.add(category);
		
		if(Edition.isFullscreen())
		{
			screenBuilder.add(externalMusicAppPref);
			screenBuilder.add(controlsModePref);
			screenBuilder.add(gestureControlsPref);
			screenBuilder.add(autoHideControlsPref);
		}
		screenBuilder.add(showMetaPref);
		if(Edition.isFullscreen())
			screenBuilder.add(showMetaTogglePref, true);
		screenBuilder.add(autoAnimatePref);
		
		if(!Edition.isFullscreen())
		{
			category = new PreferenceCategory(context);
			category.setTitle(R.string.cat_settings);	
			screenBuilder.add(category);
			
			screenBuilder.add(pseudoscrollingPref);
			screenBuilder.add(tripleTapPref, false);	
		}
		
		category = new PreferenceCategory(context);
		category.setTitle(R.string.cat_volume);	
		screenBuilder.add(category);
		
		screenBuilder.add(forceRemoveVolumePref);
		screenBuilder.add(valueScalePref);
		
		prefScreen = screenBuilder.screen;

		return prefScreen;
	}

	/**
	 * Returns the instance set in onCreate, so the superclass works with the same
	 * SharedPreferences object this class reads and writes.
	 */
	@Override
	protected final SharedPreferences getSharedPrefs() 
	{
		return sharedPrefs;
	}

	/**
	 * Reads the first attribute of PrefsStyleable.ATTRS from the current theme and returns 0 when
	 * the theme does not define it. The id is read before the TypedArray is recycled, as
	 * obtainStyledAttributes requires, since a recycled array must not be used.
	 */
	@Override
	protected final int getThemeResource()
	{
		final int THEME_IDX_THEME_RES = 0;
		int themeResource;
		
		TypedArray styledAttributes = this.obtainStyledAttributes(PrefsStyleable.ATTRS);
		themeResource = styledAttributes.getResourceId(THEME_IDX_THEME_RES, 0);
		styledAttributes.recycle();
		
		return themeResource;
	}
	
	/**
	 * Refreshes every Pref handed to the screen builders from sharedPrefs. Unlike the keyed
	 * refresh in onSharedPreferenceChanged, this call is not tied to one changed key.
	 */
	protected final void reloadPrefs()
	{
        for (Pref pref : prefsList)
        {
            pref.refresh(this, this.sharedPrefs);
        }
	}

	/**
	 * Writes one theme string into the live prefs of a style. A string stored under themeKey wins;
	 * the preset chosen below is used only when that key is absent. A stored empty string is
	 * logged and nothing is loaded. Field 0 is a version marker and field i goes to the style's
	 * themeSlotPrefs entry i−1, so presets and saved strings must follow those arrays' order.
	 */
	private static void loadThemePreset(SharedPreferences sharedPrefs, String themeKey, int visualizationStyle)
	{
		String defaultThemeString = "";

		switch(visualizationStyle)
		{
		case 0:	// Equalizer
			// Each equalizer slot key has its own preset, and any other key, including the
			// last-used keys from setVisualizationStyle, takes the final string. Every preset
			// starts with v1 and has 19 fields, one more than themeSlotPrefsEq; field 3 feeds
			// colorsToBlendPref.
			defaultThemeString = themeKey.equals("THEME_A_KEY") ?	// Rainbow
					"v1~0A-1~0A-1~4~0A-16764724~0A-3407872~0A-30208~0A-16711936~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 4~marker 0~Medium~Medium" : 
				
				themeKey.equals("THEME_B_KEY") ?						// Blue
					"v1~0A-1~0A-1~2~0A-16764724~0A-16737844~0A-30208~0A-16711936~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 4~marker 0~Medium~Medium" : 
				
				themeKey.equals("THEME_C_KEY") ?						// All blue
					"v1~0A-1~0A-1~1~0A-16737844~0A-3407872~0A-30208~0A-16711936~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16775128~false~bar 15~marker 0~Medium~Medium" :
						
				themeKey.equals("THEME_D_KEY") ?						// Rainbow - pale
					"v1~0A-16777216~0A-10289152~4~0A-16737844~0A-16711936~0A-30208~0A-3407872~0A-5632~0A-10289152~matchScene~" 
					+ "matchScene~0A-1~0A-1~true~bar 15~marker 1~Medium~Medium" :
						
				themeKey.equals("THEME_E_KEY") ?						// Rainbow - simple
					"v1~0A-1~0A-1~4~0A-16764724~0A-13648081~0A-30208~0A-3407872~0A-5632~0A-10027008~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 13~marker 0~Medium~None" :
				
				themeKey.equals("THEME_F_KEY") ?						// Embers
					"v1~0A-1~0A-1~1~0A-1~0A-3407872~0A-21248~0A-16711936~0A-5632~0A-6736948~0A-21248~0A-3407872~0A-1~0A-14876672~false~bar 1~marker 0~Medium~Medium" :
				
				themeKey.equals("THEME_G_KEY") ?						// Red and blue stripes
					"v1~0A-1~0A-1~4~0A-16764724~0A-3407872~0A-16764724~0A-3407872~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 4~marker 0~Medium~Medium" :
						
				themeKey.equals("THEME_H_KEY") ?						// Purple
					"v1~0A-1~0A-1~1~0A-6736948~0A-3407872~0A-16764724~0A-3407872~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-11586612~0A-16777216~false~bar 4~marker 0~Medium~Many" :
						
				themeKey.equals("THEME_I_KEY") ?						// Fire
					"v1~0A-1~0A-1~1~0A-30208~0A-3407872~0A-16764724~0A-3407872~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 4~marker 0~Medium~Many" :
				
				themeKey.equals("THEME_J_KEY") ?						// Matrix
					"v1~0A-1~0A-1~1~0A-16711936~0A-3407872~0A-16764724~0A-3407872~0A-5632~0A-6736948~matchScene~matchScene~"
					+ "0A-1~0A-16777216~false~bar 10~marker 5~Medium~Many" :
						
				"v1~0A-1~0A-1~4~0A-16764724~0A-3407872~0A-30208~0A-16711936~0A-5632~0A-6736948~matchScene~matchScene~"
				+ "0A-1~0A-16777216~false~bar 4~marker 0~Medium~Medium";
			break;
		case 1:	// Strings
			// Strings presets have ten fields, matching the nine themeSlotPrefsStrings entries
			// plus the marker. The fourth field feeds stringsSubtractiveModePref.
			defaultThemeString = themeKey.equals("STRINGS_THEME_A_KEY") ?			// Red tones
					"v1~0A-1~0A-37266~false~0A-3407872~0A-3407872~0A-3407872~0A-16777216~0A-14286848~0A-65536" :
						
				themeKey.equals("STRINGS_THEME_B_KEY") ?						// Blue tones
					"v1~0A-1~0A-6111745~false~0A-16758273~0A-16758273~0A-16758273~0A-16777216~0A-16708836~0A-16758273" :
						
				themeKey.equals("STRINGS_THEME_C_KEY") ?						// Fire
					"v1~0A-1~0A-1~false~0A-65536~0A-30208~0A-5632~0A-16777216~0A-15204352~0A-37376" :
				
				themeKey.equals("STRINGS_THEME_D_KEY") ?						// Green tones
					"v1~0A-1~0A-6094924~false~0A-16711850~0A-16711850~0A-16711850~0A-16777216~0A-16704505~0A-16711850" :
						
				themeKey.equals("STRINGS_THEME_E_KEY") ?						// Primary colors
					"v1~0A-1~0A-1~false~0A-3407872~0A-16711936~0A-16764724~0A-16777216~none~none" :
						
				themeKey.equals("STRINGS_THEME_F_KEY") ?						// Purple tones
					"v1~0A-1~0A-1~false~0A-11586612~0A-11586612~0A-11586612~0A-16777216~0A-14941376~0A-11586612" :
				
				themeKey.equals("STRINGS_THEME_G_KEY") ?						// Red and blue
					"v1~0A-1~0A-1~false~0A-3407872~0A-16747316~0A-3407872~0A-16777216~0A-16771546~0A-14916146" :
						
				themeKey.equals("STRINGS_THEME_H_KEY") ?						// Cool tones
					"v1~0A-1~0A-1~false~0A-16729040~0A-16757294~0A-11599706~0A-16777216~0A-16708566~0A-11599706" :
				
				themeKey.equals("STRINGS_THEME_I_KEY") ?						// Red on white
					"v1~0A-3407872~0A-16777216~true~0A-3407872~0A-3407872~0A-3407872~0A-1~0A-12594~0A-3407872" :
				
				themeKey.equals("STRINGS_THEME_J_KEY") ?						// Cotton candy
					"v1~0A-16737844~0A-1~false~0A-3407872~0A-3407872~0A-3407872~0A-6736948~0A-16777216~0A-3407872" :
					
				"v1~0A-1~0A-6111745~false~0A-16758273~0A-16758273~0A-16758273~0A-16777216~0A-16708836~0A-16758273";
			break;
			
		case 2:	// Retrogeo
			// Retrogeo presets: the third field is the track color, usually the 'paleMainCopy'
			// choice. The fourth and fifth fields go to the particle shape and the color cycle
			// count.
			defaultThemeString = themeKey.equals("RG_THEME_A_KEY") ?			// Spectrum
					"v1~0A-1~paleMainCopy~2~4~0A-3407872~0A-15268708~0A-30208~0A-16711936~true" :
				
				themeKey.equals("RG_THEME_B_KEY") ?				// Sepia tones
					"v1~0A-1~0A-4156864~2~2~0A-4874665~0A-10595273~0A-30208~0A-16711936~false" :
						
				themeKey.equals("RG_THEME_C_KEY") ?				// Monochrome
					"v1~0A-1~0A-4276546~2~2~0A-5460820~0A-11184811~0A-30208~0A-16711936~false" :
				
				themeKey.equals("RG_THEME_D_KEY") ?				// Warm tones
					"v1~0A-1~paleMainCopy~2~3~0A-65536~0A-31232~0A-3584~0A-65536~true" :			
				
				themeKey.equals("RG_THEME_E_KEY") ?				// Cool tones
					"v1~0A-1~paleMainCopy~2~4~0A-16711809~0A-5635841~0A-16726785~0A-15335169~true" :
				
				themeKey.equals("RG_THEME_F_KEY") ?				// Shades of purple
					"v1~0A-1~paleMainCopy~2~3~0A-3407617~0A-5635841~0A-10157825~0A-6736948~true" :
				
				themeKey.equals("RG_THEME_G_KEY") ?				// Shades of blue
					"v1~0A-1~paleMainCopy~2~2~0A-16733185~0A-16645889~0A-10157825~0A-6736948~true" :
				
				themeKey.equals("RG_THEME_H_KEY") ?				// Periodic red
					"v1~0A-1~paleMainCopy~2~4~0A-8158333~0A-3881788~0A-4194304~0A-3158065~false" :
				
				themeKey.equals("RG_THEME_I_KEY") ?				// Periodic green
					"v1~0A-1~paleMainCopy~2~4~0A-8158333~0A-3881788~0A-16734462~0A-3158065~false" :
				
				themeKey.equals("RG_THEME_J_KEY") ?				// Periodic blue
					"v1~0A-1~paleMainCopy~2~4~0A-8158333~0A-3881788~0A-16776236~0A-3158065~false" :
					
				"v1~0A-1~paleMainCopy~2~4~0A-3407872~0A-15268708~0A-30208~0A-16711936~true";
			break;
			
		case 3:	// Aurora
			// Aurora presets have nine fields for the eight themeSlotPrefsAurora entries. As in
			// the other styles, keys that match no slot take the final string.
			defaultThemeString = themeKey.equals("AU_THEME_A_KEY") ?				// White on blue
					"v1~0A-1~0A-4927233~0A-1~0A-1~0A-16768828~0A-65536~0A-16711936~0A-1" :
				
				themeKey.equals("AU_THEME_B_KEY") ?			// Purple tones
					"v1~0A-1~0A-5213476~0A-1~0A-862465~0A-13696935~0A-8519425~0A-65334~0A-6618881" :
						
				themeKey.equals("AU_THEME_C_KEY") ?			// Borealis
					"v1~0A-1~0A-6440193~0A-14091776~0A-2753622~0A-16760700~0A-16739585~0A-16754177~0A-1" :
				
				themeKey.equals("AU_THEME_D_KEY") ?			// Australis
					"v1~0A-1~0A-3498497~0A-14091776~0A-2753622~0A-13631356~0A-16711845~0A-16711689~0A-1" :			
				
				themeKey.equals("AU_THEME_E_KEY") ?			// Fire
					"v1~0A-1~0A-33925~0A-3072~0A-26368~0A-10609406~0A-22272~0A-9984~0A-3473408" :
				
				themeKey.equals("AU_THEME_F_KEY") ?			// Red on black
					"v1~0A-1~0A-2329741~0A-28512~0A-65536~0A-15198184~0A-65536~0A-65536~0A-65536" :
	
				themeKey.equals("AU_THEME_G_KEY") ?			// Blue on black
					"v1~0A-1~0A-9267748~0A-7295233~0A-16755713~0A-15198184~0A-16734209~0A-16645889~0A-16755713" :
				
				themeKey.equals("AU_THEME_H_KEY") ?			// White on rose
					"v1~0A-1~0A-1876643~0A-1~0A-1~0A-8912896~0A-14848~0A-4194049~0A-1" :
				
				themeKey.equals("AU_THEME_I_KEY") ?			// White on navy
					"v1~0A-1~0A-12824136~0A-1~0A-1~0A-16575403~0A-16765953~0A-16744449~0A-131329" :
				
				themeKey.equals("AU_THEME_J_KEY") ?			// White on purple
					"v1~0A-1~0A-6002226~0A-1~0A-1~0A-11857845~0A-6618881~0A-6618881~0A-131329" :
					
				"v1~0A-1~0A-4927233~0A-1~0A-1~0A-16768828~0A-65536~0A-16711936~0A-1";
		break;
		}
		
		String themeString = sharedPrefs.getString(themeKey, defaultThemeString);
		if(themeString.equals(""))
		{
			Log.d("PrefsActivity", "No theme available to load");
		}
		else
		{
			String[] themeValues;
			themeValues = themeString.split("~");
			// A first field without a leading 'v' marks a legacy string, treated as version 0;
			// "v1" parses to 1. Legacy strings are converted before loading, with toV1Theme for
			// style 0 and toLegacyTheme for every other style, and then split again.
			int version = 0;
			if(themeValues.length != 0)
			{
				if(themeValues[0].startsWith("v"))
					version = Integer.parseInt(themeValues[0].replace("v", ""));
				
				if(version == 0 && !themeString.equals(""))
				{
					if(visualizationStyle == 0)
						themeString = toV1Theme(themeString);
					else
						themeString = toLegacyTheme(themeString);
					themeValues = themeString.split("~");
				}
				
				// One editor collects all slot writes for this load.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				switch(visualizationStyle)
				{
				case 0:
					// The loop stops when either the fields or the slots run out. Extra fields are
					// ignored, and a short string leaves the remaining prefs untouched. For a
					// 19-field Equalizer string, i runs from 1 to 18 and writes all 18 slots.
					for(int i = 1; i < Math.min(themeValues.length, themeSlotPrefsEq.length + 1); i++)
					{
						themeSlotPrefsEq[i-1].putValue(editor, themeValues[i]);
					}
					break;
				case 1:
					for(int i = 1; i < Math.min(themeValues.length, themeSlotPrefsStrings.length + 1); i++)
					{
						themeSlotPrefsStrings[i-1].putValue(editor, themeValues[i]);
					}
					break;
				case 2:
					for(int i = 1; i < Math.min(themeValues.length, themeSlotPrefsRetrogeo.length + 1); i++)
					{
						themeSlotPrefsRetrogeo[i-1].putValue(editor, themeValues[i]);
					}
					break;
				case 3:
					for(int i = 1; i < Math.min(themeValues.length, themeSlotPrefsAurora.length + 1); i++)
					{
						themeSlotPrefsAurora[i-1].putValue(editor, themeValues[i]);
					}
					break;
				}
				
				// All slots are committed in one call, so the new values are written together.
				editor.commit();
			}
		}
	}
	
	/**
	 * Wraps a LoadThemeAction as the PrefAction that ScreenBuilder.add takes alongside a selector.
	 */
	private static PrefAction createThemeSelectorPref(Context context, int nameResource, SharedPreferences prefs, 
			String key, int visualizationStyle)
	{
		return new LoadThemeAction(prefs, key, visualizationStyle, context, nameResource);
	}

	private static SummaryProvider createThemeNameSummaryPref(SharedPreferences prefs, ActivityPref themePref)
	{
		return new ThemeNameSummary(themePref, prefs);
	}

	/**
	 * Runs for every key change while the activity is registered, between onCreate and onDestroy.
	 * Dependent prefs update first, so their state reflects the new value before each Pref in
	 * prefsList refreshes for the changed key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		for(Pref pref : secondaryPrefsList)
		{
			pref.updateDependentState();
		}
        
        for (Pref pref : prefsList)
        {
            pref.refresh(this, this.sharedPrefs, key);
        }
        
	}

	/**
	 * Built on the first call and cached in fragmentStrings, so every screen of this instance
	 * shares one ColorDialogStrings.
	 */
	@Override
	protected final ColorDialogStrings getColorHeaderLabels()
	{
		if(fragmentStrings == null)
		{
			fragmentStrings = new ColorDialogStrings();
			fragmentStrings.chooseColor = R.string.choose_color;
			fragmentStrings.colorMode = R.string.color_mode;
			fragmentStrings.batteryColors = R.string.battery_colors;
			fragmentStrings.singleColors = R.string.single_colors;
			fragmentStrings.pluggedColors = R.string.plugged_colors;
			fragmentStrings.constantColorSelected = R.string.constant_color_selected;
			fragmentStrings.batteryEmptySelected = R.string.battery_empty_selected;
			fragmentStrings.batteryFullSelected = R.string.battery_full_selected;
			fragmentStrings.batteryMiddleSelected = R.string.battery_middle_selected;
			fragmentStrings.pluggedSelected = R.string.plugged_selected;
			fragmentStrings.unpluggedSelected = R.string.unplugged_selected;
		}
		return fragmentStrings;
	}
	
	/**
	 * Reads the first 22 '~' fields of a legacy theme as integers. Fields 0–9 are the single
	 * colors, 10–15 the battery pairs with full before empty, and 16–21 the plugged pairs with
	 * plugged before unplugged. Integer.valueOf throws NumberFormatException on a non-numeric
	 * field, and fewer than 22 fields throws ArrayIndexOutOfBoundsException. The keys are the ones
	 * onCreate uses, so convertLegacyColor works with either map.
	 */
	private static HashMap<ColorPref, Integer> parseBlockColors(String themeString)
	{
		String[] themeValues = themeString.split("~");
		HashMap<ColorPref, Integer> colorMap = new HashMap<ColorPref, Integer>(16);
		colorMap.put(csColor1Pref, Integer.valueOf(themeValues[0]));
		colorMap.put(csColor2Pref, Integer.valueOf(themeValues[1]));
		colorMap.put(csColor3Pref, Integer.valueOf(themeValues[2]));
		colorMap.put(csColor4Pref, Integer.valueOf(themeValues[3]));
		colorMap.put(csColor5Pref, Integer.valueOf(themeValues[4]));
		colorMap.put(csColor6Pref, Integer.valueOf(themeValues[5]));
		colorMap.put(csColor7Pref, Integer.valueOf(themeValues[6]));
		colorMap.put(csColor8Pref, Integer.valueOf(themeValues[7]));
		colorMap.put(csColor9Pref, Integer.valueOf(themeValues[8]));
		colorMap.put(csColor10Pref, Integer.valueOf(themeValues[9]));
        colorMap.put(csBattColor1FullPref, Integer.valueOf(themeValues[10]));
        colorMap.put(csBattColor1EmptyPref, Integer.valueOf(themeValues[11]));
        colorMap.put(csBattColor2FullPref, Integer.valueOf(themeValues[12]));
        colorMap.put(csBattColor2EmptyPref, Integer.valueOf(themeValues[13]));
        colorMap.put(csBattColor3FullPref, Integer.valueOf(themeValues[14]));
        colorMap.put(csBattColor3EmptyPref, Integer.valueOf(themeValues[15]));
        colorMap.put(pluggedColor1Pref, Integer.valueOf(themeValues[16]));
        colorMap.put(unpluggedColor1Pref, Integer.valueOf(themeValues[17]));
        colorMap.put(pluggedColor2Pref, Integer.valueOf(themeValues[18]));
        colorMap.put(unpluggedColor2Pref, Integer.valueOf(themeValues[19]));
        colorMap.put(pluggedColor3Pref, Integer.valueOf(themeValues[20]));
        colorMap.put(unpluggedColor3Pref, Integer.valueOf(themeValues[21]));
        
        return colorMap;
	}
	
	/**
	 * Rebuilds a legacy equalizer theme as a v1 string in themeSlotPrefsEq order. Each color field
	 * is resolved through the block colors at the start of the string. The legacy layout keeps the
	 * name colors at 34–35 and the counts and shapes at 22, 33 and 36–39, so the output reorders
	 * them. The input needs at least 40 fields, and non-color fields are copied unchanged.
	 */
	private static String toV1Theme(String legacyTheme)
	{
		HashMap<ColorPref, Integer> colorMap = parseBlockColors(legacyTheme);
		String[] themeValues = legacyTheme.split("~");
		
		StringBuilder sb = new StringBuilder();
		sb.append("v1~");
		sb.append(convertLegacyColor(themeValues[34], colorMap)).append("~");	// Artist name color
		sb.append(convertLegacyColor(themeValues[35], colorMap)).append("~");	// Track name color
		sb.append(themeValues[22]).append("~");						// Number of bar colors
		sb.append(convertLegacyColor(themeValues[23], colorMap)).append("~");	// Color 1
		sb.append(convertLegacyColor(themeValues[24], colorMap)).append("~");	// Color 2
		sb.append(convertLegacyColor(themeValues[25], colorMap)).append("~");	// Color 3
		sb.append(convertLegacyColor(themeValues[26], colorMap)).append("~");	// Color 4
		sb.append(convertLegacyColor(themeValues[27], colorMap)).append("~");	// Color 5
		sb.append(convertLegacyColor(themeValues[28], colorMap)).append("~");	// Color 6
		sb.append(convertLegacyColor(themeValues[29], colorMap)).append("~");	// Big particle color
		sb.append(convertLegacyColor(themeValues[30], colorMap)).append("~");	// Small particle color
		sb.append(convertLegacyColor(themeValues[31], colorMap)).append("~");	// Touch color
		sb.append(convertLegacyColor(themeValues[32], colorMap)).append("~");	// BG color
		sb.append(themeValues[33]).append("~");						// Subtractive mode
		sb.append(themeValues[36]).append("~");						// Bar shape
		sb.append(themeValues[37]).append("~");						// Marker shape
		sb.append(themeValues[38]).append("~");						// Reflection brightness
		sb.append(themeValues[39]);									// Particles
		
		return sb.toString();
	}
	
	/**
	 * Converts a legacy Strings theme into a v1 string in themeSlotPrefsStrings order. In the
	 * input, fields 22–26 hold the string and background colors, 27–28 the name colors, 29 the
	 * subtractive flag and 30 the background particle color. The input needs at least 31 fields.
	 */
	private static String toLegacyTheme(String v1Theme)
	{
		HashMap<ColorPref, Integer> colorMap = parseBlockColors(v1Theme);
		String[] themeValues = v1Theme.split("~");
		
		StringBuilder sb = new StringBuilder();
		sb.append("v1~");
		sb.append(convertLegacyColor(themeValues[27], colorMap)).append("~");	// Artist name color
		sb.append(convertLegacyColor(themeValues[28], colorMap)).append("~");	// Track name color
		sb.append(themeValues[29]).append("~");						// Subtractive mode
		sb.append(convertLegacyColor(themeValues[22], colorMap)).append("~");	// Rear string color
		sb.append(convertLegacyColor(themeValues[23], colorMap)).append("~");	// Mid string color
		sb.append(convertLegacyColor(themeValues[24], colorMap)).append("~");	// Front string color
		sb.append(convertLegacyColor(themeValues[25], colorMap)).append("~");	// BG color
		sb.append(convertLegacyColor(themeValues[26], colorMap)).append("~");	// Secondary BG color
		sb.append(convertLegacyColor(themeValues[30], colorMap));				// BG particles color
		
		return sb.toString();
	}
	
	/**
	 * Converts one legacy color source into the stored color format, and returns values already in
	 * that format unchanged. Otherwise, keywords map to choice keys and "<kind> <n>" names resolve
	 * through colorMap. "Single 3" yields the color of csColor3Pref. "Battery 2" yields a
	 * two-color value of battery pair 2, empty then full. Any other kind is read as a plugged
	 * pair, unplugged then plugged. An index outside the handled range keeps the fallback preset
	 * in c, c1 and c2.
	 */
	private static String convertLegacyColor(String prefValue, HashMap<ColorPref, Integer> colorMap)
	{
		String returnValue = prefValue;
		// -1 means the value is not in the current color format
		if(ColorValue.parse(prefValue).getType() == -1)
		{
			if(prefValue.equals("None"))
				returnValue = "none";
			else if (prefValue.equals("Match scene"))
				returnValue = "matchScene";
			else
			{
				String[] colorValues = prefValue.split(" ");
				// A source without a space-separated index is logged and replaced by a fixed
				// single color of type 0.
				if(colorValues.length < 2)
				{
					Log.e("PrefsActivity", "Error converting legacy color. Original color value was\n" + prefValue);
					returnValue = new ColorValue(0, -16776961).toString();
				}
				else
				{
					// parseInt throws NumberFormatException if the second word is not a number.
					// The map lookups below are unboxed to int, which relies on colorMap holding
					// every key; both map builders put all 22.
					int blockIndex = Integer.parseInt(colorValues[1]);
					if(colorValues[0].equals("Single"))	//Single
					{
						int c = -16777216;
						switch (blockIndex)
						{
						case 1: c = colorMap.get(csColor1Pref); break;
						case 2: c = colorMap.get(csColor2Pref); break;
						case 3: c = colorMap.get(csColor3Pref); break;
						case 4: c = colorMap.get(csColor4Pref); break;
						case 5: c = colorMap.get(csColor5Pref); break;
						case 6: c = colorMap.get(csColor6Pref); break;
						case 7: c = colorMap.get(csColor7Pref); break;
						case 8: c = colorMap.get(csColor8Pref); break;
						case 9: c = colorMap.get(csColor9Pref); break;
						case 10: c = colorMap.get(csColor10Pref); break;
						}
						// A single block color becomes a one-color stored value; the two-color
						// cases below use ColorValue type 1 instead.
						returnValue = ColorValue.toPrefString(c);
					}
					else if(colorValues[0].equals("Battery"))
					{
						int c1 = -16777216, c2 = -16777216;
						switch (blockIndex)
						{
						case 1: 
							c1 = colorMap.get(csBattColor1EmptyPref); 
							c2 = colorMap.get(csBattColor1FullPref); 
							break;
						case 2: 
							c1 = colorMap.get(csBattColor2EmptyPref); 
							c2 = colorMap.get(csBattColor2FullPref); 
							break;
						case 3: 
							c1 = colorMap.get(csBattColor3EmptyPref); 
							c2 = colorMap.get(csBattColor3FullPref); 
							break;
						}
						returnValue = (new ColorValue(1, c1, c2)).toString();
					}
					else	//Plugged
					{
						int c1 = -16777216, c2 = -16777216;
						switch (blockIndex)
						{
						case 1: 
							c1 = colorMap.get(unpluggedColor1Pref); 
							c2 = colorMap.get(pluggedColor1Pref); 
							break;
						case 2: 
							c1 = colorMap.get(unpluggedColor2Pref); 
							c2 = colorMap.get(pluggedColor2Pref); 
							break;
						case 3: 
							c1 = colorMap.get(unpluggedColor3Pref); 
							c2 = colorMap.get(pluggedColor3Pref); 
							break;
						}
						returnValue = (new ColorValue(1, c1, c2)).toString();
					}
				}
			}
		}
		return returnValue;
	}
}
