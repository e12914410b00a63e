/*
 * Turns the parser's data tree into semantic nodes and holds small helpers that the node classes
 * share. The create overloads dispatch on the parsed variant with pattern-matching instanceof
 * chains and convert children recursively. They pass the same defining node down, so every built
 * node knows its enclosing type. A variant that is not listed, including null, throws
 * UnexpectedCodePathException. One shared instance is handed out by get, while the protected
 * constructor still allows subclasses.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AstNodes {
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final AstNodes INSTANCE = new AstNodes();

    protected AstNodes() {
    }

    public static AstNodes get() {
        return INSTANCE;
    }

    public static TypeInfo getDefiningType(AstNode node) {
        // Null-tolerant: asking for the type of an absent node gives null instead of throwing.
        return node == null ? null : node.getDefiningType();
    }

    /**
     * Pushes the node before running the walk and pops it in finally, so the scope's stack stays
     * balanced even when the walk throws. Without the finally, a failure in one child would leave
     * a stale node on top for the nodes walked after it.
     */
    public static <T extends Scope> void traverse(AstNode node, T scope, Runnable walk) {
        scope.push(node);
        try {
            walk.run();
        } finally {
            scope.pop(node);
        }
    }

    public static <T> Iterable<T> filterNotNull(List<T> list) {
        // Returns a lazy view, not a copy: null entries are skipped on each iteration, and later
        // changes to the list show through.
        return Iterables.filter(list, Objects::nonNull);
    }

    /**
     * Picks the compilation kind from the unit's variant. Classes, interfaces and enums receive
     * the defining node so that inner types know their outer type. Triggers and anonymous blocks
     * are built without one.
     */
    public Compilation create(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit unit) {
        // A unit with parse errors is not built from its partial tree; its parse errors stand alone.
        if (definingNode == null && !errors.isEmpty()) {
            // Only a unit without a defining node falls back here. An inner type is still built
            // when errors already exist, so the outer type keeps it.
            return Compilation.INVALID;
        } else if (unit instanceof CompilationUnit.ClassDeclUnit x) {
            return new UserClass(errors, source, definingNode, x);
        } else if (unit instanceof CompilationUnit.InterfaceDeclUnit x) {
            return new UserInterface(errors, source, definingNode, x);
        } else if (unit instanceof CompilationUnit.EnumDeclUnit x) {
            return new UserEnum(errors, source, definingNode, x);
        } else if (unit instanceof CompilationUnit.TriggerDeclUnit x) {
            return new UserTrigger(errors, source, x);
        } else if (unit instanceof CompilationUnit.AnonymousBlockUnit x) {
            return new AnonymousClass(errors, source, x);
        }
        // Reached for a unit variant not handled above, or a null unit.
        throw new UnexpectedCodePathException();
    }

    public FieldDeclarationStatements create(AstNode definingNode, VariableDecls decls) {
        return new FieldDeclarationStatements(definingNode, decls);
    }

    public Property create(Errors errors, AstNode definingNode, PropertyDecl decl) {
        return new Property(errors, definingNode, decl);
    }

    public List<Statement> createStatements(AstNode definingNode, List<Stmnt> stmnts) {
        // Maps the statements in order into an immutable list. A null statement reaches the
        // fallthrough in create and throws there.
        return stmnts.stream().map(stmnt -> create(definingNode, stmnt)).collect(ImmutableList.toImmutableList());
    }

    /**
     * Children are converted before their parent node is built, in argument order, so a condition
     * is converted before its branches. Optional parts, such as an else branch or a return value,
     * stay optional through Optional.map, so a missing else gives Optional.empty.
     */
    public Statement create(AstNode definingNode, Stmnt stmnt) {
        if (stmnt instanceof Stmnt.BlockStmnt x) {
            // Nested blocks recurse through createStatements and become nested BlockStatements.
            return new BlockStatement(definingNode, x.loc, createStatements(definingNode, x.stmnts));
        } else if (stmnt instanceof Stmnt.VariableDeclStmnt x) {
            // The declarations are handed over in parsed form rather than converted here.
            return new VariableDeclarationStatements(definingNode, x.variableDecls);
        } else if (stmnt instanceof Stmnt.ExpressionStmnt x) {
            return new ExpressionStatement(definingNode, x.loc, create(definingNode, x.expr));
        } else if (stmnt instanceof Stmnt.IfElseStmnt x) {
            return new IfElseBlockStatement(definingNode, x.loc, create(definingNode, x.condition),
                    create(definingNode, x.ifStmnt), x.elseStmnt.map(s -> create(definingNode, s)));
        } else if (stmnt instanceof Stmnt.WhileLoop x) {
            return new WhileLoopStatement(definingNode, x.loc, create(definingNode, x.condition),
                    create(definingNode, x.stmnt));
        } else if (stmnt instanceof Stmnt.ForEachLoop x) {
            // Both the loop and the DML statement receive the whole parsed node alongside their
            // converted children, where most cases pass only its location.
            return new ForEachStatement(definingNode, x, create(definingNode, x.iterable),
                    create(definingNode, x.stmnt));
        } else if (stmnt instanceof Stmnt.ReturnStmnt x) {
            return new ReturnStatement(definingNode, x.loc, x.expr.map(e -> create(definingNode, e)));
        } else if (stmnt instanceof Stmnt.ThrowStmnt x) {
            return new ThrowStatement(definingNode, x.loc, create(definingNode, x.expr));
        } else if (stmnt instanceof Stmnt.DmlStmnt x) {
            return new DmlStatement(definingNode, x, create(definingNode, x.expr));
        }
        throw new UnexpectedCodePathException();
    }

    public List<Expression> createExpressions(AstNode definingNode, List<Expr> exprs) {
        // Same as createStatements, but for expressions: order is kept and a null element throws
        // in create.
        return exprs.stream().map(expr -> create(definingNode, expr)).collect(ImmutableList.toImmutableList());
    }

    /**
     * Some parsed variants share a semantic class. A plain name and a field access both become
     * VariableExpression, and this and super both become ThisVariableExpression.
     */
    public Expression create(AstNode definingNode, Expr expr) {
        if (expr instanceof Expr.LiteralExpr x) {
            return new LiteralExpression(definingNode, x);
        } else if (expr instanceof Expr.VariableExpr x) {
            // A bare name has no target expression, so the target is Optional.empty and the parsed
            // name list is kept whole.
            return new VariableExpression(definingNode, x.loc, Optional.empty(), x.names);
        } else if (expr instanceof Expr.ThisVariableExpr x) {
            return new ThisVariableExpression(definingNode, x.loc, false);
        } else if (expr instanceof Expr.SuperVariableExpr x) {
            // super is modelled as a this-reference with the flag set to true.
            return new ThisVariableExpression(definingNode, x.loc, true);
        } else if (expr instanceof Expr.FieldExpr x) {
            // A field access becomes a variable lookup on a converted target with a one-element
            // name list.
            return new VariableExpression(definingNode, x.loc, Optional.of(create(definingNode, x.target)),
                    ImmutableList.of(x.name));
        } else if (expr instanceof Expr.MethodCallExpr x) {
            // The target is optional: an unqualified call keeps Optional.empty.
            return new MethodCallExpression(definingNode, x.loc, x.target.map(e -> create(definingNode, e)),
                    x.names, createExpressions(definingNode, x.args));
        } else if (expr instanceof Expr.ThisMethodCallExpr x) {
            return new ThisMethodCallExpression(definingNode, x.loc, createExpressions(definingNode, x.args));
        } else if (expr instanceof Expr.SuperMethodCallExpr x) {
            return new SuperMethodCallExpression(definingNode, x.loc, createExpressions(definingNode, x.args));
        } else if (expr instanceof Expr.NewObjectExpr x) {
            return new NewObjectExpression(definingNode, x.loc, x.type, createExpressions(definingNode, x.args));
        } else if (expr instanceof Expr.BinaryExpr x) {
            return new BinaryExpression(definingNode, x.loc, create(definingNode, x.left), x.op,
                    create(definingNode, x.right));
        } else if (expr instanceof Expr.BooleanExpr x) {
            return new BooleanExpression(definingNode, x.loc, create(definingNode, x.left), x.op,
                    create(definingNode, x.right));
        } else if (expr instanceof Expr.PrefixExpr x) {
            return new PrefixExpression(definingNode, x.loc, x.op, create(definingNode, x.expr));
        } else if (expr instanceof Expr.AssignmentExpr x) {
            return new AssignmentExpression(definingNode, x.loc, create(definingNode, x.target),
                    create(definingNode, x.value));
        } else if (expr instanceof Expr.SoqlExpr x) {
            // Bind expressions sit inside the where clause. They are gathered into a list first,
            // so they can be converted like any other expression. A query without a where clause
            // gets an empty bind list.
            List<Expr> binds = new ArrayList<>();
            x.query.where.ifPresent(c -> SoqlExpression.collectBinds(c, binds));
            return new SoqlExpression(definingNode, x.loc, x.query, createExpressions(definingNode, binds));
        }
        throw new UnexpectedCodePathException();
    }
}
