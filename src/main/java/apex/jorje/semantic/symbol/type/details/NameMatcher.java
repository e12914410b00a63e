/*
 * Shared stateless match block that gives a compilation unit's declared name. Classes, interfaces
 * and enums use their body's name, a trigger uses its own name, and an anonymous block gets the
 * fixed name Anonymous.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;

public final class NameMatcher implements CompilationUnit.MatchBlock<String> {
    private static final NameMatcher INSTANCE = new NameMatcher();

    private NameMatcher() {
    }

    public static NameMatcher get() {
        return INSTANCE;
    }

    @Override
    public String _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.TriggerDeclUnit x) {
        // A trigger has no body declaration here, so its name is read from the unit itself.
        return x.name.getValue();
    }

    @Override
    public String _case(CompilationUnit.AnonymousBlockUnit x) {
        return "Anonymous";
    }
}
