/*
 * Builds Method nodes. create wraps a prepared StandardMethodInfoBuilder and a body statement.
 * createUserMethod turns a parsed declaration into that pair: it adds modifiers implied by the
 * enclosing unit type and chooses between a return type and a constructor. It then converts the
 * body, or uses NOOP when there is none.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

public final class MethodFactory {
    private MethodFactory() {
    }

    public static Method create(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
        return new Method(definingNode, builder, root);
    }

    public static Method createUserMethod(AstNode definingNode, MethodDecl decl) {
        TypeInfo definingType = definingNode.getDefiningType();
        ModifierGroupBuilder modifiers = ModifierGroup.builder()
            .setLoc(decl.loc)
            .setVersion(VersionUtil.get(definingNode))
            .addModifiers(decl.modifiers);
        // This snapshot reflects only what the source wrote and is used for the checks below. The
        // builder keeps collecting, and the second build() includes any added modifiers.
        ModifierGroup written = modifiers.build();
        // Interface methods are made abstract and, when no access keyword was written, get GLOBAL
        // if the interface is global and PUBLIC otherwise. For example, `void m();` in a global
        // interface ends up ABSTRACT and GLOBAL.
        if (definingType.getUnitType() == UnitType.INTERFACE) {
            if (!written.has(ModifierTypeInfos.ABSTRACT)) {
                modifiers.addModifiers(ModifierTypeInfos.ABSTRACT);
            }
            if (!written.some(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED,
                    ModifierTypeInfos.PRIVATE)) {
                modifiers.addModifiers(definingType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                    ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC);
            }
        } else if (definingType.getUnitType() == UnitType.ANONYMOUS && !written.has(ModifierTypeInfos.STATIC)) {
            // Methods declared in an anonymous unit are made static unless already written static.
            modifiers.addModifiers(ModifierTypeInfos.STATIC);
        }
        StandardMethodInfoBuilder builder = StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setLoc(decl.name.getLoc())
            .setName(decl.name.getValue())
            .setModifiers(modifiers.build())
            .setParameters(decl.parameters.stream().map(parameter -> Parameter.create(definingNode, parameter)).toList());
        // A declaration with no return type is treated as a constructor.
        if (decl.type.isPresent()) {
            builder.setReturnType(decl.type.get());
        } else {
            builder.setConstructor();
        }
        // A missing body, such as an abstract method's, becomes Statement.NOOP, so the method
        // always has a non-null root.
        Statement root = decl.body.map(body -> AstNodes.get().create(definingNode, body)).orElse(Statement.NOOP);
        return create(definingNode, builder, root);
    }
}
