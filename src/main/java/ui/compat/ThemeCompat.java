package ui.compat;

import android.content.res.Resources;

/**
 * Forwards theme rebasing to {@link PlatformCompat#rebaseTheme(Resources.Theme)}.
 */
public final class ThemeCompat {
    /**
     * Behaves exactly like calling PlatformCompat.rebaseTheme, with the same API level
     * requirement.
     */
    public static void rebaseTheme(Resources.Theme theme) {
        PlatformCompat.rebaseTheme(theme);
    }
}
