/*
 * Shared stateless match block that gives the type a trigger is declared on, as a TypeReference
 * still to be resolved. Other unit kinds get a reference with a null TypeRef, whose resolve keeps
 * returning null.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.semantic.symbol.type.reference.TypeReference;

import com.google.common.collect.ImmutableList;

public final class TriggerTargetTypeMatcher implements CompilationUnit.MatchBlock<TypeReference> {
    private static final TriggerTargetTypeMatcher INSTANCE = new TriggerTargetTypeMatcher();

    private TriggerTargetTypeMatcher() {
    }

    public static TriggerTargetTypeMatcher get() {
        return INSTANCE;
    }

    @Override
    public TypeReference _case(CompilationUnit.ClassDeclUnit x) {
        // The cast selects the TypeRef constructor over the TypeInfo one, which a bare null would
        // make ambiguous.
        return new TypeReference((TypeRef) null);
    }

    @Override
    public TypeReference _case(CompilationUnit.InterfaceDeclUnit x) {
        return new TypeReference((TypeRef) null);
    }

    @Override
    public TypeReference _case(CompilationUnit.EnumDeclUnit x) {
        return new TypeReference((TypeRef) null);
    }

    @Override
    public TypeReference _case(CompilationUnit.TriggerDeclUnit x) {
        // Wraps the trigger's target name in a class type ref with no type arguments, so it
        // resolves later like any written type.
        return new TypeReference(TypeRefs.newClassTypeRef(x.target, ImmutableList.of()));
    }

    @Override
    public TypeReference _case(CompilationUnit.AnonymousBlockUnit x) {
        return new TypeReference((TypeRef) null);
    }
}
