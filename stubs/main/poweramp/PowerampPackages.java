/*
 * Stand-in for the Poweramp player's API helper (outside code, not served by a registry): finds
 * the installed player. Written from its callers in app.playback.controls and controls.
 */
package poweramp;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PowerampPackages {
    private static final String PACKAGE_NAME = "com.maxmpz.audioplayer";

    private PowerampPackages() {
    }

    /** The installed player's package name, or null when it is not installed. */
    public static String find(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return PACKAGE_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
