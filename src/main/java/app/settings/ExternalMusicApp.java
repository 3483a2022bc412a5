/*
 * Value type pairing a music app's display name with its package name; two instances are equal
 * exactly when both strings are equal.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class ExternalMusicApp {
    public final String name;
    public final String packageName;

    public ExternalMusicApp(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ExternalMusicApp)) return false;
        ExternalMusicApp otherApp = (ExternalMusicApp) other;

        if (!Intrinsics.areEqual(name, otherApp.name)) return false;
        if (!Intrinsics.areEqual(packageName, otherApp.packageName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes as 31 * name.hashCode() + packageName.hashCode(), using
        // the same fields as equals so equal apps hash alike.
        int result = name.hashCode();
        result = 31 * result + packageName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("ExternalMusicApp(name=").append(this.name).append(", packageName=").append(this.packageName).append(')').toString();
    }
}
