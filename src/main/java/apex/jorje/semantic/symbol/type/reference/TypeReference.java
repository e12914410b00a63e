/*
 * Holds either a source type reference to resolve lazily or an already known type. resolve looks
 * the reference up and caches the result, while get returns whatever is cached without looking
 * anything up.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class TypeReference {
    private final TypeRef ref;
    private TypeInfo type;

    public TypeReference(TypeRef ref) {
        this.ref = ref;
    }

    public TypeReference(TypeInfo type) {
        this.ref = null;
        this.type = type;
    }

    public TypeRef getRef() {
        return ref;
    }

    public TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType) {
        if (type == null && ref != null) {
            // A null lookup result leaves type null, so the next resolve call looks the reference
            // up again.
            type = symbols.lookupTypeInfo(referencingType, ref);
        }
        return type;
    }

    public TypeInfo get() {
        return type;
    }
}
