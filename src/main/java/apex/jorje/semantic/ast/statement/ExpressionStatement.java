/*
 * Wraps one expression as a statement. Traversal visits the expression only when the visitor's
 * visit returns true, while visitEnd always runs. Validation marks the statement invalid whenever
 * the expression is, and emission marks the statement executed before emitting the expression with
 * its value discarded.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * An expression run for its effect; its value is discarded.
 */
public class ExpressionStatement extends Statement {
    private final Expression expression;

    public ExpressionStatement(AstNode definingNode, Location loc, Expression expression) {
        super(definingNode, loc);
        this.expression = expression;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                expression.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(getLoc(), false, false);
        // emitDiscarded is used instead of emit because nothing consumes the value.
        expression.emitDiscarded(emitter);
    }
}
