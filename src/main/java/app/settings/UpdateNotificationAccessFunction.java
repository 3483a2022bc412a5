/*
 * Kotlin function reference that, when invoked, calls updateNotificationAccessDisabledPreference
 * on its MainPrefsFragment receiver and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class UpdateNotificationAccessFunction extends FunctionReferenceImpl implements Function0 {
    public UpdateNotificationAccessFunction(MainPrefsFragment receiver) {
        // Arity 0, the bound receiver, the owning class, the method name and its JVM signature
        // ()V, taking nothing and returning void.
        super(0, receiver,
                MainPrefsFragment.class, "updateNotificationAccessDisabledPreference", "updateNotificationAccessDisabledPreference()V", 0);
    }

    @Override
    public final Object invoke() {
        ((MainPrefsFragment) this.receiver).updateNotificationAccessDisabledPreference();
        return Unit.INSTANCE;
    }
}
