/*
 * Turns one declaration statement such as `Integer a, b;` into one Field per declarator. Every
 * Field gets the same declared type and one shared ModifierGroup, built from the statement's
 * location and modifiers and the defining node's version.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.util.VersionUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class FieldFactory {
    private FieldFactory() {
    }

    public static List<Field> createFields(AstNode definingNode, VariableDecls decls) {
        ModifierGroup modifiers = ModifierGroup.builder()
            .setLoc(decls.loc)
            .setVersion(VersionUtil.get(definingNode))
            .addModifiers(decls.modifiers)
            .build();
        ImmutableList.Builder<Field> fields = ImmutableList.builder();
        for (VariableDecl decl : decls.decls) {
            // Only the name differs between the Fields.
            fields.add(new Field(definingNode, decls.type, modifiers, decl.name));
        }
        return fields.build();
    }
}
