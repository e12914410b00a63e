package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A field table that makes up its fields on lookup; see DynamicFieldTables.
 */
public class DynamicFieldTable extends FieldTable {
    /**
     * Answers the field of that name, or null if there is none.
     */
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
