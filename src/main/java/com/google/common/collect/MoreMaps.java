package com.google.common.collect;

import java.util.Map;
import java.util.TreeMap;

/**
 * Map helpers beside Guava's {@link Maps}.
 */
public final class MoreMaps {
    private MoreMaps() {
    }

    /**
     * A mutable map whose String keys match without regard to case.
     */
    public static <V> Map<String, V> newCaseInsensitiveMap() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * The map itself, or an empty map for null.
     */
    public static <K, V> Map<K, V> toEmptyMap(Map<K, V> map) {
        return map == null ? ImmutableMap.of() : map;
    }
}
