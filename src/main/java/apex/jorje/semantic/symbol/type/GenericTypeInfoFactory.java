/*
 * Builds parameterized types from a raw type and its type arguments. The result takes its names,
 * namespace and modifiers from the root type. When the argument count matches the root's
 * placeholders, parents, methods and fields are rewritten so that each placeholder becomes the
 * matching argument; otherwise the root's tables are shared as they are. Methods keep their
 * declared signature and fields their stored type, with casts where the visible type differs, and
 * the resolver-taking create returns one canonical instance per equivalent type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    /**
     * A candidate is built on every call, but only the first one stored under an equivalent key in
     * the compiler service's table is kept, so equivalent generics share one instance and later
     * candidates are dropped.
     */
    public static TypeInfo create(SymbolResolver symbols, TypeInfo rawType, List<TypeInfo> typeArguments) {
        GenericTypeInfo candidate = create(rawType, typeArguments);
        return symbols.getCompilerService().getCanonicalGenerics()
                .computeIfAbsent(TypeInfoEquivalence.wrap(candidate), key -> candidate);
    }

    public static GenericTypeInfo create(TypeInfo rawType, List<TypeInfo> typeArguments) {
        // Starts from the root, so applying arguments to an already parameterized type begins
        // again from its generic definition.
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
        List<TypeInfo> parameters = root.getTypeArguments();
        // the root's parents and members with the type arguments in place of its placeholders
        if (parameters.size() == typeArguments.size()) {
            UnaryOperator<TypeInfo> substitution = type -> substitute(type, parameters, typeArguments);
            builder.setParents(ParentTable.substituted(root.parents(), substitution))
                .setMethods(type -> MethodTable.of(root.methods().all().stream()
                    .map(method -> substitute(method, substitution)).toArray(MethodInfo[]::new)))
                .setFields(type -> new FieldTable() {
                    @Override
                    protected FieldInfo find(SymbolResolver symbols, TypeInfo referencingType, String name) {
                        // Each lookup finds the field on the root by name with LookupMode.ANY and
                        // wraps it; a missing field stays null.
                        FieldInfo field = root.fields().get(symbols, referencingType, name, LookupMode.ANY);
                        return field != null ? new ParameterizedField(field, substitution.apply(field.getType())) : null;
                    }
                });
        }
        // The result is unresolved if the root or any argument is unresolved, so the resolution
        // rules pass over it.
        if (!root.isResolved() || typeArguments.stream().anyMatch(argument -> !argument.isResolved())) {
            builder.setUnresolved();
        }
        // Parents were set above, so buildResolved keeps them instead of defaulting to none.
        return builder.buildResolved();
    }

    /**
     * A placeholder named T erases to java/lang/Object, has no parents and counts as resolved.
     */
    public static TypeInfo createPlaceholder(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexName(name)
                .setBytecodeName("java/lang/Object")
                .setPlaceholder()
                .setParents(ParentTable.NONE)
                .buildResolved();
    }

    private static TypeInfo substitute(TypeInfo type, List<TypeInfo> parameters, List<TypeInfo> arguments) {
        // A placeholder is matched by its position in the parameter list, and a nested generic
        // type is rebuilt with its own arguments substituted: with parameters [T] and arguments
        // [String], List<T> becomes List<String>, while a non-generic type is returned unchanged.
        int index = parameters.indexOf(type);
        return index >= 0 ? arguments.get(index) : !GenericTypeInfoUtil.isGenericType(type) ? type
                : create(type, type.getTypeArguments().stream()
                        .map(argument -> substitute(argument, parameters, arguments)).toList());
    }

    // called as declared, with an erased result cast to its substituted type
    private static MethodInfo substitute(MethodInfo method, UnaryOperator<TypeInfo> substitution) {
        TypeInfo returnType = substitution.apply(method.getReturnType());
        StandardMethodInfoBuilder builder = StandardMethodInfo.builder()
                .setDefiningType(method.getDefiningType())
                .setLoc(method.getLoc())
                .setName(method.getName())
                .setModifiers(method.getModifiers())
                .setGenerated(method.getGenerated())
                .setReturnType(returnType)
                .setHiddenParameterTypes(method.getSignature().getParameterTypes().stream()
                        .map(substitution).toArray(TypeInfo[]::new))
                .setEmitSignature(method.getEmitSignature());
        if (method.isConstructor()) {
            builder.setConstructor();
        }
        // A changed return type, or a method already duck typed, makes the copy duck typed; for T
        // get() on Box<String>, the return type becomes String, which differs from the
        // placeholder.
        if (method.isDuckTyped() || !TypeInfoEquivalence.isEquivalent(returnType, method.getReturnType())) {
            builder.setDuckTyped();
        }
        return builder.build();
    }

    /**
     * A field as a parameterized type shows it: of the substituted type, its erased value cast on load.
     */
    private static final class ParameterizedField implements FieldInfo {
        private final FieldInfo field;
        private final TypeInfo type;

        private ParameterizedField(FieldInfo field, TypeInfo type) {
            this.field = field;
            this.type = type;
        }

        @Override
        public TypeInfo getDefiningType() {
            return field.getDefiningType();
        }

        @Override
        public String getName() {
            return field.getName();
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        @Override
        public ModifierGroup getModifiers() {
            return field.getModifiers();
        }

        @Override
        public void emitLoad(Emitter emitter, Location loc) {
            field.emitLoad(emitter, loc);
            // A CHECKCAST follows the inner load only when the substituted type differs from the
            // declared one, so a field declared T and read through Box<String> is cast to String.
            if (!TypeInfoEquivalence.isEquivalent(type, field.getType())) {
                emitter.emitType(loc, Opcodes.CHECKCAST, type);
            }
        }

        @Override
        public void emitStore(Emitter emitter, Location loc) {
            // Stores go through unchanged, with no cast.
            field.emitStore(emitter, loc);
        }
    }
}
