/*
 * Models a method body and, for a user-written constructor, the preamble that runs before it.
 * validate first puts the parameters in scope as locals, then finds a leading this(...) or
 * super(...) call, builds and validates the preamble, and validates the body. emit writes the
 * preamble, when validate created one, followed by the body, so validate must run before emit. A
 * body-less method carries the shared NOOP statement as its root.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.ConstructorCallExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

/**
 * The body of a method: its root statement, NOOP when it has none. Its parameters are the first
 * locals in scope. A constructor written by the user also gets a preamble that runs the super
 * constructor call and the class's initializers.
 */
public class MethodBlockStatement extends Statement {
    /**
     * Finds the this(...) or super(...) call a constructor starts with, as the preamble does.
     */
    private static final AstVisitor<ValueScope<ConstructorCallExpression>> FIRST_CONSTRUCTOR_CALL =
            new AstVisitor<ValueScope<ConstructorCallExpression>>() {
                // Blocks are not opened by default visiting, so this descends by hand into only
                // the first statement, or NOOP when the block is empty; nested blocks recurse the
                // same way, so { { super(); } } still finds the call.
                @Override
                public void visitEnd(BlockStatement node, ValueScope<ConstructorCallExpression> scope) {
                    MoreIterables.getFirst(node.getStatements(), Statement.NOOP).traverse(this, scope);
                }

                // Only an expression statement has its expression walked; any other first
                // statement is not opened, so the scope keeps its null default.
                @Override
                public boolean visit(ExpressionStatement node, ValueScope<ConstructorCallExpression> scope) {
                    return true;
                }

                @Override
                public void visitEnd(SuperMethodCallExpression node, ValueScope<ConstructorCallExpression> scope) {
                    // Reached when the expression statement's own expression is the call; a call
                    // nested inside another expression is not found, because that outer
                    // expression's children are not walked.
                    scope.setValue(node);
                }

                @Override
                public void visitEnd(ThisMethodCallExpression node, ValueScope<ConstructorCallExpression> scope) {
                    scope.setValue(node);
                }
            };

    /**
     * Supplies the parameters, the constructor flag and the location used by validate.
     */
    private final Method method;
    private final Statement root;
    /**
     * Stays null until validate builds it, and only for a user-defined constructor with a body.
     */
    private Statement preamble;

    public MethodBlockStatement(Method method, Statement root) {
        // The body's location becomes this node's location, so root must be non-null; NOOP stands
        // for no body.
        super(method, root.getLoc());
        this.method = method;
        this.root = root;
    }

    public boolean hasBody() {
        // Compared by identity with the shared NOOP instance.
        return root != Statement.NOOP;
    }

    /**
     * Whether control never runs off the end of the body, so the emitted code needs no return of
     * its own.
     */
    public boolean isLastStatementReturnable() {
        // Same answer as isReturnable, read from the root statement.
        return root.isReturnable();
    }

    @Override
    public boolean isReturnable() {
        return root.isReturnable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                root.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        MethodInfo info = method.getMethodInfo();
        for (Parameter parameter : info.getParameters()) {
            // Each parameter is added as a local before the body is validated, so the body can
            // refer to it; add returning false means the name is already taken, which is reported
            // while the loop goes on with the rest.
            if (!symbols.variables().add(parameter.getLocalInfo())) {
                scope.getErrors().markInvalid(this, parameter.getLoc(),
                        I18nSupport.getLabel("duplicate.variable", parameter.getLocalInfo().getName()));
            }
        }
        // Generated constructors and body-less ones get no preamble.
        if (info.isConstructor() && info.getGenerated().isUserDefined() && hasBody()) {
            // null is the default, left when the body does not begin with a this(...) or
            // super(...) call.
            ConstructorCallExpression call = ValueScope.evaluate(root, FIRST_CONSTRUCTOR_CALL, null);
            if (call != null) {
                call.setFirstStatement();
            }
            // Validated before the root, reporting into the same scope.
            preamble = new ConstructorPreambleStatement(method, info.getLoc(), root);
            preamble.validate(symbols, scope);
        }
        root.validate(symbols, scope);
        // Only the root's validity is passed up to this node.
        if (scope.getErrors().isInvalid(root)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (preamble != null) {
            // Emitted before the root, so the preamble's code runs ahead of the user's statements.
            preamble.emit(emitter);
        }
        root.emit(emitter);
    }
}
