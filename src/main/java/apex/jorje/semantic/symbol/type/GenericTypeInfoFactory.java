package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Instances of generic types, such as {@code List<String>}, and type parameters.
 */
public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    /**
     * One instance per compiler for each equivalent type (kept in the compiler's canonical
     * generics). An instance shares its raw type's bytecode name, members and parents; an
     * unresolved raw type or argument gives an unresolved instance.
     */
    public static TypeInfo create(SymbolResolver symbols, TypeInfo rawType, List<TypeInfo> typeArguments) {
        GenericTypeInfo candidate = create(rawType, typeArguments);
        Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonical =
                symbols.getCompilerService().getCanonicalGenerics();
        return canonical.computeIfAbsent(TypeInfoEquivalence.wrap(candidate), key -> candidate);
    }

    /**
     * An instance not shared with the compiler's canonical ones, for code without a resolver
     * (the trigger variables).
     */
    public static GenericTypeInfo create(TypeInfo rawType, List<TypeInfo> typeArguments) {
        TypeInfo root = GenericTypeInfoUtil.getRootType(rawType);
        GenericTypeInfo.Builder builder = GenericTypeInfo.builder()
                .setTypeArguments(typeArguments)
                .setRootType(root)
                .setApexName(root.getApexName() + typeArguments.stream()
                        .map(TypeInfo::getApexName)
                        .collect(Collectors.joining(", ", "<", ">")))
                .setBytecodeName(root.getBytecodeName())
                .setNamespace(root.getNamespace())
                .setModifiers(root.getModifiers())
                .setParents(root.parents())
                .setMethods(type -> root.methods())
                .setFields(type -> root.fields());
        if (!root.isResolved() || typeArguments.stream().anyMatch(argument -> !argument.isResolved())) {
            builder.setUnresolved();
        }
        return builder.buildResolved();
    }

    /**
     * A type parameter: named as written, erased to Object in bytecode.
     */
    public static TypeInfo createPlaceholder(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexName(name)
                .setBytecodeName("java/lang/Object")
                .setPlaceholder()
                .setParents(ParentTable.NONE)
                .buildResolved();
    }
}
