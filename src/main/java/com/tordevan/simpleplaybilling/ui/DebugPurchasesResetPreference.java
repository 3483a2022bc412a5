/*
 * Adds two preferences to a billing settings screen: a red "Reset purchases" entry and a product
 * entry with an image slideshow. The reset preference is shown only when the app holds the billing
 * permission and is debuggable. It receives its BillingRepository through visit(). A click
 * launches ResetAllPurchasesCoroutine in that repository's coroutine scope, and the coroutine
 * reports back through a callback that shows a toast saying whether anything was reset.
 */
package com.tordevan.simpleplaybilling.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import evtarel.visit.Visitor;

import billing.BillingRepository;
import billing.PackageUtilsKt;
import billing.ResetAllPurchasesCoroutine;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DebugPurchasesResetPreference extends Preference implements Visitor {

    @Override
    public final void onBindViewHolder(@NotNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Only a real TextView is recoloured; if the layout has no title view, or it is some other
        // view type, the bind is left as the superclass made it.
        View titleView = holder.findViewById(android.R.id.title);
        TextView titleTextView = titleView instanceof TextView ? (TextView) titleView : null;
        if (titleTextView != null) {
            titleTextView.setTextColor(Color.RED);
        }
    }

    /**
     * Stays null until visit() runs, and clicks do nothing until then.
     */
    @Nullable
    public BillingRepository repository;

    public DebugPurchasesResetPreference(@NotNull Context context) throws PackageManager.NameNotFoundException {
        // Mask 14 is bits 2, 4 and 8, so attrs becomes null, defStyleAttr becomes preferenceStyle
        // and defStyleRes becomes 0.
        this(context, null, 0, 0, 14, null);
    }

    public DebugPurchasesResetPreference(@NotNull Context context, @Nullable AttributeSet attrs) throws PackageManager.NameNotFoundException {
        // Mask 12 is bits 4 and 8: the given attrs are kept, and both style arguments take their
        // defaults.
        this(context, attrs, 0, 0, 12, null);
    }

    public DebugPurchasesResetPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) throws PackageManager.NameNotFoundException {
        // Mask 8 is bit 8 alone, so only defStyleRes falls back to 0.
        this(context, attrs, defStyleAttr, 0, 8, null);
    }

    public DebugPurchasesResetPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) throws PackageManager.NameNotFoundException {
        super(context, attrs, defStyleAttr, defStyleRes);

        // An XML-declared invisible preference stays hidden. A visible one also needs the billing
        // permission and a debuggable application context.
        setVisible(isVisible() && PackageUtilsKt.hasBillingPermission(context) &&
                PackageUtilsKt.isDebuggable(context.getApplicationContext()));

        // A title from XML attributes wins; the default text is used only when none was given.
        if (getTitle() == null) {
            setTitle("Reset purchases");
        }
    }

    // Each set bit of mask makes the matching argument fall back to its default value.
    public DebugPurchasesResetPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) throws PackageManager.NameNotFoundException {
        // For example, mask 4 keeps attrs and defStyleRes but replaces defStyleAttr with
        // preferenceStyle.
        this(context, (mask & 2) != 0 ? null : attrs,
                (mask & 4) != 0 ? com.tordevan.coveprefs.R.attr.preferenceStyle : defStyleAttr,
                (mask & 8) != 0 ? 0 : defStyleRes);
    }

    @Override
    public final void visit(@NotNull BillingRepository repository) { this.repository = repository; }

    @Override
    public final void onClick() {
        super.onClick();
        if (repository != null) {
            // The public field is read once, so the debuggable check and the launch both use the
            // same repository instance.
            BillingRepository cachedRepository = repository;
            class ResetResultCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
                ResetResultCallback() {
                    super(1);
                }

                @Override
                public Unit invoke(Boolean anyReset) {
                    // The Boolean is unboxed here, so anyReset picks between the two messages.
                    Toast.makeText(getContext(),
                            anyReset ? "Purchases reset" : "No purchases to reset",
                            Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                }
            }
            ResetResultCallback callback = new ResetResultCallback();
            // Debuggability is checked again on the repository's own context, even though
            // visibility was already limited; a non-debuggable build only logs a warning.
            if (PackageUtilsKt.isDebuggable(cachedRepository.context)) {
                BuildersKt.launch(cachedRepository.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new ResetAllPurchasesCoroutine(cachedRepository, callback));
            } else {
                Log.w("BillingRepository", "Attempted to call resetAllPurchasesInDebugMode() when not in debug mode.");
            }
        }
    }
}
