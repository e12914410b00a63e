package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import java.util.List;
import java.util.stream.Collectors;

public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    public static TypeInfo create(SymbolResolver symbols, TypeInfo rawType, List<TypeInfo> typeArguments) {
        GenericTypeInfo candidate = create(rawType, typeArguments);
        return symbols.getCompilerService().getCanonicalGenerics()
                .computeIfAbsent(TypeInfoEquivalence.wrap(candidate), key -> candidate);
    }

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

    public static TypeInfo createPlaceholder(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexName(name)
                .setBytecodeName("java/lang/Object")
                .setPlaceholder()
                .setParents(ParentTable.NONE)
                .buildResolved();
    }
}
