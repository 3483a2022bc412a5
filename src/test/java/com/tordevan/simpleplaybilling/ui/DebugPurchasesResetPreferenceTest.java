/*
 * Checks that the debug purchase reset preference is visible only when the application is flagged
 * debuggable, and that clicking it clears every purchase and reports the outcome in a toast. The
 * flag is changed on the application's ApplicationInfo before each preference is constructed.
 */
package com.tordevan.simpleplaybilling.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import billing.BillingRepository;
import billing.PlayBillingStandIn;
import iap.Pack;

@RunWith(RobolectricTestRunner.class)
public class DebugPurchasesResetPreferenceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper so the work the click posts and its toast run, then returns the latest
     * toast's text.
     */
    private String click(DebugPurchasesResetPreference preference) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsOnlyInDebuggableBuildsAndReportsTheReset() throws Exception {
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(new DebugPurchasesResetPreference(app).isVisible());

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugPurchasesResetPreference preference = new DebugPurchasesResetPreference(app);
        assertTrue(preference.isVisible());
        BillingRepository repository = BillingRepository.Companion.getInstance(app);
        preference.visit(repository);
        ((PlayBillingStandIn) repository.billingClient).recordPurchase(Pack.MICROTONEMS.sku);
        repository.importPurchase(Pack.PHOSPHOR_AND_ETHER.sku);

        assertEquals("Purchases reset", click(preference));
        assertFalse(repository.isPurchased(Pack.MICROTONEMS));
        assertFalse(repository.isPurchased(Pack.PHOSPHOR_AND_ETHER));
        // A second click finds nothing left and must say so.
        assertEquals("No purchases to reset", click(preference));
    }
}
