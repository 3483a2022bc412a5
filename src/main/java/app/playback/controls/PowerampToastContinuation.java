/*
 * Holds the suspended state of PowerampControlKt.toastOnPowerampNotInstalled: the saved Context in
 * L$0, the resume label and the delivered result.
 */
package app.playback.controls;

import android.content.Context;

import controls.PowerampControlKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.example.evtarel.controls.PowerampControlKt", f = "powerampControl.kt", l = 26, m = "toastOnPowerampNotInstalled")
public final class PowerampToastContinuation extends ContinuationImpl {
    public Context L$0;
    public int label;
    public /* synthetic */ Object result;

    public PowerampToastContinuation(Continuation<? super PowerampToastContinuation> continuation) {
        super((Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks the re-entry as a resume, and the function is called again
        // with null and this continuation.
        this.label |= Integer.MIN_VALUE;
        return PowerampControlKt.toastOnPowerampNotInstalled(null, this);
    }
}
