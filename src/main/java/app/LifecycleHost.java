package app;

import androidx.lifecycle.LifecycleOwner;

/**
 * The lifecycle that AudioDelegator joins (the libGDX listener's): on its destroy both audio
 * sources are released.
 */
public interface LifecycleHost extends LifecycleOwner {
}
