package util.pool;

import com.tordevan.evtarel.core.themeserialization.Theme;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;

/**
 * Holds either a pool of objects, a growable stack of doubles or a list of themes to rotate through,
 * depending on how it is constructed.
 */
public class ObjectPool {
    /**
     * Which class this holds depends on the constructor: an Object[] pool, a double[] stack or a
     * List of themes.
     */
    public Object items;
    /**
     * Pool size, top index of the double stack (-1 when empty), or the current theme index,
     * depending on the mode.
     */
    public int size;

    /**
     * Creates a theme rotation with no themes, or for kind 2 a stack of doubles with capacity 5.
     */
    public ObjectPool(int kind) {
        if (kind != 2) {
            this.items = CollectionsKt.emptyList();
            return;
        }
        this.items = new double[5];
        this.size = -1;
    }

    public Object pop() {
        if (this.size > 0) {
            int lastIndex = this.size - 1;
            Object instance = ((Object[]) this.items)[lastIndex];
            ((Object[]) this.items)[lastIndex] = null;
            this.size = lastIndex;
            return instance;
        }
        return null;
    }

    public boolean release(Object instance) {
        boolean alreadyPooled = false;

        for (int i = 0; i < this.size; ++i) {
            // This checks identity, not equals, so an equal but distinct object is still accepted.
            if (((Object[]) this.items)[i] == instance) {
                alreadyPooled = true;
                break;
            }
        }

        if (alreadyPooled) {
            throw new IllegalStateException("Already in the pool!");
        } else if (this.size < ((Object[]) this.items).length) {
            ((Object[]) this.items)[this.size] = instance;
            ++this.size;
            return true;
        } else {
            // When the pool is full the instance is not kept, and the caller gets false.
            return false;
        }
    }

    public final synchronized Theme nextTheme() {
        if (((List) this.items).isEmpty()) {
            // With no themes at all, a fresh default theme is returned instead of null.
            return new Theme();
        }

        List themes = (List) this.items;
        boolean noneInRotation = true;
        Iterator iterator = themes.iterator();
        while (iterator.hasNext()) {
            Theme it = (Theme) iterator.next();
            if (it.getInRotation()) {
                noneInRotation = false;
                break;
            }
        }

        if (noneInRotation) {
            return (Theme) CollectionsKt.random((List) this.items, Random.Default);
        }

        // Step forward from the current theme to the next one that is in rotation
        int count = ((List) this.items).size();
        // This takes at most count steps, so each theme is checked once. With 3 themes and size 0
        // it tries indexes 1, 2 and 0.
        for (int i = 0; i < count; i++) {
            // The modulo also fixes up an index left over from a longer list after setThemes.
            this.size = (this.size + 1) % ((List) this.items).size();
            Theme theme = (Theme) ((List) this.items).get(this.size);
            if (theme.getInRotation()) {
                return theme;
            }
        }
        return (Theme) CollectionsKt.random((List) this.items, Random.Default);
    }

    public final synchronized void setThemes(List newThemes) {
        this.items = CollectionsKt.toMutableList(newThemes);
    }

    /**
     * Creates a pool of objects, or for kind 2 a stack of doubles.
     *
     * @param capacity Capacity of the pool or initial capacity of the stack.
     */
    public ObjectPool(int capacity, int kind) {
        if (kind != 2) {
            // Capacity 0 would create a pool that can never accept an object.
            if (capacity <= 0) throw new IllegalArgumentException("The max pool size must be > 0");
            this.items = new Object[capacity];
            return;
        }
        if (capacity <= 0) throw new IllegalArgumentException("Stack's capacity must be positive");
        this.items = new double[capacity];
        this.size = -1;
    }

    /**
     * Pushes an element on top of the stack.
     *
     * @param element Element to add
     */
    public final void pushDouble(double element) {
        // The array grows when the top index reaches the last slot. The new length is floor(old *
        // 1.2) + 1, so 5 grows to 7 and 7 grows to 9.
        if (this.size + 1 == ((double[]) this.items).length) {
            double[] old = (double[]) this.items;
            double oldLength = old.length;
            double[] grown = new double[(int) (oldLength * 1.2) + 1];
            System.arraycopy(old, 0, grown, 0, old.length);
            this.items = grown;
        }
        ((double[]) this.items)[++this.size] = element;
    }

    /**
     * Pops the top element of the stack.
     *
     * @return Element at the top of the stack
     */
    public final double popDouble() {
        if (this.size == -1) {
            throw (new EmptyStackException());
        } else {
            // size is the top index, so this reads the top slot and then decrements.
            return ((double[]) this.items)[this.size--];
        }
    }
}
