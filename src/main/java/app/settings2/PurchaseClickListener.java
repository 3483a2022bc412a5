package app.settings2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.tordevan.evtarel.IAPActivity;

import app.logging.Logger;
import app.dorrorix.PurchaseViewModel;
import billing.BillingRepository;
import g1.d0_2;
import g1.u_2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import v3.t_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Click handler for purchase cards. The card's tag must hold the ProductDetails set when prices
 * load. It builds billing flow params for that one product and launches the purchase through the
 * repository's billing client.
 */
public final class PurchaseClickListener implements View.OnClickListener {
    public final IAPActivity owner;

    public PurchaseClickListener(final IAPActivity h) {
        this.owner = h;
    }

    @Override
    public final void onClick(final View view) {
        final IAPActivity owner = this.owner;
        final int classConstant = IAPActivity.CLASS_CONSTANT;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        final Object tag = view.getTag();
        final ProductDetails productDetails = tag instanceof ProductDetails ? ((ProductDetails)tag) : null;
        // A card whose tag is not ProductDetails, for example before details arrive, only logs. No
        // purchase starts.
        if (productDetails == null) {
            Logger.DEFAULT.log("Tag of card is not a ProductDetails.");
        }
        else {
            final PurchaseViewModel viewModel = owner.getViewModel();
            viewModel.getClass();
            final BillingRepository repository = viewModel.repository;
            repository.getClass();
            // Builds the billing flow parameters for the product and launches the purchase flow.
            final BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
            paramsBuilder.a = productDetails;
            // Only one-time purchase details supply the offer token. A product without them leaves
            // it unset, and the check below then throws NullPointerException.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                productDetails.getOneTimePurchaseOfferDetails().getClass();
                paramsBuilder.b = productDetails.getOneTimePurchaseOfferDetails().b;
            }
            if (paramsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (paramsBuilder.b == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            // The list has one element, so the product-type and package-name loops below always
            // pass. They enforce the multi-product rules: every product has the same type unless
            // it is "play_pass_subs", and every product has the same packageName.
            final List paramsList = CollectionsKt.listOf(new BillingFlowParams.ProductDetailsParams(paramsBuilder));
            final ArrayList paramsCopy = new ArrayList<>(paramsList);
            final boolean hasProducts = !paramsCopy.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            final BillingFlowParams.ProductDetailsParams firstParams = (BillingFlowParams.ProductDetailsParams) paramsCopy.get(0);
            for (int index = 0; index < paramsCopy.size(); index++) {
                final BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) paramsCopy.get(index);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (index != 0 && !params.a.d.equals(firstParams.a.d) && !params.a.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
            final String packageName = firstParams.a.b.optString("packageName");
            for (final BillingFlowParams.ProductDetailsParams params : (ArrayList<BillingFlowParams.ProductDetailsParams>) paramsCopy) {
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                        && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            final BillingFlowParams flowParams = new BillingFlowParams();
            // True only when the product's JSON has a non-empty packageName. A true value counts
            // as an extra parameter in the support check further down.
            flowParams.a = hasProducts && !((BillingFlowParams.ProductDetailsParams) paramsCopy.get(0)).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            final int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            final boolean hasOriginalTransaction = !TextUtils.isEmpty(null);
            if (hasOldPurchase != 0 && hasOriginalTransaction) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // No old purchase token, proration mode 0, an empty SkuDetails list and no
            // personalized offer, so this is a plain new purchase of the single product.
            final BillingFlowParams.SubscriptionUpdateParams updateParams = new BillingFlowParams.SubscriptionUpdateParams();
            updateParams.a = null;
            updateParams.b = 0;
            flowParams.d = updateParams;
            flowParams.f = new ArrayList<>();
            flowParams.g = false;
            flowParams.e = t_2.i(paramsCopy);
            final BillingClientImpl billingClient = repository.billingClient;
            // When the client is not ready, it passes d0_2.j to billingClient.f and launches
            // nothing.
            if (!billingClient.isReady()) {
                billingClient.f(d0_2.j);
            }
            else {
                final ArrayList skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(flowParams.f);
                final t_2 productParamsList = flowParams.e;
                final Iterator skuIterator = skuDetailsList.iterator();
                // skuDetailsList copies the empty list set above, so skuDetails is null and
                // selectedParams is the single product.
                final SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                final Iterator paramsIterator = productParamsList.iterator();
                final BillingFlowParams.ProductDetailsParams selectedParams = (BillingFlowParams.ProductDetailsParams) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                if (skuDetails != null) {
                    throw null;
                }
                final ProductDetails selectedDetails = selectedParams.a;
                final String productId = selectedDetails.c;
                final String productType = selectedDetails.d;
                // Capability checks run in order. The first failing one logs its message, passes
                // its own result to billingClient.f, and stops the flow.
                if (productType.equals("subs") && !billingClient.i) {
                    v3.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                    billingClient.f(d0_2.l);
                }
                else if ((flowParams.b == null && flowParams.c == null && flowParams.d.b == 0 && !flowParams.a && !flowParams.g ? 0 : 1) != 0 && !billingClient.k) {
                    v3.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                    billingClient.f(d0_2.f);
                }
                else if (skuDetailsList.size() > 1 && !billingClient.o) {
                    v3.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                    billingClient.f(d0_2.m);
                }
                else if (!productParamsList.isEmpty() && !billingClient.p) {
                    v3.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    billingClient.f(d0_2.o);
                }
                else {
                    Activity activity;
                    Future future;
                    // With client flag k, the request carries an options bundle. Without it, only
                    // the product id and type are sent.
                    if (billingClient.k) {
                        final boolean pendingPurchasesSupported = billingClient.l;
                        final boolean pendingPurchasesEnabled = billingClient.q;
                        final boolean alternativeBillingEnabled = billingClient.r;
                        final String libraryVersion = billingClient.c;
                        final int staticValue = v3.i_2.a;
                        final Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                        final int prorationMode = flowParams.d.b;
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                        if (!TextUtils.isEmpty(flowParams.b)) {
                            bundle.putString("accountId", flowParams.b);
                        }
                        if (!TextUtils.isEmpty(flowParams.c)) {
                            bundle.putString("obfuscatedProfileId", flowParams.c);
                        }
                        if (flowParams.g) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList("skusToReplace",
                                    new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(flowParams.d.a)) {
                            bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("originalExternalTransactionId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null);
                        }
                        if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (alternativeBillingEnabled) {
                            bundle.putBoolean("enableAlternativeBilling", true);
                        }
                        // skuDetailsList is always empty here, so the ProductDetails branch below
                        // is the one that runs.
                        if (!skuDetailsList.isEmpty()) {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            final Iterator skuDetailsIterator = skuDetailsList.iterator();
                            if (skuDetailsIterator.hasNext()) {
                                ((SkuDetails) skuDetailsIterator.next()).getClass();
                                throw null;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (skuDetailsList.size() > 1) {
                                final ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                if (1 < skuDetailsList.size()) {
                                    ((SkuDetails) skuDetailsList.get(1)).getClass();
                                    throw null;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            activity = owner;
                        }
                        else {
                            // The capacity is size minus one because the first product is the
                            // primary item and only later ones are "additional". With one product
                            // the capacity is 0, the lists stay empty, and they are not put in the
                            // bundle.
                            final ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                            final ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                            final ArrayList<String> detailsTokens = new ArrayList<>();
                            final ArrayList<String> offerTokens = new ArrayList<>();
                            activity = owner;
                            for (int index = 0; index < productParamsList.size(); index++) {
                                final BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) productParamsList.get(index);
                                final ProductDetails details = params.a;
                                // An empty details token is skipped, but every offer token is
                                // added. So SKU_OFFER_ID_TOKEN_LIST always has exactly one entry
                                // per product.
                                if (!details.f.isEmpty()) {
                                    detailsTokens.add(details.f);
                                }
                                offerTokens.add(params.b);
                                if (index > 0) {
                                    additionalSkus.add(((BillingFlowParams.ProductDetailsParams) productParamsList.get(index)).a.c);
                                    additionalSkuTypes.add(((BillingFlowParams.ProductDetailsParams) productParamsList.get(index)).a.d);
                                }
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                            if (!detailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        // An offer-token list needs client flag m. Without it the flow reports
                        // d0_2.n and returns before any request is made.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.m) {
                            billingClient.f(d0_2.n);
                            return;
                        }
                        if (skuDetails != null) {
                            throw null;
                        }
                        int hasSkuPackageName;
                        // Whether skuPackageName is present also decides whether API version 15
                        // may be chosen below.
                        if (!TextUtils.isEmpty(selectedParams.a.b.optString("packageName"))) {
                            bundle.putString("skuPackageName", selectedParams.a.b.optString("packageName"));
                            hasSkuPackageName = 1;
                        }
                        else {
                            hasSkuPackageName = 0;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        // A non-empty PROXY_PACKAGE extra on the launching activity's intent is
                        // forwarded with its installed version name. If that package is missing,
                        // the version is the literal "package not found".
                        final Intent intent = activity.getIntent();
                        if (intent == null) {
                            v3.i_2.f("BillingClient", "Activity's intent is null.");
                        }
                        else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            final String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion",
                                        billingClient.f.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            }
                            catch (PackageManager.NameNotFoundException notFound) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // Picks the highest version the client allows: 17, else 15 with a package
                        // name, else 9, else 6. Reaching this line with a non-empty product list
                        // means flag p passed the ProductDetails check above, so this is always 17
                        // here.
                        final int apiVersion = billingClient.p && !productParamsList.isEmpty() ? 17 : billingClient.n && hasSkuPackageName != 0 ? 15 : billingClient.l ? 9 : 6;
                        // The same 5000 ms bound is used for the wait below.
                        future = billingClient.h(new g1.t_2(billingClient, apiVersion, productId, productType, flowParams, bundle), 5000L, null, billingClient.d);
                    }
                    else {
                        activity = owner;
                        future = billingClient.h(new u_2(billingClient, productId, productType, 0), 5000L, null, billingClient.d);
                    }
                    try {
                        // Blocks the calling thread for up to 5000 ms. For a click, that is the
                        // main thread.
                        final Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        final int responseCode = v3.i_2.a(bundle, "BillingClient");
                        final String debugMessage = v3.i_2.d(bundle, "BillingClient");
                        // A nonzero response code is copied with its debug message into a
                        // BillingResult and reported. No activity starts.
                        if (responseCode != 0) {
                            v3.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            final BillingResult result = new BillingResult();
                            result.a = responseCode;
                            result.b = debugMessage;
                            billingClient.f(result);
                            return;
                        }
                        final Activity launchingActivity = activity;
                        // The purchase UI is opened through ProxyBillingActivity, which receives
                        // the BUY_INTENT from the response bundle.
                        final Intent intent = new Intent(launchingActivity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                        launchingActivity.startActivity(intent);
                    }
                    catch (TimeoutException | CancellationException exception) {
                        v3.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", exception);
                        billingClient.f(d0_2.k);
                        return;
                    }
                    catch (Exception exception) {
                        v3.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                        billingClient.f(d0_2.j);
                        return;
                    }
                    final BillingResult okResult = d0_2.a;
                }
            }
        }
    }
}
