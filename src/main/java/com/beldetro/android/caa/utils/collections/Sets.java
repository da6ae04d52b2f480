package com.beldetro.android.caa.utils.collections;

import java.util.HashSet;

/**
 * Creates sets, so callers need not repeat the type arguments.
 */
public class Sets {

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
}
