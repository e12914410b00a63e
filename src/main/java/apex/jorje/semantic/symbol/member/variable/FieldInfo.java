/*
 * A variable that is also a type member; it counts as static exactly when its modifiers include
 * STATIC.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public interface FieldInfo extends Variable, Member {
    default boolean isStatic() {
        return getModifiers().has(ModifierTypeInfos.STATIC);
    }
}
