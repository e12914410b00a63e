/*
 * Lists a type and its ancestors (super type and interfaces), each once and breadth first. The
 * list is rebuilt eagerly on each iterator() call.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ExtendedTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public ExtendedTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        ImmutableList.Builder<TypeInfo> all = ImmutableList.builder();
        // Duplicates are found through TypeInfoEquivalence rather than equals, so an interface
        // reached over two paths is listed once.
        Set<Equivalence.Wrapper<TypeInfo>> seen = new HashSet<>();
        Deque<TypeInfo> pending = new ArrayDeque<>();
        pending.add(type);
        while (!pending.isEmpty()) {
            // remove takes from the head while add appends at the tail, which gives the
            // breadth-first order.
            TypeInfo current = pending.remove();
            if (!seen.add(TypeInfoEquivalence.wrap(current))) {
                continue;
            }
            all.add(current);
            // A type whose parents are unresolved is still listed but adds no parents.
            if (current.parents().isResolved()) {
                if (current.parents().superType() != null) {
                    pending.add(current.parents().superType());
                }
                pending.addAll(current.parents().immediateInterfaces());
            }
        }
        return all.build().iterator();
    }
}
