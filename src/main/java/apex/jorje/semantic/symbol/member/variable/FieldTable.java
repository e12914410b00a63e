package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.MoreMaps;

import java.util.Map;

/**
 * The fields and properties a type declares itself, by name without regard to case. Inherited
 * fields are not copied in: VariableResolver walks the parents.
 */
public class FieldTable {
    /**
     * Which fields a lookup may find.
     */
    public enum LookupMode {
        INSTANCE_VARIABLE,
        STATIC_VARIABLE,
        ANY;

        boolean matches(FieldInfo field) {
            return this == ANY || field.isStatic() == (this == STATIC_VARIABLE);
        }
    }

    private final Map<String, FieldInfo> fields = MoreMaps.newCaseInsensitiveMap();

    /**
     * @return false, leaving the table as it was, when a field of that name is present
     */
    public boolean add(FieldInfo field) {
        return fields.putIfAbsent(field.getName(), field) == null;
    }

    /**
     * Null when there is no such field, or when it is static and the mode asks for instance
     * fields, or the other way round.
     */
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        FieldInfo field = find(symbols, referencingType, name);
        return field != null && mode.matches(field) ? field : null;
    }

    protected FieldInfo find(SymbolResolver symbols, TypeInfo referencingType, String name) {
        return fields.get(name);
    }
}
