package apex.jorje.semantic.symbol.type;

/**
 * The type of a modifier keyword; the constants are in {@link ModifierTypeInfos}.
 */
public final class ModifierTypeInfo extends ModifierOrAnnotationTypeInfo {
    ModifierTypeInfo(String apexName, boolean bytecodeVisible) {
        super(apexName, true, bytecodeVisible);
    }
}
