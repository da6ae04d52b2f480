package com.beldetro.android.caa.utils.collections;

import android.util.SparseArray;

/**
 * Shared zero-length int array; it has no elements, so one instance can serve every caller.
 */
public class Arrays {

    /**
     * Creates a new {@link SparseArray}.
     * 
     * @return A new {@link SparseArray}.
     */
    public static <E> SparseArray<E> newSparseArray() {
        return new SparseArray<E>();
    }

    public static final int[] sEmptyIntArray = new int[0];

}
