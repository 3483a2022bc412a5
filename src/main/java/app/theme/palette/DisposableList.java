/*
 * Holds a libGDX Array of Disposables and disposes them either leniently, skipping nulls and
 * swallowing exceptions, or strictly.
 */
package app.theme.palette;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;

/**
 * List of Disposables.
 */
public final class DisposableList implements Disposable {
    /**
     * Public and mutable, and may hold nulls, which only disposeAll tolerates.
     */
    public Array<Disposable> disposables = new Array<>();

    /**
     * Disposes all non-null Disposables, ignoring failures, and empties the list when {@code clear} is set.
     */
    public final void disposeAll(boolean clear) {
        Array.ArrayIterator<Disposable> iterator = disposables.iterator();
        while (iterator.hasNext()) {
            Disposable disposable = iterator.next();
            if (disposable != null) {
                try {
                    disposable.dispose();
                }
                catch (Exception e) {
                }
            }
        }
        if (clear) {
            Array<Disposable> list = disposables;
            if (list.size != 0) {
                // Zeroing size alone would keep old references in the backing array, so the whole
                // items array is filled with null too.
                list.size = 0;
                Arrays.fill(list.items, null);
            }
        }
    }

    @Override
    public final void dispose() {
        // Unlike disposeAll, this has no null check or catch, so a null entry or a thrown
        // exception stops the loop, and the entries stay in the list.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
