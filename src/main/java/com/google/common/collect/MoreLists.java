/*
 * Supplies a stream collector that gathers elements into an immutable list, presizing the builder
 * to the expected count; partial builders merge by appending.
 */
package com.google.common.collect;

import java.util.List;
import java.util.stream.Collector;

public final class MoreLists {
    private MoreLists() {
    }

    public static <T> Collector<T, ?, List<T>> toImmutableList(int expectedSize) {
        return Collector.<T, ImmutableList.Builder<T>, List<T>>of(
            () -> ImmutableList.builderWithExpectedSize(expectedSize),
            ImmutableList.Builder::add,
            (a, b) -> a.addAll(b.build()),
            ImmutableList.Builder::build);
    }
}
