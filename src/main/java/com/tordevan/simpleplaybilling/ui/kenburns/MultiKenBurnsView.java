/*
 * Cycles a list of drawable images in a ViewAnimator, with one KenBurnsView for each image. All
 * the child views share one RandomTransitionGenerator, so setImageDuration changes the pan/zoom
 * length for all of them at once. When there are two or more images, each view's transition end
 * calls showNext, which fades to the next child.
 */
package com.tordevan.simpleplaybilling.ui.kenburns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.flaviofaria.kenburnsview.Transition;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MultiKenBurnsView extends ViewAnimator {

    public List<Integer> imageResIds = CollectionsKt.emptyList();

    public long imageDuration = 5000;

    public final RandomTransitionGenerator transitionGenerator;

    // Advances to the next image whenever a transition completes.
    public final KenBurnsView.TransitionListener transitionListener = new KenBurnsView.TransitionListener() {
        @Override
        public void onTransitionEnd(@NotNull Transition transition) {
            MultiKenBurnsView.this.showNext();
        }

        @Override
        public void onTransitionStart(@NotNull Transition transition) {}
    };

    public MultiKenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        transitionGenerator = new RandomTransitionGenerator();
        // The fade animations are defaults only; in and out animations supplied through XML
        // attributes are kept.
        if (getInAnimation() == null) {
            setInAnimation(context, android.R.anim.fade_in);
        }
        if (getOutAnimation() == null) {
            setOutAnimation(context, android.R.anim.fade_out);
        }
    }

    public final long getImageDuration() {
        return this.imageDuration;
    }

    @NotNull
    public final List<Integer> getImageResIds() {
        return this.imageResIds;
    }

    public final void setImageDuration(long value) {
        this.imageDuration = value;
        // The change goes to the shared generator, so children built earlier and later both use
        // the new duration.
        this.transitionGenerator.setTransitionDuration(value);
    }

    public final void setImageResIds(@NotNull List<Integer> value) {
        // Setting an equal list does nothing, so a rebind with the same ids keeps the current
        // children and does not restart the slideshow.
        if (Intrinsics.areEqual(this.imageResIds, value)) {
            return;
        }
        this.imageResIds = value;
        removeAllViews();
        ArrayList<KenBurnsView> kenBurnsViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(value, 10));

        for (int imageResId : value) {
            KenBurnsView view = new KenBurnsView(this.getContext(), (AttributeSet) null);
            view.setImageResource(imageResId);
            view.setTransitionGenerator(this.transitionGenerator);
            // A single image gets no listener, so it pans and zooms in place and is never
            // advanced.
            if (this.imageResIds.size() > 1) {
                view.setTransitionListener(this.transitionListener);
            }

            // The -1 values are MATCH_PARENT, so each image fills the animator.
            this.addView(view, new FrameLayout.LayoutParams(-1, -1));
            kenBurnsViews.add(view);
        }

    }
}
