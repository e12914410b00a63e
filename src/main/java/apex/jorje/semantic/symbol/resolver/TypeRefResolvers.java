/*
 * Chooses a resolver for each kind of parsed type reference by matching on it, with one lambda
 * each for class, array and Java references. The returned resolver does the work later, when
 * called with the resolver and referencing type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

public final class TypeRefResolvers {
    private static final TypeRef.MatchBlock<TypeRefResolver> MATCH = new TypeRef.MatchBlock<TypeRefResolver>() {
        @Override
        public TypeRefResolver _case(TypeRef.ClassTypeRef ref) {
            return (symbols, referencingType, typeRef, reference) -> {
                TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, ref.names, reference);
                // A reference with no type arguments is returned as looked up. Otherwise each
                // argument is resolved on its own, and a generic type is built from the base type
                // and those arguments.
                if (ref.typeArguments.isEmpty()) {
                    return type;
                }
                List<TypeInfo> arguments = ref.typeArguments.stream()
                    .map(argument -> symbols.lookupTypeInfo(referencingType, argument))
                    .collect(ImmutableList.toImmutableList());
                return GenericTypeInfoFactory.create(symbols, type, arguments);
            };
        }

        @Override
        public TypeRefResolver _case(TypeRef.ArrayTypeRef ref) {
            // An array reference becomes a List of its held type, so Integer[] resolves the same
            // as List<Integer>.
            return (symbols, referencingType, typeRef, reference) -> GenericTypeInfoFactory.create(symbols,
                TypeInfos.LIST, ImmutableList.of(symbols.lookupTypeInfo(referencingType, ref.heldType)));
        }

        @Override
        public TypeRefResolver _case(TypeRef.JavaTypeRef ref) {
            return (symbols, referencingType, typeRef, reference) -> {
                List<String> names = ref.names.stream().map(Identifier::getValue).collect(Collectors.toList());
                // Only trusted code units may name bytecode types. The names are joined with
                // slashes and lower-cased, so a.b.C looks up a/b/c. Any other unit, or an unknown
                // name, gets an unresolved type built from the names.
                TypeInfo type = referencingType.getCodeUnitDetails().isTrusted()
                    ? TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(String.join("/", names).toLowerCase())
                    : null;
                return type != null ? type : UnresolvedTypeInfoFactory.create(names);
            };
        }
    };

    private TypeRefResolvers() {
    }

    public static TypeRefResolver get(TypeRef typeRef) {
        return typeRef.match(MATCH);
    }
}
