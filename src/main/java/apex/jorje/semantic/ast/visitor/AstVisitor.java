/*
 * Declares the callbacks each node's traverse method makes: visit before the children, whose
 * result decides whether they are walked, and visitEnd after, which the traverse methods shown
 * here call either way. Each node type gets its own overload pair, so an implementation overrides
 * only the types it cares about. Each visit default defers to visitNode, and each visitEnd default
 * does nothing.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * T is the scope type passed unchanged down the walk, such as a ValueScope that collects a result.
 */
public interface AstVisitor<T extends Scope> {
    /** What each visit method does unless overridden: whether to walk the node's children. */
    default boolean visitNode(AstNode node, T scope) {
        // Returning false means a visitor that overrides nothing opens no node and sees only the
        // nodes it is handed directly, each through visit and visitEnd.
        return false;
    }

    /**
     * Overriding visitNode alone changes the answer for every node type whose visit is left at its
     * default.
     */
    default boolean visit(UserClass node, T scope) {
        return visitNode(node, scope);
    }

    /**
     * Runs after the children were walked, or right after visit when they were not, so post-order
     * work goes here.
     */
    default void visitEnd(UserClass node, T scope) {
    }

    default boolean visit(UserTrigger node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(UserTrigger node, T scope) {
    }

    default boolean visit(UserInterface node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(UserInterface node, T scope) {
    }

    default boolean visit(UserEnum node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(UserEnum node, T scope) {
    }

    default boolean visit(AnonymousClass node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(AnonymousClass node, T scope) {
    }

    default boolean visit(UserClassMethods node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(UserClassMethods node, T scope) {
    }

    default boolean visit(UserExceptionMethods node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(UserExceptionMethods node, T scope) {
    }

    /**
     * A method's visit decides whether its body is walked.
     */
    default boolean visit(Method node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(Method node, T scope) {
    }

    default boolean visit(Field node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(Field node, T scope) {
    }

    default boolean visit(Property node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(Property node, T scope) {
    }

    default boolean visit(Annotation node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(Annotation node, T scope) {
    }

    /**
     * Left at its default, a block's statements are not walked; a visitor that needs only some of
     * them can descend by hand in visitEnd.
     */
    default boolean visit(BlockStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(BlockStatement node, T scope) {
    }

    /**
     * For a method body, true leads to its root statement; the constructor preamble is not one of
     * its children.
     */
    default boolean visit(MethodBlockStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(MethodBlockStatement node, T scope) {
    }

    /**
     * True here makes the walk reach the statement's expression.
     */
    default boolean visit(ExpressionStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ExpressionStatement node, T scope) {
    }

    /**
     * True walks each initializer that is present, in declaration order.
     */
    default boolean visit(VariableDeclarationStatements node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(VariableDeclarationStatements node, T scope) {
    }

    default boolean visit(FieldDeclarationStatements node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(FieldDeclarationStatements node, T scope) {
    }

    /**
     * True walks the condition, then the then branch, then the else branch when there is one.
     */
    default boolean visit(IfElseBlockStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(IfElseBlockStatement node, T scope) {
    }

    /**
     * True walks the condition and then the body, once each; the walk does not repeat for loop
     * passes.
     */
    default boolean visit(WhileLoopStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(WhileLoopStatement node, T scope) {
    }

    default boolean visit(ForEachStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ForEachStatement node, T scope) {
    }

    /**
     * True walks the returned value only when there is one.
     */
    default boolean visit(ReturnStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ReturnStatement node, T scope) {
    }

    /**
     * True walks the thrown expression.
     */
    default boolean visit(ThrowStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ThrowStatement node, T scope) {
    }

    default boolean visit(DmlStatement node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(DmlStatement node, T scope) {
    }

    /**
     * Expression overloads follow the same pattern; statements reach them only when their own
     * visit returned true.
     */
    default boolean visit(LiteralExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(LiteralExpression node, T scope) {
    }

    default boolean visit(VariableExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(VariableExpression node, T scope) {
    }

    default boolean visit(ThisVariableExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ThisVariableExpression node, T scope) {
    }

    default boolean visit(MethodCallExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(MethodCallExpression node, T scope) {
    }

    /**
     * Called for a this(...) call node.
     */
    default boolean visit(ThisMethodCallExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(ThisMethodCallExpression node, T scope) {
    }

    /**
     * Called for a super(...) call node.
     */
    default boolean visit(SuperMethodCallExpression node, T scope) {
        return visitNode(node, scope);
    }

    /**
     * A visitor can record the node here even when visit returned false, since visitEnd still
     * runs.
     */
    default void visitEnd(SuperMethodCallExpression node, T scope) {
    }

    default boolean visit(NewObjectExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(NewObjectExpression node, T scope) {
    }

    default boolean visit(BinaryExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(BinaryExpression node, T scope) {
    }

    default boolean visit(BooleanExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(BooleanExpression node, T scope) {
    }

    default boolean visit(PrefixExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(PrefixExpression node, T scope) {
    }

    /**
     * Assignment nodes use the same visit and visitEnd pair as every other type.
     */
    default boolean visit(AssignmentExpression node, T scope) {
        return visitNode(node, scope);
    }

    default void visitEnd(AssignmentExpression node, T scope) {
    }

    /**
     * For a query expression, visitNode decides whether its children are walked unless this is
     * overridden.
     */
    default boolean visit(SoqlExpression node, T scope) {
        return visitNode(node, scope);
    }

    /**
     * The last overload pair; a node type without a pair here cannot be told apart by a visitor.
     */
    default void visitEnd(SoqlExpression node, T scope) {
    }
}
