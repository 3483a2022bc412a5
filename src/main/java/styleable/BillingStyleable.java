/*
 * Exposes the two styleable attribute arrays as static fields; each field holds the same array
 * instance, not a copy.
 */
package styleable;

import com.tordevan.audioglowfs.R;

/** The styleables of the billing preferences. */
public final class BillingStyleable {
    public static final int[] BillingKenBurnsPreference = R.styleable.BillingKenBurnsPreference;
    public static final int[] SingleSkuPreference = R.styleable.SingleSkuPreference;
}
