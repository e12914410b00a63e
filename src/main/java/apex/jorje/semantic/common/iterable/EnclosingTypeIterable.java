package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

public final class EnclosingTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public EnclosingTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new AbstractIterator<TypeInfo>() {
            private TypeInfo next = type;

            @Override
            protected TypeInfo computeNext() {
                if (next == null) {
                    return endOfData();
                }
                TypeInfo current = next;
                next = current.getEnclosingType();
                return current;
            }
        };
    }
}
