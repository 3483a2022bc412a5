package app.swirl;

import e2.i_2;
import e2.l_2;

/**
 * Shared scratch objects for spark emission, to avoid per-call allocation.
 */
public final class SwirlScratch {
    /**
     * Shared by every emitter, so these objects must be used from one thread at a time.
     */
    public static final l_2 tempVector = new l_2();
    public static final l_2 tempAxis;
    public static final i_2 tempQuaternion;

    static {
        new l_2();
        tempAxis = new l_2();
        tempQuaternion = new i_2();
    }
}
