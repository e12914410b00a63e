/*
 * Holds a fixed, ordered, immutable list of lookup rules for binding a type name; each rule takes
 * the resolver, the referencing type and the name parts, and yields a type or null.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class TypeNameResolutionOrder {
    @FunctionalInterface
    public interface Rule {
        TypeInfo lookup(SymbolResolver symbols, TypeInfo referencingType, List<String> names);
    }

    private final List<Rule> rules;

    TypeNameResolutionOrder(Rule... rules) {
        this.rules = ImmutableList.copyOf(rules);
    }

    List<Rule> getRules() {
        return rules;
    }
}
