/*
 * Resolves type names, injected bytecode names, methods and variables for one compiler, and keeps
 * per-resolver state: a case-insensitive map of types compiled so far, a cache from internal types
 * to resolved types, one Label type per namespace, and a single Page type. Name-list lookups first
 * normalize empty parts and turn away names that are too long or trigger-internal, then pass the
 * parts to the resolution-order rules. In that path any name that does not bind becomes an
 * unresolved type, not null. Method and variable lookups create a fresh MethodResolver or
 * VariableResolver per call, and the context and provider accessors forward to the compiler.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.common.base.MoreStrings;
import apex.common.base.Result;
import apex.common.collect.MoreIterables;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.LabelMethods;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrder;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrderUtil;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;
import apex.jorje.services.Version;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.MoreLists;
import com.google.common.collect.MoreMaps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class StandardSymbolResolver implements SymbolResolver {

    /**
     * Used with Lists.transform, which gives a lazy view of identifier values rather than a copied
     * list.
     */
    private static final Function<Identifier, String> TO_NAME = Identifier::getValue;
    private final ApexCompiler compiler;
    /**
     * Keyed by bytecode name and case-insensitive, so lookups succeed whatever the casing. Filled
     * only through add.
     */
    private final Map<String, TypeInfo> compiledTypesByLowerName;
    private final TriggerVariableMap triggerVariableMap;
    /**
     * Keyed by the lower-cased namespace name and filled lazily by getLabelTypeInfo.
     */
    private final Map<String, TypeInfo> labelTypes;
    /**
     * Built once in the constructor and returned by both getPageTypeInfo and find.
     */
    private final TypeInfo pageType;
    /**
     * Cache for lookupTypeInfo(TypeInfo, InternalTypeInfo). The public constructor starts it
     * empty; the test constructor can pre-fill it.
     */
    private final Map<InternalTypeInfo, TypeInfo> internalTypeToActualType;

    @VisibleForTesting
    interface LookupOnResolver {
        TypeInfo lookup(StandardSymbolResolver instance, TypeInfo referencingType, InternalTypeInfo type);
    }

    /**
     * The default resolves the internal type's lookup name with the DEFAULT resolution order.
     */
    private static final LookupOnResolver STANDARD_LOOKUP =
            (resolver, referencingType, type) ->
                    resolver
                            .lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT,
                                    type.getLookupName())
            ;

    private final LookupOnResolver lookupOnResolver;

    public StandardSymbolResolver(ApexCompiler compiler) {
        this(compiler, STANDARD_LOOKUP, new HashMap<>());
    }

    @VisibleForTesting
    StandardSymbolResolver(ApexCompiler compiler,
                           LookupOnResolver lookupOnResolver,
                           Map<InternalTypeInfo, TypeInfo> internalTypeToActualType) {
        this.compiler = compiler;
        this.compiledTypesByLowerName = MoreMaps.newCaseInsensitiveMap();
        this.labelTypes = MoreMaps.newCaseInsensitiveMap();
        this.triggerVariableMap = new TriggerVariableMap();
        // A hidden type whose fields come from the page table, so a field access on it is answered
        // by the symbol provider's page references.
        this.pageType = StandardTypeInfoImpl.builder()
            .setApexName("System.Page")
            .setBytecodeName("com/salesforce/api/System/Page")
            .setModifiers(ModifierGroups.HIDDEN)
            .setFields(DynamicFieldTables.createPageTable())
            .buildResolved();
        this.internalTypeToActualType = internalTypeToActualType;
        this.lookupOnResolver = lookupOnResolver;
    }

    /**
     * Repairs names with empty middle parts, but only for code versions up to V196. It returns
     * empty when the version is newer, the list is empty, the first or last part is empty, or two
     * empty parts are adjacent. For example ["a","","b"] becomes ["a","b"]. For ["a","","","b"],
     * the empty part at index 1 is followed by another, so the result is empty.
     */
    static Optional<List<String>> adjustEmptyNames(List<String> names, Version version) {
        if (version.isGreaterThan(Version.V196) || names.isEmpty() || MoreIterables.getFirst(names).isEmpty()
                || Iterables.getLast(names).isEmpty()) {
            return Optional.empty();
        }

        ImmutableList.Builder<String> adjustedNamesBuilder = ImmutableList.builder();
        // The loop stops before the last part because each step peeks at the next part; the last
        // part is added after the loop.
        for (int i = 0; i < names.size() - 1; i++) {
            final String name = names.get(i);
            final String nextName = names.get(i + 1);
            // An empty name followed by another empty name is gibberish
            if (!name.isEmpty()) {
                adjustedNamesBuilder.add(name);
            } else if (name.isEmpty() && nextName.isEmpty()) {
                // Reaching this means two adjacent empty parts, which the caller treats as
                // unresolvable.
                return Optional.empty();
            }
        }
        adjustedNamesBuilder.add(Iterables.getLast(names));

        return Optional.of(adjustedNamesBuilder.build());
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type) {
        // A null resolution is stored too, but get then returns null again, so the lookup is
        // repeated on every later call.
        TypeInfo typeInfo = internalTypeToActualType.get(type);
        if (typeInfo == null) {
            typeInfo = lookupOnResolver.lookup(this, referencingType, type);
            internalTypeToActualType.put(type, typeInfo);
        }
        return typeInfo;
    }

    @Override
    public TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName) {
        // Parses the slash-separated bytecode name into a name plus type arguments and resolves it
        // recursively.
        return lookupInjectedTypeInfo(referencingType, TypeNameParser.parseBytecodeName(bytecodeName));
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef) {
        // The resolver is chosen by the kind of TypeRef. This overload resolves with
        // ReferenceType.NONE.
        TypeRefResolver resolver = TypeRefResolvers.get(typeRef);
        return resolver.resolve(this, referencingType, typeRef, ReferenceType.NONE);
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef, ReferenceType reference) {
        TypeRefResolver resolver = TypeRefResolvers.get(typeRef);
        return resolver.resolve(this, referencingType, typeRef, reference);
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names) {
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT,
                Lists.transform(names, TO_NAME));
    }

    @Override
    public ExternalDependency lookupMetadataDependency(TypeInfo referencingType, List<String> names,
            UntypedExternalDependency.DependencyType dependencyType) {
        // Only trigger dependencies are resolved; every other dependency type returns null. The
        // name parts are joined with slashes, so ["ns","t"] becomes "ns/t" before the symbol
        // provider is asked.
        if (dependencyType == UntypedExternalDependency.DependencyType.TRIGGER) {
            String bytecodeNameLower = String.join("/", names);
            SymbolProvider provider = compiler.getInput().getSymbolProvider();
            return provider.findMetadataDependency(this, referencingType, dependencyType, bytecodeNameLower);
        }
        return null;
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, List<String> names) {
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT, names);
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names,
            ReferenceType reference) {
        // The resolution order depends on the kind of reference being resolved, unlike the
        // overloads without a reference, which use DEFAULT.
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.get(reference),
                Lists.transform(names, TO_NAME));
    }

    @Override
    public Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo type, String methodName,
            List<TypeInfo> parameterTypes) {
        // A new MethodResolver is created for each call, so no method-lookup state carries over
        // between calls.
        return new MethodResolver(referencingType).lookup(context, type, methodName, parameterTypes);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo type, Identifier name) {
        return new VariableResolver(this, referencingType).lookup(referenceType, context, type, name);
    }

    @Override
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo type, List<Identifier> names) {
        return new VariableResolver(this, referencingType).lookup(referenceType, context, type, names);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType,
        ReferenceType referenceType, List<Identifier> names) {
        return new VariableResolver(this, referencingType).lookupStatic(referenceType, names);
    }

    @Override
    public boolean add(TypeInfo type) {
        // Returns false when the type is newly stored. It returns true when a type with the same
        // bytecode name, ignoring case, is already present; that first type stays and the new one
        // is dropped.
        String name = type.getBytecodeName();
        if (!compiledTypesByLowerName.containsKey(name)) {
            compiledTypesByLowerName.put(name, type);
            return false;
        }
        return true;
    }

    @Override
    public TypeInfo get(String fullNameLower) {
        // The case-insensitive map means a caller's name does not actually need to be lower-case
        // for this lookup to hit.
        return compiledTypesByLowerName.get(fullNameLower);
    }

    @Override
    public LocalVariableTable variables() {
        return compiler.getCompilerContext().variables();
    }

    @Override
    public StaticContext staticContext() {
        return compiler.getCompilerContext().staticContext();
    }

    @Override
    public FieldContext fields() {
        return compiler.getCompilerContext().fieldContext();
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        return compiler.getInput().getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    @Override
    public QueryValidator getQueryValidator() {
        return compiler.getInput().getQueryValidator();
    }

    @Override
    public CompilerService getCompilerService() {
        return compiler;
    }

    @Override
    public TriggerVariable getTriggerVariable(TypeInfo referencingType, String name) {
        // Resolves the trigger target of the top-level type that encloses the referencing type. It
        // returns null unless that target resolves to a resolved type.
        TypeInfo topLevel = TypeInfoUtil.getTopLevel(referencingType);
        TypeInfo targetType = topLevel.getCodeUnitDetails().getTriggerType().resolve(this, referencingType);
        return targetType != null && targetType.isResolved() ? triggerVariableMap.get(referencingType, targetType, name) : null;
    }

    @Override
    public TypeInfo getLabelTypeInfo(Namespace namespace) {
        // Each namespace gets its own Label type, because its fields come from a label table bound
        // to that namespace. The Label type itself is always put in the System namespace.
        TypeInfo type = labelTypes.get(namespace.getNameLower());

        if (type == null) {
            type = StandardTypeInfoImpl.builder()
                .setApexName("System.Label")
                .setBytecodeName("com/salesforce/api/System/Label")
                .setModifiers(ModifierGroups.HIDDEN)
                .setNamespace(Namespaces.SYSTEM)
                .setFields(DynamicFieldTables.createLabelTable(namespace))
                .setMethods(LabelMethods.METHODS)
                .buildResolved();
            labelTypes.put(namespace.getNameLower(), type);
        }

        return type;
    }

    @Override
    public TypeInfo getPageTypeInfo() {
        return pageType;
    }

    @VisibleForTesting
    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName) {
        // The base name is lower-cased and resolved with findFullyQualified, which never returns
        // null. With no type arguments that type is returned as is.
        TypeInfo type = findFullyQualified(referencingType, typeName.getName().toLowerCase());
        if(typeName.getArguments().isEmpty()) {
            return type;
        }
        // If this is a generic, return a generic implementation
        List<TypeInfo> typeArguments = typeName.getArguments().stream()
                .map(typeArgument -> lookupInjectedTypeInfo(referencingType, typeArgument))
                .collect(MoreLists.toImmutableList(typeName.getArguments().size()));
        // Each type argument is resolved by the same recursion, and the results are combined into
        // a generic instance of the base type.
        return GenericTypeInfoFactory.create(this, type, typeArguments);
    }

    /**
     * Normalization order matters: empty parts are handled first, then the part-count and trigger
     * checks run on the adjusted list, so a repaired name is judged by its final length.
     */
    private TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeNameResolutionOrder order, List<String> names) {
        List<String> adjustedNames = names;
        // Empty name parts are only tolerated for older versions; otherwise the name stays unresolved.
        if (MoreIterables.ensureAny(names, String::isEmpty)) {
            // The code version comes from the referencing type's code unit details, so the same
            // name can resolve differently depending on which unit refers to it.
            Optional<List<String>> adjustedNamesResult = adjustEmptyNames(names, referencingType.getCodeUnitDetails().getVersion());
            if (adjustedNamesResult.isPresent()) {
                adjustedNames = adjustedNamesResult.get();
            } else {
                return UnresolvedTypeInfoFactory.create(names);
            }
        }

        // Names with more than four parts are never resolved
        if (adjustedNames.size() > 4) {
            return UnresolvedTypeInfoFactory.create(adjustedNames);
        }
        // A leading __sfdc_trigger part, in any casing, is never bound and always yields an
        // unresolved type.
        if ("__sfdc_trigger".equalsIgnoreCase(adjustedNames.get(0))) {
            return UnresolvedTypeInfoFactory.create(adjustedNames);
        }
        // The actual search is done by the resolution-order rules for the given order; a null
        // result means no binding.
        TypeInfo type = TypeNameResolutionOrderUtil.get().bindToType(this, referencingType, order, adjustedNames);
        if (type != null) {
            assert type.isResolved() : "we bound to a type that wasn't resolved";
            return type;
        }
        return UnresolvedTypeInfoFactory.create(adjustedNames);
    }

    /**
     * Searches compiled types, then the static bytecode-name table, then the symbol provider.
     * Unlike find, it falls back to an unresolved type instead of null, and it accepts a provider
     * result without checking that it is resolved.
     */
    private TypeInfo findFullyQualified(TypeInfo referencingType, String lowerCaseFullName) {
        assert MoreStrings.isLowerCase(lowerCaseFullName);

        TypeInfo type = compiledTypesByLowerName.get(lowerCaseFullName);
        if(type != null) {
            return type;
        }

        type = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(lowerCaseFullName);
        if(type != null) {
            return type;
        }

        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        if(type != null) {
            return type;
        }

        return UnresolvedTypeInfoFactory.create(lowerCaseFullName);
    }

    /**
     * Finds the type with the given bytecode name or null if no such type is found.
     *
     * @param referencingType Type doing the lookup
     * @param lowerCaseFullName The bytecode name of the type to find.
     * @return the type or null if no type is found.
     */
    public TypeInfo find(TypeInfo referencingType, String lowerCaseFullName) {
        assert MoreStrings.isLowerCase(lowerCaseFullName);

        // Checks wrapper types first, then the Page type, then compiled types, then the symbol
        // provider. The Page type therefore wins over a compiled type with the same bytecode name.
        TypeInfo type = TypeInfoTables.WRAPPER_TYPES.get(lowerCaseFullName);
        if(type != null) {
            return type;
        }

        if(pageType.getBytecodeName().equalsIgnoreCase(lowerCaseFullName)) {
            return pageType;
        }

        type = compiledTypesByLowerName.get(lowerCaseFullName);
        if(type != null) {
            return type;
        }

        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        // A provider result that is not resolved is treated as not found, so this method returns
        // only resolved types or null.
        if(type != null && type.isResolved()) {
            return type;
        }

        return null;
    }

    @VisibleForTesting
    ApexCompiler getCompiler() {
        return compiler;
    }
}
