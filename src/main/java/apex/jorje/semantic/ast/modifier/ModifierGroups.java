/*
 * Shared ModifierGroup constants built once at class load: two groups with no modifiers, one
 * holding only GLOBAL, and one holding GLOBAL and STATIC; the class cannot be instantiated.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public final class ModifierGroups {
    public static final ModifierGroup NONE = ModifierGroup.builder().build();
    public static final ModifierGroup HIDDEN = ModifierGroup.builder().build();
    public static final ModifierGroup ONLY_GLOBAL = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL).build();
    public static final ModifierGroup GLOBAL_STATIC = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC).build();

    private ModifierGroups() {
    }
}
