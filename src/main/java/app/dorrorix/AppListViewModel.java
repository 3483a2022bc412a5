/*
 * A view model that, as soon as it is built, launches a RefreshAppsJob coroutine in its own view
 * model scope and exposes an AppLists value through LiveData. AppLists holds two lists of AppInfo,
 * named music and other. AppInfo holds a name, a package name and an icon. Both are value types
 * whose equality, hash and text are built from all of their fields.
 */
package app.dorrorix;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class AppListViewModel extends AndroidViewModel {

    /**
     * Holds no value until something sets one, so observers get nothing until then.
     */
    public final MutableLiveData<AppLists> mutableLists = new MutableLiveData<>();

    /**
     * This is the very same object as mutableLists, so an observer of lists sees every value set
     * on mutableLists.
     */
    public final MutableLiveData<AppLists> lists = mutableLists;

    public AppListViewModel(Application application) {
        super(application);

        // The coroutine scope stored on this view model, cancelled when it is cleared
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);

        // The job receives this view model so it can reach it. The empty context and default start
        // let it be scheduled at once in the scope above.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshAppsJob(this));

    }

    public static final class AppLists {
        public final List<AppInfo> music;
        public final List<AppInfo> other;

        public AppLists(List<AppInfo> music, List<AppInfo> other) {
            // Both lists are required, and a null one throws here.
            Intrinsics.checkNotNullParameter(music, "music");
            Intrinsics.checkNotNullParameter(other, "other");
            this.music = music;
            this.other = other;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AppLists) {
                    AppLists lists = (AppLists)o;
                    // Lists compare element by element, so two AppLists with equal contents are
                    // equal even when they are different objects.
                    if (Intrinsics.areEqual(this.music, lists.music) && Intrinsics.areEqual(this.other, lists.other)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            // Follows the same fields as equals, so equal AppLists give equal hashes: music hash
            // times 31, plus the other hash.
            return this.music.hashCode() * 31 + this.other.hashCode();
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("AppLists(music=");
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
            // Only appName is checked here; packageName and icon are stored without a check.
            Intrinsics.checkNotNullParameter(appName, "appName");
            this.appName = appName;
            this.packageName = packageName;
            this.icon = icon;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AppInfo) {
                    AppInfo info = (AppInfo)o;
                    if (Intrinsics.areEqual(this.appName, info.appName) && Intrinsics.areEqual(this.packageName, info.packageName) && Intrinsics.areEqual(this.icon, info.icon)) {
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
            // Folds the three hashes together with factor 31. For example, hashes 1, 2 and 3 give
            // (1*31+2)*31+3 = 1026.
            return (nameHash * 31 + packageHash) * 31 + this.icon.hashCode();
        }

        public String toString() {
            // Produces text such as "AppInfo(appName=…, packageName=…, icon=…)", using each
            // field's own string form.
            StringBuilder builder = new StringBuilder("AppInfo(appName=");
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
