/*
 * Wraps PackageManager lookups for the list of installed packages and for one package's info, with
 * no extra flags in either case. On API 33 and later it calls the overloads that take
 * PackageInfoFlags, and on older releases the int-flag overloads. getPackageInfo passes any lookup
 * failure out unchanged through sneakyThrow, so callers get the same exception the platform threw.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PackageUtils {
    @SuppressLint({"QueryPermissionsNeeded"})
    public static final List<PackageInfo> getInstalledPackages(PackageManager packageManager) {
        // API 33 added the PackageInfoFlags overloads, and older devices only offer the int-flag
        // form, so the version check picks whichever one exists at runtime.
        if (Build.VERSION.SDK_INT >= 33) {
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(0L));
            Intrinsics.checkNotNullExpressionValue(installedPackages, "{\n        getInstalledPa\u2026ageInfoFlags.of(0))\n    }");
            return installedPackages;
        }
        List<PackageInfo> installedPackages2 = packageManager.getInstalledPackages(0);
        Intrinsics.checkNotNullExpressionValue(installedPackages2, "{\n        @Suppress(\"DEP\u2026nstalledPackages(0)\n    }");
        return installedPackages2;
    }

    /**
     * An unknown package name makes the platform throw NameNotFoundException, which reaches the
     * caller undeclared because the catch only rethrows it.
     */
    public static final PackageInfo getPackageInfo(PackageManager packageManager, String str) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                PackageInfo packageInfo = packageManager.getPackageInfo(str, PackageManager.PackageInfoFlags.of(0L));
                Intrinsics.checkNotNullExpressionValue(packageInfo, "{\n        getPackageInfo\u2026geInfoFlags.of(0L))\n    }");
                return packageInfo;
            }
            PackageInfo packageInfo2 = packageManager.getPackageInfo(str, 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo2, "{\n        @Suppress(\"DEP\u2026nfo(packageName, 0)\n    }");
            return packageInfo2;
        } catch (Throwable throwable) {
            // sneakyThrow throws before returning, so this throw is never reached; it only ends
            // the path so the method needs no return value.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged, including the undeclared NameNotFoundException.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
