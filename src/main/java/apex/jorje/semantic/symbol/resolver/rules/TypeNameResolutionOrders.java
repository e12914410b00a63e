/*
 * Defines the default order for binding a type name split into its dotted parts: type parameters
 * of the referencing type, inner types of it and its enclosing types, the referencing type's
 * namespace, the symbol table, built-in types by Apex name, the symbol provider, component types,
 * and last, inner types of a qualified outer type. Each rule returns null when it does not apply,
 * so TypeNameResolutionOrderUtil moves on to the next one.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;

import java.util.List;

public final class TypeNameResolutionOrders {
    /**
     * Symbol-table keys are lowercase with '/' between parts, while the built-in table is keyed by
     * the dotted name; for [System, String] the fourth rule looks up "system/string" and the fifth
     * "system.string".
     */
    public static final TypeNameResolutionOrder DEFAULT = new TypeNameResolutionOrder(
        TypeNameResolutionOrders::typeParameter,
        TypeNameResolutionOrders::innerType,
        TypeNameResolutionOrders::sameNamespace,
        (symbols, referencingType, names) -> symbols.get(String.join("/", names).toLowerCase()),
        (symbols, referencingType, names) ->
            TypeInfoTables.TYPES_BY_APEX_NAME.get(String.join(".", names).toLowerCase()),
        (symbols, referencingType, names) -> provided(symbols, referencingType, String.join("/", names)),
        TypeNameResolutionOrders::component,
        TypeNameResolutionOrders::qualifiedInnerType);

    private TypeNameResolutionOrders() {
    }

    /**
     * Every reference gets the same order; the argument is not consulted.
     */
    public static TypeNameResolutionOrder get(ReferenceType reference) {
        return DEFAULT;
    }

    // a type parameter of the generic type that refers to it names its placeholder
    private static TypeInfo typeParameter(SymbolResolver symbols, TypeInfo referencingType, List<String> names) {
        return names.size() != 1 || referencingType == null ? null : referencingType.getTypeArguments().stream()
            .filter(parameter -> parameter.getApexName().equalsIgnoreCase(names.get(0))).findFirst().orElse(null);
    }

    private static TypeInfo innerType(SymbolResolver symbols, TypeInfo referencingType, List<String> names) {
        if (names.size() != 1) {
            return null;
        }
        // Walks outward from the referencing type, so the innermost match wins; a single name Foo
        // referenced inside Outer tries "outer$foo".
        for (TypeInfo type : new EnclosingTypeIterable(referencingType)) {
            TypeInfo inner = symbols.get((type.getBytecodeName() + "$" + names.get(0)).toLowerCase());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static TypeInfo sameNamespace(SymbolResolver symbols, TypeInfo referencingType, List<String> names) {
        // Only a single name applies, and only when the referencing type has a non-empty
        // namespace; the namespace prefix is added here, and the symbol provider is asked when the
        // symbol table has no entry.
        if (names.size() != 1 || referencingType == null || Namespace.isEmptyOrNull(referencingType.getNamespace())) {
            return null;
        }
        String name = referencingType.getNamespace().getNameLower() + "/" + names.get(0).toLowerCase();
        TypeInfo type = symbols.get(name);
        return type != null ? type : provided(symbols, referencingType, name);
    }

    /**
     * Matches exactly three parts whose first is component in any case, such as component.ns.Name,
     * and has the symbol provider build that type from the parsed namespace and the last part.
     */
    private static TypeInfo component(SymbolResolver symbols, TypeInfo referencingType, List<String> names) {
        return names.size() == 3 && names.get(0).equalsIgnoreCase("component")
            ? symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, Namespaces.parse(names.get(1)),
                names.get(2))
            : null;
    }

    private static TypeInfo qualifiedInnerType(SymbolResolver symbols, TypeInfo referencingType,
            List<String> names) {
        if (names.size() < 2) {
            return null;
        }
        // Resolves every part but the last through the resolver, then looks up the last part as a
        // nested type of that outer, so [A, B] becomes A's bytecode name plus "$b", lowercased;
        // outer is used without a null check.
        TypeInfo outer = symbols.lookupTypeInfo(referencingType, names.subList(0, names.size() - 1));
        return outer.isResolved()
            ? symbols.get((outer.getBytecodeName() + "$" + names.get(names.size() - 1)).toLowerCase())
            : null;
    }

    /**
     * Lowercases before asking the symbol provider, matching the lowercase keys the other rules
     * use.
     */
    private static TypeInfo provided(SymbolResolver symbols, TypeInfo referencingType, String name) {
        return symbols.getSymbolProvider().find(symbols, referencingType, name.toLowerCase());
    }
}
