/*
 * Reads the app's shared preferences when a visualizer starts and copies them into the global
 * Settings2 object that the renderers read. All of this happens in onStart, which fetches each
 * value through getSetting by a string-resource key and then scales, clamps or maps it before
 * assigning it. Render styles for the rotation are gathered from per-style toggles, and two of
 * those styles are gated on pack ownership checked against BillingData's inventory. Themes come
 * from a JSON preference and fall back to presets when parsing fails. Nothing is cached between
 * calls, so each onStart reflects the preferences as stored at that moment.
 */
package app.settings2

import android.app.Application
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.preference.PreferenceManager
import data.BillingData
import com.badlogic.gdx.utils.SerializationException
import com.tordevan.evtarel.core.themeserialization.Themes
import com.tordevan.audioglowfs.R
import app.settings.ThemePresets
import iap.Pack
import app.store.isPackOwned
import app.theme.palette.Settings2
import app.theme.palette.BaseRenderer.RenderStyle
import app.theme.palette.Visualizer
import app.util.Logger
import kotlin.reflect.KClass

class SettingsApplicator(application: Application) : Visualizer.Listener {
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(application)
    private val resources: Resources = application.resources
    private val billingData = BillingData(application.applicationContext)

    /**
     * Property references into Settings2 paired with their preference keys; onStart sets each one
     * to the stored integer divided by 10, so a stored 15 becomes 1.5f.
     */
    private val valueScales = mapOf(
        Settings2::eqValueScale to R.string.key_eq_value_scale,
        Settings2::etherValueScale to R.string.key_ether_value_scale,
        Settings2::phosphorValueScale to R.string.key_phosphor_value_scale
    )

    override fun onStart() {
        val billingData = billingData
        Settings2.barsEnabled = getSetting<Boolean>(R.string.key_pseudoscrolling)
        Settings2.smoothing = !(getSetting<Boolean>(R.string.key_use_microphone))
        val enabledStyles = mutableListOf<RenderStyle>()
        if (getSetting<Boolean>(R.string.key_eqbars_in_rotation)) enabledStyles.add(
            RenderStyle.EqBars)
        if (getSetting<Boolean>(R.string.key_retrogeo_in_rotation)) enabledStyles.add(
            RenderStyle.RetroGeo)
        // The Aurora and Phosphor toggles are consulted only when their pack is owned; otherwise
        // the style is left out even if its preference is true.
        if (isPackOwned(Pack.MICROTONEMS, billingData.inventory)) {
            if (getSetting<Boolean>(R.string.key_aurora_in_rotation)) enabledStyles.add(
                RenderStyle.Aurora)
        }
        if (isPackOwned(Pack.PHOSPHOR_AND_ETHER, billingData.inventory)) {
            if (getSetting<Boolean>(R.string.key_phosphor_in_rotation)) enabledStyles.add(
                RenderStyle.Phosphor)
        }

        // The current style must be read before Settings2.enabledStyles is replaced below so that
        // the position can be carried over; the modulo keeps an index that outgrew the old list in
        // range, e.g. index 5 over 3 styles picks element 2.
        val currentStyle = Settings2.enabledStyles.let { it[Settings2.styleIndex % it.size] }
        var newStyleIndex = 0
        // Finds where the current style sits in the new list; if it is no longer enabled, the
        // index stays 0 and rotation restarts at the first enabled style.
        for (iStyle in enabledStyles.indices) {
            if (enabledStyles[iStyle] == currentStyle) newStyleIndex = iStyle
        }
        // With every toggle off, the list falls back to the single default style and styleIndex is
        // left as it was; over a one-element list the modulo above reduces any index to 0.
        if (enabledStyles.size == 0) Settings2.enabledStyles = listOf(Settings2.defaultStyle)
        else {
            Settings2.enabledStyles = ArrayList(enabledStyles)
            Settings2.styleIndex = newStyleIndex
        }

        valueScales.forEach { sinkToPref ->
            sinkToPref.key.set(getSetting<Int>(sinkToPref.value) / 10f)
        }

        // The stored step count is multiplied by 5, so a stored 3 becomes 15; sampleShift below
        // uses the same scaling.
        Settings2.visualizationChangeInterval = getSetting<Int>(R.string.key_visualization_change_interval) * 5
        Settings2.changeVisualizationOnSong = getSetting<Boolean>(R.string.key_change_visualization_on_song)
        Settings2.changeVisualizationOnDtap = getSetting<Boolean>(R.string.key_change_visualization_on_dtap)

        Settings2.sampleShift = (getSetting<Int>(R.string.key_theme_change_interval)) * 5

        Settings2.changeThemeOnSong = getSetting<Boolean>(R.string.key_change_theme_on_song)
        Settings2.changeThemeOnDtap = getSetting<Boolean>(R.string.key_change_theme_on_dtap)

        val themesJson = getSetting<String>(R.string.key_themes)
        // Only SerializationException is caught; on it the raw JSON is logged and
        // ThemePresets.themes are used instead, so an unparsable theme preference still leaves the
        // palette with themes.
        try {
            Settings2.palette.setThemes(Themes.Companion.fromJson(themesJson).themes)
        } catch (e: SerializationException) {
            Logger.error("Failed to load json themes. Using defaults. Failed Json: $themesJson")
            Settings2.palette.setThemes(ThemePresets.themes)
        }

        Settings2.showMetaData = getSetting<Boolean>(R.string.key_show_meta_data)
        Settings2.barCount =  getSetting<Int>(R.string.key_meta_data_size)
        // Percentage preferences here and below are scaled by 0.01, so a stored 40 becomes 0.4f.
        Settings2.positionFraction =  getSetting<Int>(R.string.key_text_height) * 0.01f

        Settings2.retroEnabled = getSetting<Boolean>(R.string.key_auto_animate)
        Settings2.textFadeRatio = getSetting<Int>(R.string.key_eq_horizon_position) * 0.01f
        Settings2.edgeFade = getSetting<Int>(R.string.key_aurora_horizon_position) * 0.01f
        Settings2.phosphorHorizonPosition = getSetting<Int>(R.string.key_phosphor_horizon_position) * 0.01f
        Settings2.scrollGap = getSetting<Int>(R.string.key_ether_horizon_position) * 0.01f
        val mode = getSetting<String>(R.string.key_horizon_glow_mode)
        // The stored value is compared against the resource strings for the never and with-sound
        // choices, giving 1 or 2; any other value maps to 3.
        Settings2.horizonGlowMode = when (mode) {
            resources.getString(R.string.horizon_glow_mode_value_never) -> 1
            resources.getString(R.string.horizon_glow_mode_value_with_sound) -> 2
            else -> 3
        }

        // The shape preference is expected as space-separated tokens whose second token is an
        // integer; only that token is used, clamped to 0..18, so "x 25" gives 18. A value with
        // fewer than two tokens or a non-numeric second token makes onStart throw.
        val eqBarSplit = getSetting<String>(R.string.key_eq_bar_shape).split(" ")
        Settings2.barSpacing = eqBarSplit[1].toInt().coerceIn(0..18)
        val horizonSplit = getSetting<String>(R.string.key_eq_marker_shape).split(" ")
        // The marker value drives two settings: offsetX is clamped to 0..8 while wrapText tests
        // the unclamped number, so -2 gives offsetX 0 and wrapText false, and 12 gives offsetX 8
        // and wrapText true.
        val markerShape = horizonSplit[1].toInt()
        Settings2.offsetX = markerShape.coerceIn(0..8)
        Settings2.wrapText = markerShape >= 0

        Settings2.fadeRatio = getSetting<Int>(R.string.key_eq_reflection_brightness) * 0.01f

        val spawnRate = getSetting<Int>(R.string.key_eq_particle_count)
        // The same level picks paired fade durations, with the fade-out always twice the fade-in:
        // level 2 gives 75 in and 150 out, and levels above 3 or below 0 take 300 and 600.
        Settings2.fadeInMillis = when (spawnRate) {
            0 -> 0
            1 -> 30
            2 -> 75
            3 -> 150
            else -> 300
        }
        Settings2.fadeOutMillis = when (spawnRate) {
            0 -> 0
            1 -> 60
            2 -> 150
            3 -> 300
            else -> 600
        }

        // Both zoom preferences are subtracted from fixed bases, so a larger stored zoom yields a
        // smaller value: zoom 1 gives minRange 3 and bandCount 7.
        Settings2.minRange = 4 - getSetting<Int>(R.string.key_eq_landscape_zoom)
        Settings2.bandCount = 8 - getSetting<Int>(R.string.key_eq_portrait_zoom)

        Settings2.autoRotate = getSetting<Boolean>(R.string.key_eq_lens_bloom)
        Settings2.lockScrolling = getSetting<Boolean>(R.string.key_eq_lockScrolling)

        val shapeString = getSetting<String>(R.string.key_rg_particle_shape)
        Logger.debug("RG shape string: $shapeString")
        // A non-numeric value falls back to the first shape; only the fallback is clamped.
        Settings2.blendMode = shapeString.toIntOrNull() ?: 0.coerceIn(0..4)

        Settings2.shadow = getSetting<Boolean>(R.string.key_rg_film_grain)

        Settings2.pulse = getSetting<Boolean>(R.string.key_rg_viewBob)
        Settings2.colorSeparation = getSetting<Boolean>(R.string.key_rg_colorSeparation)

        Settings2.intensity = getSetting<Int>(R.string.key_strings_particle_count) * 0.01f
        Settings2.glow = getSetting<Boolean>(R.string.key_strings_allow_touch_always)

        // The tempo preference is read and compared, but not applied to any setting.
        when (getSetting<String>(R.string.key_strings_autoanimate_tempo)) {
            resources.getString(R.string.animate_tempo_value_40),
            resources.getString(R.string.animate_tempo_value_80),
            resources.getString(R.string.animate_tempo_choice_120) -> Unit
        }

        Settings2.showWindstreams = getSetting<Boolean>(R.string.key_aurora_show_windstreams)
        Settings2.hqBackground = getSetting<Boolean>(R.string.key_aurora_hq_background)

        // The divisors differ per setting: a stored diameter of 50 gives 0.5f, while a resolution
        // of 30 gives 5f.
        Settings2.speed = getSetting<Int>(R.string.key_phosphor_diameter) /100f
        Settings2.frameRate = getSetting<Int>(R.string.key_phosphor_resolution) /6f
        Settings2.ringScale = getSetting<Int>(R.string.key_phosphor_smokeSpeed) /100f
        Settings2.swirlScale = getSetting<Int>(R.string.key_phosphor_rotationSpeed) /100f

        Settings2.lockAspect = getSetting<Boolean>(R.string.key_ether_envParticles)
    }

    /**
     * onStop has nothing to undo because onStart only writes into Settings2 and holds no
     * resources.
     */
    override fun onStop() {}

    /**
     * Dispatches on the requested class to the matching SharedPreferences getter, with the key
     * text resolved from the resource id. Absent keys yield 0, false, "", 0L or 0f, and any other
     * class throws IllegalStateException. The SharedPreferences getters also throw
     * ClassCastException when the stored value has a different type.
     */
    fun getSetting(resourceId: Int, type: KClass<*>) : Any =
        when (type) {
            Int::class -> prefs.getInt(getResourceString(resourceId), 0)
            Boolean::class -> prefs.getBoolean(getResourceString(resourceId), false)
            String::class -> prefs.getString(getResourceString(resourceId), "")!!
            Long::class -> prefs.getLong(getResourceString(resourceId), 0L)
            Float::class -> prefs.getFloat(getResourceString(resourceId), 0f)
            else -> throw IllegalStateException("Unsupported type")
        }

    /**
     * Reified wrapper so that call sites can write getSetting<Boolean>(key); the cast back to T
     * holds because each branch above returns the boxed type for the class it tests.
     */
    private inline fun <reified T : Any> getSetting(resourceId: Int): T = getSetting(resourceId, T::class) as T

    private fun getResourceString(resourceId: Int): String {
        return resources.getString(resourceId)
    }
}
