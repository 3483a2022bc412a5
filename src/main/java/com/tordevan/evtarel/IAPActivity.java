/*
 * Shows the in-app purchase screen with one card per Pack value and starts billing collection. It
 * works out which packs are owned, either here or in the other edition of the app through its
 * content provider. Purchases found only on the other side are imported into the local billing
 * repository and a toast is shown. If every pack ends up owned, the activity finishes before
 * anything is wired up. Otherwise unowned cards get a click listener, and the card states, status,
 * messages and product list are driven by LiveData from PurchaseViewModel.
 */
package com.tordevan.evtarel;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelLazy;

import billing.BillingCollector;
import billing.BillingRepository;
import billing.Product;

import com.tordevan.evtarel.settings.PurchaseItemCardView;
import com.tordevan.audioglowfs.R;

import app.settings2.PurchaseClickListener;
import app.settings2.SettingsActionHandler;
import app.settings2.ToastRunnable;

import databinding.IapBinding;

import iap.Pack;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.dorrorix.PurchaseViewModel;

import shared.SharedUtils;

import status.StatusObserver;

import views.ViewObserver;

public final class IAPActivity extends AppCompatActivity {
    public static final int $stable = 0;

    public IapBinding binding;

    /**
     * The view model is created on the first getValue call; the three providers supply this
     * activity's store, default factory and creation extras, so the model lives in this activity's
     * ViewModelStore.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PurchaseViewModel.class), new ViewModelStoreProvider(this), new DefaultFactoryProvider(this), new CreationExtrasProvider(this));

    public final PurchaseViewModel getViewModel() {
        return (PurchaseViewModel) this.viewModel.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.strings_upsell_title);
        View rootView = getLayoutInflater().inflate(R.layout.iap_activity, null, false);

        // Bind the required views; the first one that is missing is reported
        PurchaseItemCardView packACard = null;
        PurchaseItemCardView packBCard = null;
        FrameLayout progressView = null;
        // A value of 0 means every view was found. The three typed variables are assigned inside
        // the conditions, so each is non-null only once the chain has passed it.
        int missingId;
        if (SharedUtils.findChildViewById(rootView, R.id.freeTrialButton) == null) {
            missingId = R.id.freeTrialButton;
        } else if ((packACard = (PurchaseItemCardView) SharedUtils.findChildViewById(rootView, R.id.pack_a_card)) == null) {
            missingId = R.id.pack_a_card;
        } else if ((packBCard = (PurchaseItemCardView) SharedUtils.findChildViewById(rootView, R.id.pack_b_card)) == null) {
            missingId = R.id.pack_b_card;
        } else if ((progressView = (FrameLayout) SharedUtils.findChildViewById(rootView, R.id.progressView)) == null) {
            missingId = R.id.progressView;
        } else if (SharedUtils.findChildViewById(rootView, R.id.secondary_message) == null) {
            missingId = R.id.secondary_message;
        } else if (SharedUtils.findChildViewById(rootView, R.id.standardView) == null) {
            missingId = R.id.standardView;
        } else if (SharedUtils.findChildViewById(rootView, R.id.top_message) == null) {
            missingId = R.id.top_message;
        } else {
            missingId = 0;
        }
        if (missingId != 0) {
            String resourceName = rootView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout root = (FrameLayout) rootView;
        this.binding = new IapBinding(root, packACard, packBCard, progressView);
        setContentView(root);

        Pack[] cardPacks = Pack.values();
        int cardsCapacity = MapsKt.mapCapacity(cardPacks.length);
        // mapCapacity sizes the map for the number of packs, and the result is raised to at least
        // 16.
        LinkedHashMap<Pack, PurchaseItemCardView> cardsByPack = new LinkedHashMap<>(cardsCapacity < 16 ? 16 : cardsCapacity);
        for (Pack pack : cardPacks) {
            PurchaseItemCardView card;
            // Pack ordinal 0 goes to the pack A card and ordinal 1 to the pack B card; any further
            // Pack value throws, so each new pack needs a case here.
            switch (pack.ordinal()) {
                case 0:
                    card = binding.packACard;
                    break;
                case 1:
                    card = binding.packBCard;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            cardsByPack.put(pack, card);
        }
        // Holds a copy of cardsByPack in the same insertion order; the card loop and
        // SettingsActionHandler use this map.
        final Map<Pack, PurchaseItemCardView> map = new LinkedHashMap<>(MapsKt.mapCapacity(cardsByPack.size()));
        for (Map.Entry<Pack, PurchaseItemCardView> entry : cardsByPack.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }

        BillingRepository billingRepository = getViewModel().billingRepository;
        // BillingCollector is launched in the repository's own coroutine scope, not in one tied to
        // this activity.
        BuildersKt.launch(billingRepository.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BillingCollector(billingRepository));

        Pack[] queriedPacks = Pack.values();
        int queriedCapacity = MapsKt.mapCapacity(queriedPacks.length);
        // Records ownership as known locally before any import; it is compared later with the
        // combined result to find packs that are newly owned.
        Map<Pack, Boolean> queriedOwnership = new LinkedHashMap<>(queriedCapacity < 16 ? 16 : queriedCapacity);
        for (Pack pack : queriedPacks) {
            queriedOwnership.put(pack, getViewModel().hasPurchased(pack));
        }
        boolean allOwned = true;
        for (Boolean owned : queriedOwnership.values()) {
            if (!owned) {
                allOwned = false;
                break;
            }
        }
        if (!allOwned) {
            // Look up purchases made in the other edition of the app, whose SKUs differ in the package part
            String[] columns = PurchasesProvider.columns;
            ContentResolver contentResolver = getContentResolver();
            PackageManager packageManager = getPackageManager();
            ProviderInfo providerInfo = packageManager.resolveContentProvider("com.tordevan.evtarel.provider", 0);
            Cursor cursor = null;
            // The other app's provider is queried only if it resolves and is signed with the same
            // certificate as this app; otherwise cursor stays null and no packs are found there.
            if (providerInfo != null && packageManager.checkSignatures(getPackageName(), providerInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                cursor = contentResolver.query(Uri.parse("content://com.tordevan.evtarel.provider/purchases"), null, null, null, null);
            }
            Map<Pack, Boolean> querySkus = new LinkedHashMap<>();
            if (cursor != null) {
                try {
                    String[] columnNames = PurchasesProvider.columns;
                    // Column positions come from this app's own column array, so the rows returned
                    // by the other provider are read in that same column order.
                    int skuColumn = ArraysKt.indexOf(columnNames, "sku");
                    int isPurchasedColumn = ArraysKt.indexOf(columnNames, "isPurchased");
                    while (cursor.moveToNext()) {
                        String sku = cursor.getString(skuColumn);
                        // The edition part of the SKU is swapped so it can be compared with local
                        // Pack SKUs: a SKU containing .evtarel. is rewritten to .audioglowfs., and
                        // any other SKU has .audioglowfs. rewritten to .evtarel.
                        String altSku = StringsKt.indexOf(sku, ".evtarel.", 0, false) >= 0 ? StringsKt.replace(sku, ".evtarel.", ".audioglowfs.", false) : StringsKt.replace(sku, ".audioglowfs.", ".evtarel.", false);
                        // A null value, or any value other than the int 1, counts as not
                        // purchased.
                        boolean isPurchased = !cursor.isNull(isPurchasedColumn) && cursor.getInt(isPurchasedColumn) == 1;
                        Pack matchingPack = null;
                        for (Pack pack : Pack.values()) {
                            if (altSku.equals(pack.sku)) {
                                matchingPack = pack;
                                break;
                            }
                        }
                        // SKUs with no matching local Pack are ignored; if a pack appears in more
                        // than one row, the last row wins.
                        if (matchingPack != null) {
                            querySkus.put(matchingPack, isPurchased);
                        }
                    }
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(cursor, t);
                    }
                }
                CloseableKt.closeFinally(cursor, null);
            }
            Pack[] ownedPacks = Pack.values();
            int ownedCapacity = MapsKt.mapCapacity(ownedPacks.length);
            Map<Pack, Boolean> effectivelyOwned = new LinkedHashMap<>(ownedCapacity < 16 ? 16 : ownedCapacity);
            for (Pack pack : ownedPacks) {
                boolean owned;
                // A pack counts as owned if it is purchased here, or else if the other app
                // reported it as purchased; a pack missing from that result counts as not owned.
                if (!getViewModel().hasPurchased(pack)) {
                    Boolean queried = querySkus.get(pack);
                    owned = queried != null && queried;
                } else {
                    owned = true;
                }
                effectivelyOwned.put(pack, owned);
            }
            boolean anyNewlyOwned = false;
            for (Pack pack : Pack.values()) {
                // For example, if pack B is unowned here but reported as purchased by the other
                // app, it is false in queriedOwnership and true in effectivelyOwned, so its SKU is
                // imported.
                if (!(Boolean) MapsKt.getValue(queriedOwnership, pack) && (Boolean) MapsKt.getValue(effectivelyOwned, pack)) {
                    getViewModel().billingRepository.importPurchase(pack.sku);
                    anyNewlyOwned = true;
                }
            }
            if (anyNewlyOwned) {
                // The toast is posted to the UI thread once, however many packs were imported.
                runOnUiThread(new ToastRunnable(this, R.string.multiple_purchases_imported, true));
            }
            boolean allEffectivelyOwned = true;
            for (Boolean owned : effectivelyOwned.values()) {
                if (!owned) {
                    allEffectivelyOwned = false;
                    break;
                }
            }
            // If the imports leave nothing to buy, the screen closes before any card is wired up.
            if (allEffectivelyOwned) {
                finish();
                return;
            }
        } else {
            // Every pack is owned here already: nothing is left to sell either.
            finish();
            return;
        }
        final PurchaseClickListener purchaseClickListener = new PurchaseClickListener(this);
        for (Map.Entry<Pack, PurchaseItemCardView> entry : map.entrySet()) {
            Product product = entry.getKey();
            PurchaseItemCardView card = entry.getValue();
            // Owned packs are hidden with visibility 8 (View.GONE); the others get the shared
            // click listener.
            if (getViewModel().hasPurchased(product)) {
                card.setVisibility(8);
            } else {
                card.setOnClickListener(purchaseClickListener);
            }
            // Every card starts non-clickable. Each card is then observed, through ViewObserver,
            // against its product's purchase-state LiveData, and the observation is tied to this
            // activity's lifecycle.
            card.setClickable(false);
            BillingRepository repository = getViewModel().billingRepository;
            repository.purchaseStates.liveDataFor(product).observe(this, new ViewObserver(1, card));
        }
        getViewModel().status.observe(this, new StatusObserver(this));
        // Blank messages are dropped; the others show as a long toast.
        getViewModel().message.observe(this, message -> {
            if (!StringsKt.isBlank(message)) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
        // SettingsActionHandler receives each product list update together with the pack-to-card
        // map.
        getViewModel().products.observe(this, new SettingsActionHandler(this, map));
    }
}
