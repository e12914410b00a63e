/*
 * Runs the rules of a resolution order one by one against a name and returns the first resolved
 * type that a rule finds, using one shared stateless instance.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public final class TypeNameResolutionOrderUtil {
    private static final TypeNameResolutionOrderUtil INSTANCE = new TypeNameResolutionOrderUtil();

    private TypeNameResolutionOrderUtil() {
    }

    public static TypeNameResolutionOrderUtil get() {
        return INSTANCE;
    }

    public TypeInfo bindToType(SymbolResolver symbols, TypeInfo referencingType, TypeNameResolutionOrder order,
            List<String> names) {
        for (TypeNameResolutionOrder.Rule rule : order.getRules()) {
            TypeInfo type = rule.lookup(symbols, referencingType, names);
            // A null or unresolved result does not stop the search, so later rules still run; if
            // no rule succeeds the result is null.
            if (type != null && type.isResolved()) {
                return type;
            }
        }
        return null;
    }
}
