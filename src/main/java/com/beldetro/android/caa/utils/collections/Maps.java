package com.beldetro.android.caa.utils.collections;

import java.util.HashMap;

/**
 * Creates maps, so callers need not repeat the type arguments.
 */
public class Maps {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
