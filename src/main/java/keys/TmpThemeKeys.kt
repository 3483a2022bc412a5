@file:JvmName("TmpThemeKeys")

package keys

import com.tordevan.audioglowfs.R

/** The temporary keys of the edited theme's secondary colours, in order. */
@JvmField
val TMP_SECONDARY_COLOR_KEYS = intArrayOf(
    R.string.key_tmp_theme_secondaryColor0,
    R.string.key_tmp_theme_secondaryColor1,
    R.string.key_tmp_theme_secondaryColor2,
    R.string.key_tmp_theme_secondaryColor3,
    R.string.key_tmp_theme_secondaryColor4
)
