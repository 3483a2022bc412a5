/*
 * Serves three listener roles in one class, and the role registered decides what owner must be,
 * since owner is cast without checks. As a preference click listener, owner is a
 * MainPrefsFragment. As an opacity listener, owner is a RetroGeoScreen and id picks which tween to
 * release. As a LiveData observer, id 0 toasts messages for IAPActivity, id 2 fills the
 * ExternalMusicAppChooserActivity app list, and any other id turns a count into a boolean on a
 * MediatorLiveData.
 */
package app.settings2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import anim.OpacityChangeListener;
import app.dorrorix.AppListViewModel;
import app.render.RetroGeoScreen;
import app.settings.MainPrefsFragment;
import app.settings.UpdateNotificationAccessFunction;
import tween.Easing;
import tween.Tween;
import billing.BillingRepository;
import com.tordevan.evtarel.IAPActivity;
import com.tordevan.evtarel.settings.ExternalMusicAppChooserActivity;
import com.tordevan.evtarel.settings.NotificationAccessDialog;
import com.tordevan.audioglowfs.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScreenEventDispatcher implements Observer, OpacityChangeListener, Preference.OnPreferenceClickListener {
    public final int id;
    public final Object owner;

    public ScreenEventDispatcher(final int id, final Object owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final MainPrefsFragment mainPrefsFragment = (MainPrefsFragment)this.owner;
        final int zero = MainPrefsFragment.ZERO;
        Intrinsics.checkNotNullParameter(mainPrefsFragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        final Context requireContext = mainPrefsFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        final UpdateNotificationAccessFunction updateNotification = new UpdateNotificationAccessFunction(mainPrefsFragment);
        NotificationAccessDialog.showEnableNotificationAccessDialog(requireContext, updateNotification);
        return true;
    }

    @Override
    public final void onOpacityChanged(final Object o) {
        final RetroGeoScreen retroGeoScreen = (RetroGeoScreen)this.owner;
        final Tween source = (Tween)o;
        Intrinsics.checkNotNullParameter(retroGeoScreen, "this$0");
        // id 1 is the level callback and id 2 the speed one: each releases its own value.
        final Tween tween = Tween.to(this.id == 2 ? retroGeoScreen.speedTween : retroGeoScreen.levelTween, 0.0f);
        // Each release eases the chosen value back to 0 over a duration of 0.2 with the standard
        // easing.
        tween.duration(0.2f);
        tween.ease(Easing.standard());
        tween.start(retroGeoScreen.cameraRig.manager);
    }

    @Override
    public final void onChanged(final Object o) {
        final Object owner = this.owner;
        boolean b = true;
        switch (this.id) {
            case 2: {
                final ExternalMusicAppChooserActivity externalMusicAppChooserActivity = (ExternalMusicAppChooserActivity)owner;
                final AppListViewModel.AppLists list = (AppListViewModel.AppLists)o;
                final int unset_INDEX = ExternalMusicAppChooserActivity.UNSET_INDEX;
                Intrinsics.checkNotNullParameter(externalMusicAppChooserActivity, "this$0");
                // Each emission builds a new adapter from the music and other lists, which
                // replaces the previous one rather than updating it.
                final ExternalMusicAppChooserActivity.AppListAdapter adapter = externalMusicAppChooserActivity.new AppListAdapter(list.music, list.other, externalMusicAppChooserActivity);
                final RecyclerView f = externalMusicAppChooserActivity.recyclerView;
                // recyclerView is assigned after construction; reading it before that throws the
                // uninitialized-property exception rather than a bare NullPointerException.
                if (f == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
                f.setAdapter(adapter);
                final RecyclerView f2 = externalMusicAppChooserActivity.recyclerView;
                if (f2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so the list appears and the empty
                // placeholder, if the layout has one, is removed from the layout.
                f2.setVisibility(0);
                final View viewById = externalMusicAppChooserActivity.findViewById(android.R.id.empty);
                if (viewById != null) {
                    viewById.setVisibility(8);
                    break;
                }
                break;
            }
            case 0: {
                final IAPActivity iapActivity = (IAPActivity)owner;
                final String s = (String)o;
                Intrinsics.checkNotNullParameter(iapActivity, "this$0");
                Intrinsics.checkNotNullExpressionValue(s, "message");
                // Blank messages, whether empty or whitespace only such as "  ", show nothing. A
                // message like "Purchase failed" shows as a toast, where 1 is Toast.LENGTH_LONG.
                if (!StringsKt.isBlank((CharSequence)s)) {
                    Toast.makeText((Context)iapActivity, (CharSequence)s, 1).show();
                    break;
                }
                break;
            }
            default: {
                // Here owner is the MediatorLiveData this observer feeds. It receives true for any
                // count above 0, so 3 gives true while 0 or -1 give false.
                final MutableLiveData liveData = (MediatorLiveData)owner;
                final Integer n = (Integer)o;
                final BillingRepository.Companion companion = BillingRepository.Companion;
                Intrinsics.checkNotNullParameter(liveData, "$this_apply");
                Intrinsics.checkNotNullExpressionValue(n, "it");
                if (n <= 0) {
                    b = false;
                }
                liveData.setValue(b);
                break;
            }
        }
    }
}
