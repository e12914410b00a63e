package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

/**
 * The trigger variables for each trigger target: {@code new} and {@code old} are lists of the
 * target SObject, {@code newMap} and {@code oldMap} maps from Id to it,
 * {@code isInsert} and the other flags Booleans, {@code size} an Integer.
 */
public final class TriggerVariableMap {
    private final Map<String, TriggerVariable> variables = new HashMap<>();

    /**
     * Null when the name is no trigger variable.
     */
    public TriggerVariable get(TypeInfo referencingType, TypeInfo targetType, String name) {
        String lowerName = name.toLowerCase();
        // The key is the target's lowercased bytecode name, a dot, and the lowercased name; for
        // example "Foo" and "New" give "foo.new". A null result is not stored, so unknown names
        // are looked up again on each call and yield null.
        return variables.computeIfAbsent(targetType.getBytecodeName().toLowerCase() + "." + lowerName, key -> {
            TypeInfo type = typeOf(targetType, lowerName);
            // The first caller's spelling becomes the variable's name. Later calls with other
            // casing get the same instance.
            return type == null ? null : new TriggerVariable(name, type);
        });
    }

    private static TypeInfo typeOf(TypeInfo targetType, String lowerName) {
        // Matching on the lowered name makes trigger variable names case-insensitive.
        switch (lowerName) {
            case "new":
            case "old":
                return GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(targetType));
            case "newmap":
            case "oldmap":
                return GenericTypeInfoFactory.create(TypeInfos.MAP, ImmutableList.of(TypeInfos.ID, targetType));
            case "isinsert":
            case "isupdate":
            case "isdelete":
            case "isundelete":
            case "isbefore":
            case "isafter":
            case "isexecuting":
                return TypeInfos.BOOLEAN;
            case "size":
                return TypeInfos.INTEGER;
            default:
                return null;
        }
    }
}
