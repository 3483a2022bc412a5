/*
 * Serves as two callbacks, and each role reads the two stored fields as different types. As a
 * preference click listener it stores a RemovePreferenceAction as the activity's permission
 * callback and then asks for audio recording permission. As an opacity listener it treats the
 * fields as a TitleScroller and one of its tracks, and re-applies that track's state.
 */
package app.theme.palette;

import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;

import anim.OpacityChangeListener;
import com.tordevan.evtarel.settings.PrefsActivity;
import app.settings.MainPrefsFragment;
import app.settings.RemovePreferenceAction;

public final class PrefClickHandler implements OpacityChangeListener, Preference.OnPreferenceClickListener {
   public final Object prefsActivity;
   public final Object owner;

   public PrefClickHandler(Object prefsActivity, Object owner) {
      this.prefsActivity = prefsActivity;
      this.owner = owner;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      PrefsActivity activity = (PrefsActivity) prefsActivity;
      MainPrefsFragment fragment = (MainPrefsFragment) owner;
      int zero = MainPrefsFragment.ZERO;
      activity.permissionCallback = new RemovePreferenceAction(fragment, preference);
      // Request code 1; returning true marks the click as handled.
      ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
      return true;
   }

   @Override
   public final void onOpacityChanged(Object value) {
      TitleScroller scroller = (TitleScroller) prefsActivity;
      TitleScroller.TitleTrack opacity = (TitleScroller.TitleTrack) owner;
      scroller.applyState(opacity);
   }
}
