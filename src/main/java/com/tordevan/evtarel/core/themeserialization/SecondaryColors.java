/*
 * Holds an ordered list of ARGB color ints in a growable array plus a separate count, so only the
 * first count slots hold live colors. Colors are appended through addColor, which raises the count
 * through setCount before writing, while clear, fillBlack, fillRemainderBlack and replace reset or
 * rebuild the same list in place.
 */
package com.tordevan.evtarel.core.themeserialization;

import android.graphics.Color;

import androidx.annotation.Keep;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * JSON-friendly wrapper around a color array and its count.
 */
@Keep
public final class SecondaryColors {
    public static final int MAX_SUPPORTED_COUNT = 5;
    public static final Companion Companion = new Companion();
    private int[] array;
    private int count;

    public SecondaryColors() {
        // Starts with MAX_SUPPORTED_COUNT + 1 slots, so five colors fit without the array ever
        // growing.
        array = new int[MAX_SUPPORTED_COUNT + 1];
    }

    private void ensureCapacity(int count) {
        if (array.length < count) {
            // Grows to two more than requested; for example, asking for 7 slots when 6 are
            // allocated gives 9, keeping the old entries and zeroing the new ones.
            int[] newArray = new int[count + 2];
            for (int i = 0; i < newArray.length; i++) {
                newArray[i] = i < array.length ? array[i] : 0;
            }
            array = newArray;
        }
    }

    public void addColor(int color) {
        // The count must rise first so that ensureCapacity makes room for the new last index,
        // count - 1.
        setCount(count + 1);
        array[count - 1] = color;
    }

    public void addHex(long colorInHex) {
        // Keeps only the low 32 bits, so 0xFF2040FFL becomes the ARGB int with the same bit
        // pattern.
        int color = (int) (colorInHex & 0xFFFFFFFFL);
        addColor(color);
    }

    public void clear() {
        setCount(0);
    }

    public void fillBlack() {
        clear();
        for (int i = 0; i < MAX_SUPPORTED_COUNT; i++) {
            addColor(Color.BLACK);
        }
    }

    public void fillRemainderBlack() {
        // Pads from the current count up to five entries; with five or more already present,
        // nothing is added.
        for (int i = count; i < MAX_SUPPORTED_COUNT; i++) {
            addColor(Color.BLACK);
        }
    }

    public int get(int index) {
        if (index < 0 || index >= count) throw new IndexOutOfBoundsException("requested index " + index + ", size was " + count);
        return array[index];
    }

    public int getCount() {
        return count;
    }

    public SecondaryColors replace(Function1<? super SecondaryColors, Unit> block) {
        clear();
        block.invoke(this);
        return this;
    }

    public void setCount(int count) {
        // Lowering the count never shrinks the array; old values above the count stay in place,
        // but get rejects their indexes.
        this.count = count;
        ensureCapacity(count);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder().append("SecondaryColors(");
        for (int i = 0; i < count; i++) {
            // Masks to an unsigned value so that opaque colors print as ff followed by the rest,
            // not as a negative number.
            long num = array[i] & 0xFFFFFFFFL;
            String numAsHex = Long.toString(num, 16);
            builder.append('#').append(numAsHex).append(',');
        }
        builder.append(')');
        String string = builder.toString();
        return string;
    }

    public static final class Companion {}
}
