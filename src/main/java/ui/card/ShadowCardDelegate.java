/*
 * Drives a card through a ShadowDrawable background that draws its own shadow. The drawable holds
 * the corner radius, the current shadow size (elevation) and the maximum shadow size. Setters
 * change it and then call updatePadding, which copies the drawable's padding to the host and
 * raises the view's minimum size from getMinWidth and getMinHeight. initialize must run first,
 * because getBackground casts the host's field a.
 */
package ui.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.cardview.widget.CardView;
import androidx.cardview.widget.CardView$a;

public class ShadowCardDelegate implements CardViewDelegate {

    /**
     * Casts the host to CardView$a and returns its background field as a ShadowDrawable.
     */
    public static ShadowDrawable getBackground(CardHost delegate) {
        final ShadowDrawable background;
        background = (ShadowDrawable) ((CardView$a) delegate).a;
        return background;
    }

    @Override
    public final void initialize(CardView$a cardHost, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        ShadowDrawable background = new ShadowDrawable(
                context.getResources(),
                backgroundColor,
                radius,
                elevation,
                maxElevation);

        // The overlap flag is copied before the first padding pass, since it affects the shadow
        // geometry.
        background.preventCornerOverlap = cardHost.this$0.getPreventCornerOverlap();
        background.invalidateSelf();
        cardHost.a = background;
        CardView view = cardHost.this$0;

        view.setBackgroundDrawable(background);
        this.updatePadding(cardHost);
    }

    /**
     * Nothing happens here; padding is recomputed by each setter instead.
     */
    @Override
    public final void refreshPadding(CardView$a cardHost) {

    }

    @Override
    public final void setRadius(CardView$a delegate, float radius) {
        ShadowDrawable background = getBackground(delegate);
        // Negative radii are rejected before anything changes.
        if (radius < 0) {
            throw new IllegalArgumentException("Invalid radius " + radius + ". Must be >= 0");
        } else {
            // Rounds half up to a whole pixel, so 2.4 becomes 2 and 2.5 becomes 3. dirty tells the
            // drawable to rebuild.
            radius = (float) ((int) (radius + 0.5F));
            if (background.cornerRadius != radius) {
                background.cornerRadius = radius;
                background.dirty = true;
                background.invalidateSelf();
            }

            // Runs even when the radius is unchanged.
            this.updatePadding(delegate);
        }
    }

    @Override
    public final float getMinWidth(CardView$a delegate) {
        ShadowDrawable background = getBackground(delegate);
        // With maxShadowSize 4, insetShadow 2 and cornerRadius 6, this gives (4+2)·2 + max(4,
        // 2+8)·2 = 12 + 20 = 32.
        float shadowConstant = background.maxShadowSize;
        return (background.maxShadowSize + background.insetShadow) * 2.0F
                + Math.max(shadowConstant, shadowConstant / 2.0F + (background.cornerRadius + background.insetShadow)) * 2.0F;
    }

    @Override
    public final float getMinHeight(CardView$a cardView) {
        ShadowDrawable background = getBackground(cardView);
        float shadowConstant = background.maxShadowSize;
        // The vertical shadow uses a factor of 1.5. With the same numbers this gives (6+2)·2 +
        // max(4, 3+8)·2 = 16 + 22 = 38.
        return (background.maxShadowSize * 1.5F + background.insetShadow) * 2.0F
                + Math.max(shadowConstant, shadowConstant * 1.5F / 2.0F + (background.cornerRadius + background.insetShadow)) * 2.0F;
    }

    @Override
    public final ColorStateList getBackgroundColor(CardView$a delegate) {
        return getBackground(delegate).backgroundColor;
    }

    @Override
    public final void setBackgroundColor(CardView$a delegate, ColorStateList color) {
        ShadowDrawable background = getBackground(delegate);
        background.setColor(color);
        background.invalidateSelf();
    }

    @Override
    public final void setShadowSize(CardView$a delegate, float shadowSize) {
        ShadowDrawable background = getBackground(delegate);
        // Keeps the current elevation and replaces only the maximum.
        background.setShadowSize(background.shadowSize, shadowSize);
        this.updatePadding(delegate);
    }

    @Override
    public final void setElevation(CardView$a delegate, float elevation) {
        ShadowDrawable background = getBackground(delegate);
        // Keeps the maximum and replaces only the current elevation; host padding is not
        // recomputed here.
        background.setShadowSize(elevation, background.maxShadowSize);
    }

    @Override
    public final void onPreventCornerOverlapChanged(CardView$a cardHost) {
        ShadowDrawable background = getBackground(cardHost);
        background.preventCornerOverlap = cardHost.this$0.getPreventCornerOverlap();
        background.invalidateSelf();
        this.updatePadding(cardHost);
    }

    @Override
    public final float getElevation(CardView$a cardHost) {
        ShadowDrawable background = getBackground(cardHost);
        return background.shadowSize;
    }

    @Override
    public final float getShadowSize(CardView$a cardHost) {
        final ShadowDrawable background;
        background = getBackground(cardHost);
        return background.maxShadowSize;
    }

    @Override
    public final float getRadius(CardView$a cardHost) {
        final ShadowDrawable background;
        background = getBackground(cardHost);
        return background.cornerRadius;
    }

    public final void updatePadding(CardHost cardHost) {
        // The drawable fills this Rect with its padding on each side.
        Rect shadowPadding = new Rect();
        ShadowDrawable shadowDrawable = getBackground(cardHost);
        shadowDrawable.getPadding(shadowPadding);
        CardView$a host = (CardView$a) cardHost;
        int minWidth = (int) Math.ceil(this.getMinWidth(host));
        int minHeight = (int) Math.ceil(this.getMinHeight(host));
        CardView view = host.this$0;
        // Only values above the view's current g and h are passed on, so minimums never shrink
        // here.
        if (minWidth > view.g) {
            CardView.f(view, minWidth);
        }
        CardView view1 = host.this$0;
        if (minHeight > view1.h) {
            CardView.g(view1, minHeight);
        }
        // The drawable's padding becomes the host's content padding.
        host.a(
                shadowPadding.left,
                shadowPadding.top,
                shadowPadding.right,
                shadowPadding.bottom);
    }

    public ShadowCardDelegate() {
        new RectF();
    }
}
