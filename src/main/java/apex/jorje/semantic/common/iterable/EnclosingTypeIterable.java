/*
 * Iterates a type and then each enclosing type outward until getEnclosingType returns null; e.g.
 * an inner type yields itself, then its outer type. A null start yields nothing.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

public final class EnclosingTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public EnclosingTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return Stream.iterate(type, Objects::nonNull, TypeInfo::getEnclosingType).iterator();
    }
}
