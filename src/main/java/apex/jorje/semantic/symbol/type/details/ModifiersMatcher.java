package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Modifier;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The modifiers and annotations a unit declares; triggers and anonymous blocks have none.
 */
public final class ModifiersMatcher implements CompilationUnit.MatchBlock<List<Modifier>> {
    private static final ModifiersMatcher INSTANCE = new ModifiersMatcher();

    private ModifiersMatcher() {
    }

    public static ModifiersMatcher get() {
        return INSTANCE;
    }

    @Override
    public List<Modifier> _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.modifiers;
    }

    @Override
    public List<Modifier> _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.modifiers;
    }

    @Override
    public List<Modifier> _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.modifiers;
    }

    @Override
    public List<Modifier> _case(CompilationUnit.TriggerDeclUnit x) {
        return ImmutableList.of();
    }

    @Override
    public List<Modifier> _case(CompilationUnit.AnonymousBlockUnit x) {
        return ImmutableList.of();
    }
}
