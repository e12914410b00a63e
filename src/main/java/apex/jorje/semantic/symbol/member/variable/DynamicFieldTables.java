/*
 * Creates field tables whose fields are not declared up front but are built when a name is looked
 * up. Each table wraps a lambda that takes the symbol resolver, the referencing type and the name,
 * and returns a DynamicFieldInfo, or null when the name does not match. The facet and expression
 * tables serve a VfComponentTypeInfo, the label table serves the Label type of one namespace, and
 * the page table turns page names into page reference objects. Each built field carries emitters
 * that push its name and call a runtime method, so field reads and writes compile into method
 * calls.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.bcl.VfComponentEmitMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Strings;

import org.objectweb.asm.Opcodes;

public final class DynamicFieldTables {
    private DynamicFieldTables() {
    }

    /**
     * A name matches only when the component type reports it as a facet. The field is typed as an
     * Apex Pages component and its name is stored lower-cased, so both emitters always hand the
     * runtime the lower-cased name.
     */
    public static DynamicFieldTable createFacetsTable(VfComponentTypeInfo type) {
        return new DynamicFieldTable(
                (symbols, referencingType, name) -> {
                    if(type.hasFacet(name)) {
                        return DynamicFieldInfo.builder()
                                .setDefiningType(type)
                                .setType(InternalTypeInfos.APEX_PAGES_COMPONENT)
                                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                                .setName(name.toLowerCase())
                                .setLoadEmitter((emitter, info, context) -> {
                                    // A read pushes the field name and calls the facet getter
                                    // generated for the defining component type.
                                    emitter.push(context.loc, info.getName());
                                    emitter.emit(context.loc, VfComponentEmitMethods.getFacet(info.getDefiningType()));
                                })
                                .setStoreEmitter((emitter, info, context) -> {
                                    // SWAP reorders the two values already on the stack before the
                                    // name is pushed, so the setter receives its arguments in the
                                    // order it expects; without it the object and the stored value
                                    // would arrive swapped.
                                    emitter.emit(context.loc, Opcodes.SWAP);
                                    emitter.push(context.loc, info.getName());
                                    emitter.emit(context.loc, VfComponentEmitMethods.setFacet(info.getDefiningType()));
                                })
                                .build();
                    }
                    return null;
                });
    }

    /**
     * Delegates to the component's own instance field lookup and republishes only dynamic fields
     * as String-typed expression fields, keeping their modifiers and name. Declared fields,
     * missing names and dynamic fields not allowed in VF expressions all yield null.
     */
    public static DynamicFieldTable createExpressionsTable(VfComponentTypeInfo type) {
        return new DynamicFieldTable(
                (symbols, referencingType, name) -> {
                    FieldInfo field = type.fields().get(symbols, referencingType, name, FieldTable.LookupMode.INSTANCE_VARIABLE);

                    if(field instanceof DynamicFieldInfo) {
                        DynamicFieldInfo dynamicField = (DynamicFieldInfo) field;

                        if (!dynamicField.isAllowedInVfExpressions()) {
                            return null;
                        }

                        return DynamicFieldInfo.builder()
                                .setDefiningType(type)
                                .setType(TypeInfos.STRING)
                                .setModifiers(field.getModifiers())
                                .setName(field.getName())
                                .setLoadEmitter((emitter, info, context) -> {
                                    emitter.push(context.loc, info.getName());
                                    emitter.emit(context.loc, VfComponentEmitMethods.getExpression(info.getDefiningType()));
                                })
                                .setStoreEmitter((emitter, info, context) -> {
                                    // Same SWAP-then-push ordering as the facet store, here
                                    // feeding the expression setter.
                                    emitter.emit(context.loc, Opcodes.SWAP);
                                    emitter.push(context.loc, info.getName());
                                    emitter.emit(context.loc, VfComponentEmitMethods.setExpression(info.getDefiningType()));
                                })
                                .build();
                    }
                    return null;
                });
    }


    /**
     * The namespace is captured once, and the table is built per type passed to the memoized
     * initializer. Label fields are global static with only a load emitter, so they can be read
     * but not assigned.
     */
    public static Initializer<FieldTable, TypeInfo> createLabelTable(Namespace namespace) {
        return Initializers.memoize(
                type -> new DynamicFieldTable(
                    (symbols, referencingType, name) -> {
                        // Whether a label exists is left entirely to the symbol provider, given
                        // the referencing type, the captured namespace and the name.
                        if(symbols.getSymbolProvider().hasLabelField(referencingType, namespace, name)) {
                            // When the captured namespace is empty or null, the field takes the
                            // referencing type's namespace, so the emitter always has a namespace
                            // to push.
                            return DynamicFieldInfo.builder()
                                    .setDefiningType(type)
                                    .setType(TypeInfos.STRING)
                                    .setModifiers(ModifierGroups.GLOBAL_STATIC)
                                    .setNamespace(Namespace.isEmptyOrNull(namespace) ?
                                            referencingType.getNamespace() : namespace)
                                    .setName(name)
                                    .setLoadEmitter((emitter, info, context) -> {
                                        // The lookup key is two lower-cased strings: for label
                                        // Greeting in namespace ns, the emitter pushes "ns" then
                                        // "greeting" before calling the external-label method.
                                        emitter.push(context.loc, info.getNamespace().getNameLower());
                                        emitter.push(context.loc, info.getName().toLowerCase());
                                        emitter.emit(context.loc, SystemEmitMethods.GET_EXTERNAL_LABEL);
                                    }).build();
                        }
                        return null;
                    }));
    }

    /**
     * A name counts as a page only when the symbol provider returns a non-empty page reference for
     * it. The field is global static, is typed as the page reference type, and has no store
     * emitter.
     */
    public static DynamicFieldTable createPageTable() {
        return new DynamicFieldTable(
            (symbols, referencingType, name) -> {
                String pageReference = symbols.getSymbolProvider().getPageReference(referencingType, name);
                if (!Strings.isNullOrEmpty(pageReference)) {
                    // The page reference type is resolved through the resolver on each matching
                    // lookup rather than captured when the table is built.
                    TypeInfo pageReferenceType = symbols.lookupTypeInfo(referencingType, InternalTypeInfos.SYSTEM_PAGE_REFERENCE);
                    return DynamicFieldInfo.builder()
                            .setDefiningType(symbols.getPageTypeInfo())
                            .setType(pageReferenceType)
                            .setModifiers(ModifierGroups.GLOBAL_STATIC)
                            .setName(pageReference)
                            .setLoadEmitter((emitter, info, context) -> {
                                // construct a new page reference from the page name (NEW, DUP)
                                emitter.emitType(context.loc, Opcodes.NEW, info.getType());
                                // DUP keeps a second reference to the new object, because the
                                // constructor call consumes one. Without it nothing would be left
                                // on the stack as the field's value.
                                emitter.emit(context.loc, Opcodes.DUP);
                                emitter.push(context.loc, info.getName());
                                emitter.emit(context.loc, ObjectEmitMethods.constructor(info.getType(), TypeInfos.STRING));
                            })
                            .build();
                }
                return null;
            });
    }
}
