package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * A field or property of a type.
 */
public interface FieldInfo extends Variable, Member {
    default boolean isStatic() {
        return getModifiers().has(ModifierTypeInfos.STATIC);
    }
}
