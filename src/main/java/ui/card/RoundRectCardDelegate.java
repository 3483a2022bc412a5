/*
 * Drives a card through a RoundRectDrawable background and uses the view's own elevation for the
 * shadow. Every accessor casts the host's field a to RoundRectDrawable, so initialize must run
 * first. The drawable stores radius, shadow size (as padding) and the padding flags. Setters write
 * only when something differs, then recompute bounds and invalidate. setShadowSize also pushes
 * content padding to the host.
 */
package ui.card;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView;
import androidx.cardview.widget.CardView$a;

import compat.ViewSupport;

public final class RoundRectCardDelegate implements CardViewDelegate {

    @Override
    public final ColorStateList getBackgroundColor(CardView$a delegate) {
        return ((RoundRectDrawable) delegate.a).backgroundColor;
    }

    @Override
    public final float getRadius(CardView$a delegate) {
        return ((RoundRectDrawable) delegate.a).radius;
    }

    @Override
    public final float getShadowSize(CardView$a delegate) {
        // The shadow size is kept as the drawable's padding value.
        return ((RoundRectDrawable) delegate.a).padding;
    }

    @Override
    public final void setRadius(CardView$a delegate, float radius) {
        RoundRectDrawable drawable = (RoundRectDrawable) delegate.a;
        // An equal radius skips the bounds update and redraw.
        if (radius != drawable.radius) {
            drawable.radius = radius;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }
    }

    @Override
    public final float getElevation(CardView$a delegate) {
        // Elevation is read from the view, not from the drawable.
        return delegate.this$0.getElevation();
    }

    @Override
    public final void initialize(CardView$a cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        RoundRectDrawable background = new RoundRectDrawable(radius, backgroundColor);
        cardView.a = background;

        cardView.this$0.setBackgroundDrawable(background);
        CardView view = cardView.this$0;

        ViewSupport.prepareForElevation(view);
        view.setElevation(elevation);
        // maxElevation becomes the shadow size, which also sets the initial host padding.
        this.setShadowSize(cardView, maxElevation);
    }

    @Override
    public final void setShadowSize(CardView$a cardView, float shadowSize) {
        RoundRectDrawable drawable = (RoundRectDrawable) cardView.a;
        boolean roundCompat = cardView.this$0.getUseCompatPadding();
        boolean preventOverlap = cardView.this$0.getPreventCornerOverlap();
        // The view's current compat and overlap flags are compared too. A flag change alone
        // therefore refreshes the bounds, which onPreventCornerOverlapChanged relies on.
        if (shadowSize != drawable.padding || drawable.compatPadding != roundCompat || drawable.preventCornerOverlap != preventOverlap) {
            drawable.padding = shadowSize;
            drawable.compatPadding = roundCompat;
            drawable.preventCornerOverlap = preventOverlap;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }

        float verticalPadding;
        float horizontalPadding;

        // Without compat padding, the host gets zero padding on all sides.
        if (!cardView.this$0.getUseCompatPadding()) {
            cardView.a(0, 0, 0, 0);
        } else {
            verticalPadding = getShadowSize(cardView);
            horizontalPadding = getRadius(cardView);
            // Rounded up, so 3.2 becomes 4; left and right share one value, as do top and bottom.
            int hPadding = (int) Math.ceil(ShadowDrawable.calculateHorizontalPadding(verticalPadding, horizontalPadding, cardView.this$0.getPreventCornerOverlap()));
            int vPadding = (int) Math.ceil(ShadowDrawable.calculateVerticalPadding(verticalPadding, horizontalPadding, cardView.this$0.getPreventCornerOverlap()));
            cardView.a(hPadding, vPadding, hPadding, vPadding);
        }
    }

    @Override
    public final void refreshPadding(CardView$a cardView) {
        // Reapplies the current shadow size so the view's latest flags are picked up.
        float shadowSize = getShadowSize(cardView);
        setShadowSize(cardView, shadowSize);
    }

    @Override
    public final float getMinWidth(CardView$a cardView) {
        // Twice the radius; a radius of 8 gives 16. getMinHeight gives the same.
        return getRadius(cardView) * 2.0F;
    }

    @Override
    public final void setBackgroundColor(CardView$a cardView, ColorStateList color) {
        RoundRectDrawable rectDrawable = (RoundRectDrawable) cardView.a;
        rectDrawable.setColor(color);
        rectDrawable.invalidateSelf();
    }

    @Override
    public final float getMinHeight(CardView$a cardView) {
        return getRadius(cardView) * 2.0F;
    }

    @Override
    public final void initializeStatic() {
    }

    @Override
    public final void onPreventCornerOverlapChanged(CardView$a cardView) {
        // Reapplying the same size still updates, because the overlap flag now differs.
        this.setShadowSize(cardView, this.getShadowSize(cardView));
    }

    @Override
    public final void setElevation(CardView$a cardView, float elevation) {
        cardView.this$0.setElevation(elevation);
    }
}
