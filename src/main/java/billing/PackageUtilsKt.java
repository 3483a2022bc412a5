/*
 * Two checks on the running app's own package. hasBillingPermission reads the app's PackageInfo
 * with GET_PERMISSIONS and looks for the Play billing permission among the requested permissions.
 * isDebuggable tests the debuggable bit in ApplicationInfo flags.
 */
package billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class PackageUtilsKt {

    public static final boolean hasBillingPermission(Context context) throws PackageManager.NameNotFoundException {
        Intrinsics.checkNotNullParameter(context, "<this>");
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intrinsics.checkNotNullExpressionValue(pm, "applicationContext.packageManager");
        String packageName = context.getApplicationContext().getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "applicationContext.packageName");

        PackageInfo packageInfo;
        // The PackageInfoFlags overload exists only from API 33; older releases take the int-flags
        // form. Both ask for the same permission data, and either can throw NameNotFoundException.
        if (Build.VERSION.SDK_INT >= 33) {
            packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)
            );
            Intrinsics.checkNotNullExpressionValue(packageInfo, "{\n        getPackageInfo\u2026MISSIONS.toLong()))\n    }");
        } else {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            Intrinsics.checkNotNullExpressionValue(packageInfo, "{\n        @Suppress(\"DEP\u2026er.GET_PERMISSIONS)\n    }");
        }
        String[] requestedPermissions = packageInfo.requestedPermissions;
        // requestedPermissions is null when the manifest requests no permissions, so that case
        // returns false rather than failing inside contains.
        if (requestedPermissions != null) {
            return ArraysKt.contains(requestedPermissions, "com.android.vending.BILLING");
        }
        return false;
    }

    /**
     * @return whether this app is flagged as debuggable.
     */
    public static final boolean isDebuggable(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // True whenever FLAG_DEBUGGABLE is set, whatever other bits the flags hold.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
