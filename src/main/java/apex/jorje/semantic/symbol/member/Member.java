/*
 * The shared view of a type member: the type that declares it, its name and its modifiers.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface Member {
    TypeInfo getDefiningType();

    String getName();

    ModifierGroup getModifiers();
}
