/*
 * Modifier descriptor that fixes the superclass's second flag to true and forwards only the
 * bytecode-visibility flag.
 */
package apex.jorje.semantic.symbol.type;

public final class ModifierTypeInfo extends ModifierOrAnnotationTypeInfo {
    ModifierTypeInfo(String apexName, boolean bytecodeVisible) {
        super(apexName, true, bytecodeVisible);
    }
}
