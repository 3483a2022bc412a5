/*
 * Holds two callbacks whose owner and data types depend on use. As a click listener on the rate
 * preference, owner is SharedPreferences and data is the preference fragment. As an observer of
 * product details for IAPActivity, owner is the activity and data maps each Product to its card
 * view. The click path removes the preference, records that the user has rated, then opens the
 * preference's intent. The observer path fills each card with its details, price and visibility,
 * or posts a failure toast when no details arrived.
 */
package app.settings2;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import databinding.IapBinding;
import billing.Product;
import com.android.billingclient.api.ProductDetails;
import com.tordevan.evtarel.IAPActivity;
import com.tordevan.evtarel.settings.PurchaseItemCardView;
import com.tordevan.audioglowfs.R;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class SettingsActionHandler implements Preference.OnPreferenceClickListener, Observer {
    public final Object data;
    public final Object owner;

    public SettingsActionHandler(final Object owner, final Object data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final SharedPreferences sharedPreferences = (SharedPreferences)this.owner;
        final PreferenceFragmentCompat mainPrefsFragment = (PreferenceFragmentCompat)this.data;
        Intrinsics.checkNotNullParameter(mainPrefsFragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "preference");
        // Removing the preference from its parent hides the prompt at once; a preference with no
        // parent stays where it is.
        final PreferenceGroup parent = preference.getParent();
        if (parent != null) {
            parent.removePreference(preference);
        }
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "sharedPreferences");
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        Intrinsics.checkNotNullExpressionValue(edit, "editor");
        edit.putBoolean(mainPrefsFragment.getString(R.string.key_rated), true);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so the rated flag is visible before the activity starts.
        edit.apply();
        final Intent intent = preference.getIntent();
        if (intent != null) {
            mainPrefsFragment.startActivity(intent);
        }
        // Returning true stops Preference from launching the same intent a second time, since it
        // was already started just above.
        return true;
    }

    @Override
    public final void onChanged(final Object o) {
        final IAPActivity iapActivity = (IAPActivity)this.owner;
        final Map map = (Map)this.data;
        final Map map2 = (Map)o;
        Intrinsics.checkNotNullParameter(iapActivity, "this$0");
        Intrinsics.checkNotNullParameter(map, "$cardViewsByInAppSku");
        Intrinsics.checkNotNullExpressionValue(map2, "productDetailsByInAppSku");
        // An empty details map is treated as a failed query and goes to the toast branch.
        if (!map2.isEmpty()) {
            final IapBinding binding = iapActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // 4 is View.INVISIBLE: the loading view stops being drawn but keeps its space in the
            // layout.
            binding.loadingView.setVisibility(4);
            for (final Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
                final Product product = (Product)entry.getKey();
                final ProductDetails details = (ProductDetails)entry.getValue();
                // MapsKt.getValue throws NoSuchElementException for a product with no card, so
                // every product in the details map needs an entry in the card map.
                final PurchaseItemCardView purchaseItemCardView = (PurchaseItemCardView)MapsKt.getValue(map, product);
                // PurchaseClickListener reads this tag to start the purchase for the card.
                purchaseItemCardView.setTag((Object)details);
                final String string = iapActivity.getString(R.string.strings_purchase_button_with_price);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.strin\u2026rchase_button_with_price)");
                final Object[] args = new Object[1];
                Intrinsics.checkNotNullParameter(details, "<this>");
                final ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                String price;
                // Only one-time purchase offers carry a price. Details without such an offer get
                // an empty string, so the button shows the template with a blank price.
                if (offerDetails != null) {
                    price = offerDetails.getFormattedPrice();
                }
                else {
                    price = null;
                }
                if (price == null) {
                    price = "";
                }
                args[0] = price;
                final String format = String.format(string, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                purchaseItemCardView.setPriceText(format);
                final boolean hasPurchased = iapActivity.getViewModel().hasPurchased(product);
                // A purchased product's card is hidden (8 is GONE) and made unclickable. Any other
                // product's card is shown (0 is VISIBLE) and clickable.
                purchaseItemCardView.setVisibility(hasPurchased ? 8 : 0);
                purchaseItemCardView.setClickable(hasPurchased ^ true);
            }
        }
        else {
            // Posting through runOnUiThread keeps the toast on the main thread, and false selects
            // the short duration.
            iapActivity.runOnUiThread(new ToastRunnable(iapActivity, R.string.purchase_query_failed, false));
        }
    }
}
