// Stand-in for Google Play's billing service (README, "Stand-ins"): a BillingClient on a products file.
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's billing service (not rebuilt), which BillingRepository uses when the
 * system property billing.standIn names its products file (the build sets it for every run). It
 * lists the products of that file, answers every purchase flow as not bought and has no purchases:
 * only a test's own call to {@link #recordPurchase} adds one.
 */
public final class PlayBillingStandIn extends BillingClient {
    private final File productsFile;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean connected;

    public PlayBillingStandIn(File productsFile, PurchasesUpdatedListener listener) {
        this.productsFile = productsFile;
        this.listener = listener;
    }

    /** For tests only: the account has bought the product. */
    public void recordPurchase(String productId) throws JSONException {
        // The public BillingClient has no way to add a purchase; this method builds one in memory
        // from JSON.
        JSONObject json = new JSONObject().put("orderId", "stand-in." + purchases.size()).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token." + productId).put("acknowledged", false);
        purchases.add(new Purchase(json.toString(), ""));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage("billing stand-in").build();
    }

    private int indexOf(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) return i;
        }
        return -1;
    }

    /**
     * Reports OK at once, on the calling thread, and never fails, whereas the Play client binds to
     * the Play service and answers later.
     */
    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /**
     * Ignores the requested products and returns every product in the file, whereas the Play
     * client returns only those asked for.
     */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        try {
            // Play's own product JSON; ProductDetails takes it through its package-private constructor
            Constructor<ProductDetails> parse = ProductDetails.class.getDeclaredConstructor(String.class);
            parse.setAccessible(true);
            JSONArray products = new JSONArray(new String(Files.readAllBytes(productsFile.toPath()), "UTF-8"));
            for (int i = 0; i < products.length(); i++) {
                details.add(parse.newInstance(products.getJSONObject(i).toString()));
            }
        } catch (IOException | ReflectiveOperationException | JSONException e) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.ERROR), details);
            return;
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * Ignores the product type and the connection state and returns every recorded purchase. The
     * Play client filters by type and answers SERVICE_DISCONNECTED when not connected.
     */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    /**
     * Shows no purchase screen. It reports USER_CANCELED to the listener at once and returns OK
     * whatever the params, whereas the Play client opens its purchase flow.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int index = indexOf(params.getPurchaseToken());
        try {
            if (index >= 0) {
                Purchase purchase = purchases.get(index);
                String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                purchases.set(index, new Purchase(json, purchase.getSignature()));
            }
        } catch (JSONException e) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ERROR));
            return;
        }
        responseListener.onAcknowledgePurchaseResponse(result(index >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int index = indexOf(params.getPurchaseToken());
        if (index >= 0) purchases.remove(index);
        responseListener.onConsumeResponse(result(index >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    // not called by the app
    @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
    /**
     * These throw, whereas the Play client returns a result or calls the listener.
     */
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
}
