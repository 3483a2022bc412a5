/*
 * Activity-result contract that launches ExternalMusicAppChooserActivity with no input and reads
 * the picked app back from its result intent.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.tordevan.evtarel.settings.ExternalMusicAppChooserActivity;

public final class ExternalMusicAppChooserContract extends ActivityResultContract<Void, ExternalMusicApp> {
    @Override
    public final Intent createIntent(Context context, Void input) {
        return new Intent(context, ExternalMusicAppChooserActivity.class);
    }

    @Override
    public final ExternalMusicApp parseResult(int resultCode, Intent intent) {
        ExternalMusicApp app = null;
        // A cancelled result, a missing intent, or either extra being absent all yield null, so
        // callers must handle a null app.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String name = intent.getStringExtra("EXTRA_MUSIC_APP_NAME");
            String packageName = intent.getStringExtra("EXTRA_MUSIC_APP_PACKAGE");
            if (name != null && packageName != null) {
                app = new ExternalMusicApp(name, packageName);
            }
        }
        return app;
    }
}
