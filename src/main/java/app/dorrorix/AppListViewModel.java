package app.dorrorix;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.activity.e_2;
import androidx.lifecycle.u_2;

import e6.l_2;

import java.util.HashMap;
import java.util.List;

import l5.f_2;

import s5.i_2;

import util.Extensions;

import z5.b0_2;
import z5.k0_2;
import z5.q1_2;

public final class AppListViewModel extends androidx.lifecycle.a_2 {

    public final u_2<AppLists> mutableLists = new u_2<>();

    /**
     * This is the same object as mutableLists, exposed under a second field.
     */
    public final u_2 lists = mutableLists;

    public AppListViewModel(Application application) {
        super(application);

        // Reuse the coroutine scope stored on this view model, or create and store a new one
        HashMap tags = this.a;
        Object stored;
        // Without a tag map no stored scope can be read, so a new one is made below.
        if (tags == null) {
            stored = null;
        } else {
            synchronized (tags) {
                // This key must match the one passed to c below. Otherwise the stored scope is
                // never found and a new one is made on every construction.
                stored = this.a.get("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY");
            }
        }
        b0_2 scope = (b0_2) stored;
        if (scope == null) {
            q1_2 job = Extensions.newJob();
            f6.c dispatcher = k0_2.a;
            f_2 context = f_2.b_2.a_2.c(job, l_2.a.k());
            scope = (b0_2) c(new androidx.lifecycle.c(context), "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY");
        }

        // Starts RefreshAppsJob once, when the view model is built. Nothing in this class starts
        // it again.
        w3.a_2.h(scope, null, new RefreshAppsJob(this, null), 3);

    }

    public static final class AppLists {
        public final List<AppInfo> music;
        public final List<AppInfo> other;

        public AppLists(List<AppInfo> music, List<AppInfo> other) {
            i_2.e(music, "music");
            i_2.e(other, "other");
            this.music = music;
            this.other = other;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AppLists) {
                    AppLists lists = (AppLists)o;
                    if (i_2.a(this.music, lists.music) && i_2.a(this.other, lists.other)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Both lists are dereferenced, so neither may be null. Example: hashes 2 and 5 give 2*31+5
         * = 67.
         */
        public int hashCode() {
            return this.music.hashCode() * 31 + this.other.hashCode();
        }

        public String toString() {
            StringBuilder builder = e_2.l("AppLists(music=");
            builder.append(this.music);
            builder.append(", other=");
            builder.append(this.other);
            builder.append(')');
            return builder.toString();
        }
    }

    public static final class AppInfo {
        public final String appName;
        public final String packageName;
        public final Drawable icon;

        public AppInfo(String appName, String packageName, Drawable icon) {
            // Only appName is checked here, but hashCode dereferences packageName and icon too, so
            // both must be non-null before an AppInfo is hashed.
            i_2.e(appName, "appName");
            this.appName = appName;
            this.packageName = packageName;
            this.icon = icon;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AppInfo) {
                    AppInfo info = (AppInfo)o;
                    if (i_2.a(this.appName, info.appName) && i_2.a(this.packageName, info.packageName) && i_2.a(this.icon, info.icon)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            int nameHash = this.appName.hashCode();
            int packageHash = this.packageName.hashCode();
            // Example: hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
            return (nameHash * 31 + packageHash) * 31 + this.icon.hashCode();
        }

        public String toString() {
            StringBuilder builder = e_2.l("AppInfo(appName=");
            builder.append(this.appName);
            builder.append(", packageName=");
            builder.append(this.packageName);
            builder.append(", icon=");
            builder.append(this.icon);
            builder.append(')');
            return builder.toString();
        }
    }
}
