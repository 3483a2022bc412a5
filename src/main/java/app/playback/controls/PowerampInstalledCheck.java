/*
 * Suspend lambda that reports whether PowerampPackages.find locates anything for the captured
 * Context. invoke builds a fresh instance through create, then runs invokeSuspend with Unit, which
 * returns the boolean.
 */
package app.playback.controls;

import android.content.Context;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import poweramp.PowerampPackages;

@DebugMetadata(c = "com.example.evtarel.controls.PowerampControlKt$isPowerampInstalled$2", f = "powerampControl.kt", l = {}, m = "invokeSuspend")
public final class PowerampInstalledCheck extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
    public final /* synthetic */ Context $appContext;

    public PowerampInstalledCheck(Context context, Continuation<? super PowerampInstalledCheck> continuation) {
        // The 2 is the arity, matching Function2's scope and continuation arguments.
        super(2, (Continuation) continuation);
        this.$appContext = context;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new PowerampInstalledCheck(this.$appContext, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed Result passed in on resume is rethrown here, before the lookup runs; otherwise
        // the answer is true only when find returns non-null.
        ResultKt.throwOnFailure(obj);
        return PowerampPackages.find(this.$appContext) != null;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Boolean> continuation) {
        // Each call gets its own copy from create, so runs never share a label or result.
        return ((PowerampInstalledCheck) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
