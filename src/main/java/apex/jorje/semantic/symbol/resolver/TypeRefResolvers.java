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

/**
 * The resolver for each kind of type ref.
 */
public final class TypeRefResolvers {
    /**
     * A qualified name, with type arguments if any.
     */
    private static final TypeRefResolver CLASS = (symbols, referencingType, typeRef, reference) -> {
        TypeRef.ClassTypeRef ref = (TypeRef.ClassTypeRef) typeRef;
        TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, ref.names, reference);
        if (ref.typeArguments.isEmpty()) {
            return type;
        }
        List<TypeInfo> arguments = ref.typeArguments.stream()
            .map(argument -> symbols.lookupTypeInfo(referencingType, argument))
            .collect(ImmutableList.toImmutableList());
        return GenericTypeInfoFactory.create(symbols, type, arguments);
    };

    /**
     * {@code T[]} is {@code List<T>}.
     */
    private static final TypeRefResolver ARRAY = (symbols, referencingType, typeRef, reference) -> {
        TypeInfo held = symbols.lookupTypeInfo(referencingType, ((TypeRef.ArrayTypeRef) typeRef).heldType);
        return GenericTypeInfoFactory.create(symbols, TypeInfos.LIST, ImmutableList.of(held));
    };

    /**
     * {@code java:a.b.C} names a JDK or runtime class by its bytecode name, in trusted sources only.
     */
    private static final TypeRefResolver JAVA = (symbols, referencingType, typeRef, reference) -> {
        List<String> names = ((TypeRef.JavaTypeRef) typeRef).names.stream()
            .map(Identifier::getValue)
            .collect(Collectors.toList());
        TypeInfo type = referencingType.getCodeUnitDetails().isTrusted()
            ? TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(String.join("/", names).toLowerCase())
            : null;
        return type != null ? type : UnresolvedTypeInfoFactory.create(names);
    };

    private static final TypeRef.MatchBlock<TypeRefResolver> MATCH = new TypeRef.MatchBlock<TypeRefResolver>() {
        @Override
        public TypeRefResolver _case(TypeRef.ClassTypeRef x) {
            return CLASS;
        }

        @Override
        public TypeRefResolver _case(TypeRef.ArrayTypeRef x) {
            return ARRAY;
        }

        @Override
        public TypeRefResolver _case(TypeRef.JavaTypeRef x) {
            return JAVA;
        }
    };

    private TypeRefResolvers() {
    }

    public static TypeRefResolver get(TypeRef typeRef) {
        return typeRef.match(MATCH);
    }
}
