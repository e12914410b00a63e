/*
 * Builds the field table of a VfComponentTypeInfo component, holding two fields, facets and
 * expressions. Each is a holder whose type is a synthetic global type named after the component
 * and sharing its bytecode name. That type's fields come from a dynamic table created by
 * DynamicFieldTables.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

public final class VfComponentFields {
    private VfComponentFields() {
    }

    public static FieldTable create(VfComponentTypeInfo component) {
        FieldTable table = new FieldTable();
        table.add(holder(component, "facets", DynamicFieldTables.createFacetsTable(component)));
        table.add(holder(component, "expressions", DynamicFieldTables.createExpressionsTable(component)));
        return table;
    }

    private static FieldInfo holder(VfComponentTypeInfo component, String name, FieldTable fields) {
        TypeInfo type = StandardTypeInfoImpl.builder()
            .setApexName(component.getApexName() + "." + name)
            .setBytecodeName(component.getBytecodeName())
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setFields(fields)
            .buildResolved();
        // The load emitter writes nothing, so reaching a holder leaves the stack unchanged and
        // only its inner fields produce code; with no store emitter the holder is read-only.
        return DynamicFieldInfo.builder()
            .setDefiningType(component)
            .setType(type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setName(name)
            .setLoadEmitter((emitter, info, context) -> { })
            .build();
    }
}
