/*
 * Builds the public static method named execute that holds an anonymous block's top-level
 * statements, at the block's location.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

final class ExecuteMethod {
    private ExecuteMethod() {
    }

    static Method create(AstNode node, TypeInfo type, Location loc, List<Stmnt> stmnts) {
        ModifierGroup modifiers = ModifierGroup.builder()
            .setLoc(loc)
            .addModifiers(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.STATIC)
            .build();
        // The statements are wrapped into one synthetic block statement at the unit's location, so
        // the whole script body becomes a single method body. An empty statement list gives an
        // empty block.
        return MethodFactory.create(node, StandardMethodInfo.builder()
                .setDefiningType(type)
                .setLoc(loc)
                .setName("execute")
                .setModifiers(modifiers),
            AstNodes.get().create(node, Stmnt._BlockStmnt(loc, stmnts)));
    }
}
