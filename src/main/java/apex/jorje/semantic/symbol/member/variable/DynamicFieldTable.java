/*
 * A field table that stores no fields and computes each one on lookup through its Lookup callback,
 * which receives the resolver, the referencing type and the name. The inherited get still applies
 * its static or instance filter to whatever the callback returns.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class DynamicFieldTable extends FieldTable {
    @FunctionalInterface
    public interface Lookup {
        DynamicFieldInfo lookup(SymbolResolver symbols, TypeInfo referencingType, String name);
    }

    private final Lookup lookup;

    public DynamicFieldTable(Lookup lookup) {
        this.lookup = lookup;
    }

    @Override
    protected FieldInfo find(SymbolResolver symbols, TypeInfo referencingType, String name) {
        return lookup.lookup(symbols, referencingType, name);
    }
}
