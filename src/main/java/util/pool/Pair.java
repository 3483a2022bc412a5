package util.pool;

import android.graphics.Rect;

/**
 * Container to ease passing around a tuple of two objects.
 */
public final class Pair <F, S> {
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair(Rect first, Rect second) {
        this.first = (F) first;
        this.second = (S) second;
    }

    /**
     * Checks the two objects for equality.
     *
     * @param o the {@link Pair} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered equal
     */
    @Override
    public final boolean equals(Object o) {
        // Any Pair matches whatever its type arguments, because generics are erased at runtime.
        // The members are then compared one pair at a time.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return Equality.equal(p.first, first) && Equality.equal(p.second, second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     *
     * @return a hashcode of the Pair
     */
    @Override
    public final int hashCode() {
        // A null member adds 0, so two nulls hash to 0. XOR is symmetric, so (a, b) and (b, a)
        // share a hash code.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        return androidx.activity.e_2.l("Pair{").append(first)
                .append(" ").append(second).append("}").toString();
    }
}
