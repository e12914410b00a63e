package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Shared groups for types and members the compiler makes itself.
 */
public final class ModifierGroups {
    public static final ModifierGroup NONE = ModifierGroup.builder().build();
    /**
     * For the Page and Label types, which user code cannot declare or extend.
     */
    public static final ModifierGroup HIDDEN = ModifierGroup.builder().build();
    public static final ModifierGroup ONLY_GLOBAL = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL).build();
    public static final ModifierGroup GLOBAL_STATIC = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC).build();

    private ModifierGroups() {
    }
}
