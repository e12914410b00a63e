package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.symbol.type.UnitType;

/**
 * The kind of a unit.
 */
public final class UnitTypeMatcher implements CompilationUnit.MatchBlock<UnitType> {
    private static final UnitTypeMatcher INSTANCE = new UnitTypeMatcher();

    private UnitTypeMatcher() {
    }

    public static UnitTypeMatcher get() {
        return INSTANCE;
    }

    @Override
    public UnitType _case(CompilationUnit.ClassDeclUnit x) {
        return UnitType.CLASS;
    }

    @Override
    public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
        return UnitType.INTERFACE;
    }

    @Override
    public UnitType _case(CompilationUnit.EnumDeclUnit x) {
        return UnitType.ENUM;
    }

    @Override
    public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
        return UnitType.TRIGGER;
    }

    @Override
    public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
        return UnitType.ANONYMOUS;
    }
}
