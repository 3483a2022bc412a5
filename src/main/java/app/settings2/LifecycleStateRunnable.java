package app.settings2;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.internal.Intrinsics;

/**
 * Posted to the main handler by VisualizerController. Action 0 sets the owner's registry to CREATED,
 * and every other action sets it to RESUMED.
 */
public final class LifecycleStateRunnable implements Runnable {
    public final int action;
    public final VisualizerController owner;

    public LifecycleStateRunnable(final VisualizerController h, final int action) {
        this.action = action;
        this.owner = h;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                final VisualizerController owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                return;
            }
            // Any nonzero action reaches this branch, not only 1.
            default: {
                final VisualizerController owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
                return;
            }
        }
    }
}
