/*
 * Builds a product preference that exists only when the billing permission is present. It reads
 * image, duration and text-style attributes, then binds them into a MultiKenBurnsView. It keeps
 * the bound price TextView until the preference is detached. It can restyle the title, summary and
 * price text as grey with a contrasting shadow.
 */
package com.tordevan.simpleplaybilling.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.tordevan.coveprefs.R;
import com.tordevan.simpleplaybilling.ui.kenburns.MultiKenBurnsView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import billing.PackageUtilsKt;

import styleable.BillingStyleable;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SingleSkuPreference extends Preference {

    public static final class TextStyleTag {
        public static final TextStyleTag INSTANCE = new TextStyleTag();
    }

    public static void styleText(TextView textView, boolean transparent) {
        // The shared tag marks a view as styled, so a view bound again is not recomputed from the
        // colour set on the earlier call.
        if (Intrinsics.areEqual(textView.getTag(), TextStyleTag.INSTANCE)) return; //already styled
        textView.setTag(TextStyleTag.INSTANCE);
        // The grey level comes from the current colour's alpha. Opaque text (alpha 255) becomes
        // white with a black shadow; with transparent it becomes 0, black with a white shadow.
        int grey = Color.alpha(textView.getCurrentTextColor());
        if (transparent) {
            grey = 255 - grey;
        }
        textView.setTextColor(Color.rgb(grey, grey, grey));
        textView.setShadowLayer(2f, 0, 0, transparent ? Color.WHITE : Color.BLACK);
    }

    public final boolean billingAvailable;

    /**
     * Holds drawable resource ids read from the images array attribute, and stays empty when none
     * is given.
     */
    @NotNull
    public List<Integer> imageResIds;
    public final long imageDuration;
    /**
     * 0 skips text styling and 1 selects the transparent variant. Any other value, including the
     * -1 default, styles text as non-transparent.
     */
    public final int textStyle;

    @Nullable
    public TextView priceView;


    public SingleSkuPreference(@NotNull Context context, @Nullable AttributeSet attrs) throws PackageManager.NameNotFoundException {
        this(context, attrs, R.attr.preferenceStyle, 0);
    }

    public SingleSkuPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) throws PackageManager.NameNotFoundException {
        super(context, attrs, defStyleAttr, defStyleRes);
        billingAvailable = PackageUtilsKt.hasBillingPermission(context);
        imageResIds = CollectionsKt.emptyList();

        // Starts hidden and disabled. With setShouldDisableView(false), a later disabled state
        // does not draw the views greyed out.
        setVisible(false);
        setShouldDisableView(false);
        setEnabled(false);

        if (billingAvailable) {
            // In BillingKenBurnsPreference, index 0 is the duration, index 1 is the images array
            // and index 2 is the text style.
            TypedArray imageAttrs = context.obtainStyledAttributes(attrs, BillingStyleable.BillingKenBurnsPreference);
            int imagesId = imageAttrs.getResourceId(1, 0);
            textStyle = imageAttrs.getInt(2, -1);
            imageDuration = imageAttrs.getInt(0, 5000);
            imageAttrs.recycle();

            TypedArray prefAttrs = context.obtainStyledAttributes(attrs, BillingStyleable.SingleSkuPreference);

            prefAttrs.getBoolean(0, true);
            prefAttrs.recycle();

            if (imagesId != 0) {
                TypedArray imageIds = context.getResources().obtainTypedArray(imagesId);
                List<Integer> resIds = new ArrayList<>(imageIds.length());
                for (int i = 0, n = imageIds.length(); i < n; i++) {
                    // An array entry that is not a resource reference comes back as 0.
                    resIds.add(imageIds.getResourceId(i, 0));
                }
                imageResIds = resIds;
                imageIds.recycle();
            }

            // Custom layouts are set only in the billing branch; without billing the default
            // Preference layout is kept.
            setLayoutResource(com.tordevan.audioglowfs.R.layout.billing_ken_burns_preference);
            setWidgetLayoutResource(com.tordevan.audioglowfs.R.layout.billing_preference_price_widget);

        } else {
            textStyle = -1;
            imageDuration = 5000;
        }
    }

    @Override
    public final void onBindViewHolder(@NotNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Without billing none of the custom views exist in the layout, so binding stops after the
        // superclass.
        if (!billingAvailable) return;

        View multiKenBurnsView = holder.findViewById(com.tordevan.audioglowfs.R.id.billingMultiKenBurnsView);
        MultiKenBurnsView kenBurnsView = multiKenBurnsView instanceof MultiKenBurnsView ? (MultiKenBurnsView) multiKenBurnsView : null;
        if (kenBurnsView != null) {
            kenBurnsView.setImageResIds(imageResIds);
            kenBurnsView.setImageDuration(imageDuration);
        }

        // The progress indicator is shown and the price text is hidden on every bind, so each
        // fresh bind starts in the loading look.
        View priceProgress = holder.findViewById(com.tordevan.audioglowfs.R.id.billing_priceProgress);
        if (priceProgress != null) {
            priceProgress.setVisibility(View.VISIBLE);
        }

        View priceViewHolder = holder.findViewById(com.tordevan.audioglowfs.R.id.billing_priceView);
        TextView priceViewView = priceViewHolder instanceof TextView ? (TextView) priceViewHolder : null;
        if (priceViewView != null) {
            priceViewView.setVisibility(View.GONE);
        }

        // The price view is stored even when it is null, which replaces any view from an earlier
        // bind.
        this.priceView = priceViewView;

        View ripple = holder.findViewById(com.tordevan.audioglowfs.R.id.billing_preferenceRipple);
        if (ripple != null) {
            ripple.setVisibility(View.GONE);
        }

        if (textStyle == 0) return;

        boolean transparent = textStyle == 1;

        View titleViewHolder = holder.findViewById(android.R.id.title);
        TextView titleTextView = titleViewHolder instanceof TextView ? (TextView) titleViewHolder : null;
        if (titleTextView != null) {
            styleText(titleTextView, transparent);
        }

        View summaryViewHolder = holder.findViewById(android.R.id.summary);
        TextView summaryTextView = summaryViewHolder instanceof TextView ? (TextView) summaryViewHolder : null;
        if (summaryTextView != null) {
            styleText(summaryTextView, transparent);
        }

        final TextView priceView = this.priceView;
        if (priceView != null) {
            styleText(priceView, transparent);
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        // Dropping the view reference keeps the detached preference from holding its old view.
        priceView = null;
    }
}
