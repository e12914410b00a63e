/*
 * Holds a type's fields keyed by name regardless of case, and looks one up filtered by whether it
 * is static. Subclasses replace find to supply fields another way, while get keeps the filtering.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.MoreMaps;

import java.util.Map;

public class FieldTable {
    public enum LookupMode {
        INSTANCE_VARIABLE,
        STATIC_VARIABLE,
        ANY;

        boolean matches(FieldInfo field) {
            // ANY accepts every field; otherwise the field's static flag must equal whether the
            // mode is STATIC_VARIABLE, so INSTANCE_VARIABLE rejects static fields.
            return this == ANY || field.isStatic() == (this == STATIC_VARIABLE);
        }
    }

    private final Map<String, FieldInfo> fields = MoreMaps.newCaseInsensitiveMap();

    public boolean add(FieldInfo field) {
        // The first field added under a name is kept. A later field whose name differs only in
        // case is refused, and the call returns false.
        return fields.putIfAbsent(field.getName(), field) == null;
    }

    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        FieldInfo field = find(symbols, referencingType, name);
        return field != null && mode.matches(field) ? field : null;
    }

    protected FieldInfo find(SymbolResolver symbols, TypeInfo referencingType, String name) {
        return fields.get(name);
    }
}
