package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The rules that bind a written type name, tried in order; the first resolved type wins.
 */
public final class TypeNameResolutionOrder {
    /**
     * Binds the name parts, or answers null when the rule does not apply or finds nothing.
     */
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
