/*
 * Shared stateless match block that pulls the declared interface references out of a compilation
 * unit. Classes and interfaces give their body's interface list; enums, triggers and anonymous
 * blocks give an empty list.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class InterfaceTypeRefsMatcher implements CompilationUnit.MatchBlock<List<TypeRef>> {
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final InterfaceTypeRefsMatcher INSTANCE = new InterfaceTypeRefsMatcher();

    private InterfaceTypeRefsMatcher() {
    }

    public static InterfaceTypeRefsMatcher get() {
        return INSTANCE;
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.interfaces;
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.interfaces;
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.EnumDeclUnit x) {
        return ImmutableList.of();
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.TriggerDeclUnit x) {
        return ImmutableList.of();
    }

    @Override
    public List<TypeRef> _case(CompilationUnit.AnonymousBlockUnit x) {
        return ImmutableList.of();
    }
}
