package ui.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import i0.e0_2;
import i0.u_2;
import i0.z0_2;

/** Dispatches window insets to each child of a ViewPager and reports back the smallest inset any child left on each side. */
public final class PagerInsetsListener implements u_2 {
    public final ViewPager pager;
    public final Rect padding;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        padding = new Rect();
    }

    @Override
    public final z0_2 onApplyWindowInsets(View view, z0_2 windowInsets) {
        // The result of this call, not the incoming windowInsets, is what the pages receive and
        // what the method adjusts and returns.
        z0_2 insets = e0_2.m(view, windowInsets);
        // When this check holds, the pages are not visited and padding keeps its values from the
        // previous call.
        if (insets.a.m()) {
            return insets; // nothing more to do
        }

        // Each side starts at the incoming value so the minimum can only shrink. With no pages the
        // insets return unchanged. Example: left 24, pages returning 24 and 0 gives left 0.
        padding.left = insets.b();
        padding.top = insets.d();
        padding.right = insets.c();
        padding.bottom = insets.a();

        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Keep the smallest inset per side that any page returned
            z0_2 newInsets = e0_2.b(pager.getChildAt(i), insets);
            padding.left = Math.min(newInsets.b(), padding.left);
            padding.top = Math.min(newInsets.d(), padding.top);
            padding.right = Math.min(newInsets.c(), padding.right);
            padding.bottom = Math.min(newInsets.a(), padding.bottom);
        }

        return insets.f(padding.left, padding.top, padding.right, padding.bottom);
    }
}
