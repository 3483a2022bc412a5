package app.settings;

/**
 * Calls updateNotificationAccessDisabledPreference on the given fragment when c() runs.
 */
public final class UpdateNotificationAccessFunction extends s5.h_2 implements r5.a_2 {
    public UpdateNotificationAccessFunction(MainPrefsFragment receiver) {
        // The name and descriptor must match the fragment method: no arguments and a void result.
        super(0, receiver,
                MainPrefsFragment.class, "updateNotificationAccessDisabledPreference", "updateNotificationAccessDisabledPreference()V", 0);
    }

    @Override
    public final Object c() {
        ((MainPrefsFragment) this.f).updateNotificationAccessDisabledPreference();
        return i5.i_2.a;
    }
}
