/*
 * Shared stateless match block that returns a compilation unit's declared superclass reference.
 * Only class declarations can have one; every other unit kind answers empty.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import java.util.Optional;

public final class SuperTypeRefMatcher implements CompilationUnit.MatchBlock<Optional<TypeRef>> {
    private static final SuperTypeRefMatcher INSTANCE = new SuperTypeRefMatcher();

    private SuperTypeRefMatcher() {
    }

    public static SuperTypeRefMatcher get() {
        return INSTANCE;
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
        // The body already holds an Optional, which is returned as is and is empty when no
        // superclass is declared.
        return x.body.superClass;
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.InterfaceDeclUnit x) {
        return Optional.empty();
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.EnumDeclUnit x) {
        return Optional.empty();
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.TriggerDeclUnit x) {
        return Optional.empty();
    }

    @Override
    public Optional<TypeRef> _case(CompilationUnit.AnonymousBlockUnit x) {
        return Optional.empty();
    }
}
