package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A method or field declared on a type.
 */
public interface Member {
    TypeInfo getDefiningType();

    String getName();

    ModifierGroup getModifiers();
}
