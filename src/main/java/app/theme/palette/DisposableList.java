package app.theme.palette;

import j2.d_2;

import j2.v;

import java.util.Arrays;

/**
 * List of Disposables.
 */
public final class DisposableList implements d_2 {
    public v<d_2> disposables = new v<>();

    /**
     * Disposes all non-null Disposables, ignoring failures, and empties the list when {@code clear} is set.
     */
    public final void disposeAll(boolean clear) {
        v.a_2<d_2> iterator = disposables.iterator();
        while (iterator.hasNext()) {
            d_2 disposable = iterator.next();
            if (disposable != null) {
                try {
                    disposable.dispose();
                }
                catch (Exception e) {
                }
            }
        }
        if (clear) {
            v<d_2> list = disposables;
            // Zeroing the size alone would keep references in the backing array; nulling them lets
            // the disposed objects be collected.
            if (list.e != 0) {
                list.e = 0;
                Arrays.fill(list.f, null);
            }
        }
    }

    @Override
    public final void dispose() {
        // Unlike disposeAll, this neither skips nulls nor catches exceptions, and the list keeps
        // its entries.
        for (d_2 disposable : disposables) {
            disposable.dispose();
        }
    }
}
