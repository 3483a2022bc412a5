/*
 * Robolectric tests of IAPActivity, the pack purchase screen, driven through the process's
 * BillingRepository. setUp clears the cached view-model factory and takes the repository for the
 * test application, whose billingClient is a PlayBillingStandIn, so tests can record and consume
 * purchases directly. open() builds a set-up activity and drains the main looper, so queued
 * billing callbacks and ownership updates land before any assertion. Ownership comes from three
 * sources that the tests combine: purchases the billing client reports, importPurchase, and rows
 * read from another edition's content provider that has a matching signature.
 */
package com.tordevan.evtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.ConsumeParams;

import com.tordevan.audioglowfs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import billing.BillingRepository;
import billing.PlayBillingStandIn;
import iap.Pack;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {
    private android.app.Application app;
    private BillingRepository repository;
    private PlayBillingStandIn playStore;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // the view-model factory keeps the application that it first saw (one a process in the app, one a test here)
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the static instance makes the next view model get a factory bound to this
        // test's application, not the previous test's.
        factory.set(null, null);
        app = RuntimeEnvironment.getApplication();
        repository = BillingRepository.Companion.getInstance(app);
        // The cast holds only while the repository's client is the PlayBillingStandIn; the tests
        // need its recordPurchase.
        playStore = (PlayBillingStandIn) repository.billingClient;
    }

    private IAPActivity open() {
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        // Billing results and view updates arrive as posted main-thread work, so idling here gives
        // each test a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsEachUnownedPackWithItsPrice() {
        IAPActivity activity = open();
        // The prices come from the billing client's product details; the text shows that pack A is
        // $1.99 and pack B is $2.99.
        assertEquals("Buy for $1.99", activity.binding.packACard.getPriceText().toString());
        assertEquals("Buy for $2.99", activity.binding.packBCard.getPriceText().toString());
        assertTrue(activity.binding.packACard.isShown() && activity.binding.packACard.isClickable());
        assertTrue(activity.binding.packBCard.isShown() && activity.binding.packBCard.isClickable());
        // INVISIBLE rather than GONE: the loading view is hidden once the products have loaded.
        assertEquals(View.INVISIBLE, activity.binding.loadingView.getVisibility());
    }

    @Test
    public void purchaseFlowEndsNotBoughtAndSaysSo() {
        IAPActivity activity = open();
        // The click starts pack B's purchase flow; after the looper drains, the failure toast
        // shows, the pack is not owned and its card stays for another try.
        activity.binding.packBCard.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_query_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(repository.isPurchased(Pack.PHOSPHOR_AND_ETHER));
        assertTrue(activity.binding.packBCard.isShown());
    }

    @Test
    public void ownedPacksAreHiddenAndWithAllOwnedTheScreenCloses() throws Exception {
        // Recorded before the screen opens, so the first purchase query already reports
        // MICROTONEMS as owned and pack A's card is GONE.
        playStore.recordPurchase(Pack.MICROTONEMS.sku);
        IAPActivity activity = open();
        assertEquals(View.GONE, activity.binding.packACard.getVisibility());
        assertTrue(activity.binding.packBCard.isShown());
        // The repository's status turns true once any pack is owned, and the screen then shows its
        // secondary message.
        assertTrue(repository.status.getValue());
        assertTrue(activity.findViewById(R.id.secondary_message).isShown());

        playStore.recordPurchase(Pack.PHOSPHOR_AND_ETHER.sku);
        activity = open();
        // bought while the screen was open: its card goes at once
        assertEquals(View.GONE, activity.binding.packBCard.getVisibility());
        assertFalse(activity.isFinishing());
        // A further open with both packs owned finishes right away, since there is nothing left to
        // buy.
        assertTrue(open().isFinishing());
    }

    @Test
    public void aRevokedPurchaseIsNoLongerOwnedButAnImportedPackStays() throws Exception {
        // importPurchase marks the pack owned without the billing client knowing of it.
        repository.importPurchase(Pack.PHOSPHOR_AND_ETHER.sku);
        playStore.recordPurchase(Pack.MICROTONEMS.sku);
        open();
        assertTrue(repository.isPurchased(Pack.MICROTONEMS));
        // The token is "token." plus the sku, which is the form this test relies on the client
        // giving a recorded purchase; consuming it removes the purchase from the client's later
        // queries.
        playStore.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("token." + Pack.MICROTONEMS.sku).build(), (result, token) -> { });
        open();
        // The next query no longer lists MICROTONEMS, so ownership is withdrawn, but the imported
        // pack is not in the client's list and stays owned.
        assertFalse(repository.isPurchased(Pack.MICROTONEMS));
        assertTrue(repository.isPurchased(Pack.PHOSPHOR_AND_ETHER));
    }

    /** The other edition: its provider answers with the rows given, under its own skus. */
    public static class OtherEdition extends ContentProvider {
        /**
         * Each row is read at query time as id, sku and owned flag, in PurchasesProvider.columns
         * order; tests set it after the provider is built.
         */
        static Object[][] rows;

        @Override public boolean onCreate() { return true; }
        /**
         * All arguments are ignored: every query returns all rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(PurchasesProvider.columns);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Installs a package with a provider at the other edition's authority and the given signature,
     * then gives this app the signature "c0ffee", so the two editions match only when the argument
     * is that same string.
     */
    private void installOtherEdition(String signature) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.tordevan.evtarel.provider";
        provider.packageName = "com.tordevan.evtarel";
        provider.name = OtherEdition.class.getName();
        PackageInfo other = new PackageInfo();
        other.packageName = provider.packageName;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = other.applicationInfo;
        other.providers = new ProviderInfo[] {provider};
        other.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("c0ffee")};
        // Registers the provider with the content resolver under its authority, so the
        // repository's query reaches OtherEdition.
        Robolectric.buildContentProvider(OtherEdition.class).create(provider);
        // Owned flag 1 for microtonems and 0 for phosphor_and_ether, so only MICROTONEMS should be
        // imported.
        OtherEdition.rows = new Object[][] {{0, "com.tordevan.evtarel.microtonems", 1}, {1, "com.tordevan.evtarel.phosphor_and_ether", 0}};
    }

    @Test
    public void otherEditionsPurchasesAreImportedOnlyUnderTheSameSignature() {
        // The signatures differ, so nothing is imported and no toast is shown.
        installOtherEdition("badbad");
        open();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(repository.isPurchased(Pack.MICROTONEMS));

        installOtherEdition("c0ffee");
        IAPActivity activity = open();
        // With matching signatures the import happens on open and is announced by a toast, and
        // only the row flagged 1 counts.
        assertEquals(app.getString(R.string.multiple_purchases_imported), ShadowToast.getTextOfLatestToast());
        assertTrue(repository.isPurchased(Pack.MICROTONEMS));
        assertFalse(repository.isPurchased(Pack.PHOSPHOR_AND_ETHER));
        assertEquals(View.GONE, activity.binding.packACard.getVisibility());
    }

    @Test
    public void providerSharesOwnershipAsTheReaderReadsIt() throws Exception {
        playStore.recordPurchase(Pack.PHOSPHOR_AND_ETHER.sku);
        open();
        // The app's own provider has one row per Pack, each row with its sku in column 1 and an
        // int owned flag in column 2.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.tordevan.audioglowfs.provider/purchases"), null, null, null, null);
        assertEquals(Pack.values().length, cursor.getCount());
        while (cursor.moveToNext()) {
            // the reader's rule: only an int 1 is bought
            boolean owned = cursor.getInt(2) == 1;
            assertEquals(Pack.PHOSPHOR_AND_ETHER.sku.equals(cursor.getString(1)), owned);
        }
    }
}
