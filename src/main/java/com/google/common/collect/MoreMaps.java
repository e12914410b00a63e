/*
 * Map helpers: a String-keyed map whose lookups ignore case, and an empty immutable map instead of
 * null.
 */
package com.google.common.collect;

import java.util.Map;
import java.util.TreeMap;

public final class MoreMaps {
    private MoreMaps() {
    }

    public static <V> Map<String, V> newCaseInsensitiveMap() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    public static <K, V> Map<K, V> toEmptyMap(Map<K, V> map) {
        return map == null ? ImmutableMap.of() : map;
    }
}
