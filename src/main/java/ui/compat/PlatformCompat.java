/*
 * Static one-line forwarders, each passing its arguments to a single platform method on the given
 * object and returning that method's result when there is one. No state is kept between calls.
 */
package ui.compat;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.PopupWindow;

import android.app.Application;

/**
 * Thin wrappers around platform API calls, kept in one place.
 */
public final class PlatformCompat {
    public static void registerLifecycleCallbacks(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }

    public static void transformToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }

    public static void setPopupEpicenter(PopupWindow window, Rect bounds) {
        window.setEpicenterBounds(bounds);
    }

    public static void setPopupTouchModal(PopupWindow window, boolean touchModal) {
        window.setTouchModal(touchModal);
    }

    public static Insets tappableInsets(WindowInsets insets) {
        return insets.getTappableElementInsets();
    }

    /**
     * Returns the new WindowInsets from the platform call, with left, top, right and bottom passed
     * through unchanged.
     */
    public static WindowInsets inset(WindowInsets insets, int left, int top, int right, int bottom) {
        return insets.inset(left, top, right, bottom);
    }
}
