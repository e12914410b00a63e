package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A type written in source, bound on first resolve. A reference without a type ref (a unit that
 * is not a trigger has no target) resolves to null.
 */
public final class TypeReference {
    private final TypeRef ref;
    private TypeInfo type;

    public TypeReference(TypeRef ref) {
        this.ref = ref;
    }

    /**
     * A reference already bound, for types the compiler makes up; it has no type ref.
     */
    public TypeReference(TypeInfo type) {
        this.ref = null;
        this.type = type;
    }

    public TypeRef getRef() {
        return ref;
    }

    public TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType) {
        if (type == null && ref != null) {
            type = symbols.lookupTypeInfo(referencingType, ref);
        }
        return type;
    }

    /**
     * The type bound by the last resolve, or null before it.
     */
    public TypeInfo get() {
        return type;
    }
}
