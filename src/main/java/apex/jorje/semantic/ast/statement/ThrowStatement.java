/*
 * Models a throw statement: validate accepts only a non-null expression whose type is assignable
 * to the exception type, and emit records the line, evaluates the expression and throws it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * throw e; of an exception.
 */
public class ThrowStatement extends Statement {
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Location loc, Expression expression) {
        super(definingNode, loc);
        this.expression = expression;
        // Always returnable, since control never continues past a throw.
        setReturnable();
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
        // An expression that already failed marks this node invalid with no second message.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (expression.isNullLiteral() || !Conversions.isAssignable(TypeInfos.EXCEPTION, expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.throw.type", expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The line is recorded before the value is evaluated; ATHROW then throws the reference
        // left on the stack.
        emitter.emitStatementExecuted(getLoc(), false, false);
        expression.emit(emitter);
        emitter.emit(getLoc(), Opcodes.ATHROW);
    }
}
