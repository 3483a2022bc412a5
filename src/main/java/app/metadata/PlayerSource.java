/*
 * Common description of a metadata source: its name, its scrobbler flag, and its display and
 * summary string resources.
 */
package app.metadata;

import androidx.annotation.StringRes;

public interface PlayerSource {

    String getSourceName();

    boolean isScrobbler();

    @StringRes
    int getNameRes();

    /** 0 for none. */
    @StringRes
    int getSummaryRes();
}
