/*
 * Stand-in for the Poweramp player's API helper (outside code, not served by a registry): hands an
 * API intent to the installed player. Written from its callers in app.playback.controls.
 */
package poweramp;

import android.content.Context;
import android.content.Intent;

public final class PowerampIntents {
    private PowerampIntents() {
    }

    /** Addresses the intent to the player's package and broadcasts it. */
    public static void send(Context context, Intent intent) {
        intent.setPackage(PowerampPackages.find(context));
        context.sendBroadcast(intent);
    }
}
