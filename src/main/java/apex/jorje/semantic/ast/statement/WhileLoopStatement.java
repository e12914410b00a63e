/*
 * Models a while loop. validate checks the condition and the body, and emit writes a loop that
 * tests the condition at the top of each pass and jumps back after the body. The statement is
 * never marked returnable, because a false condition lets control continue past it.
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

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * while (condition) statement.
 */
public class WhileLoopStatement extends Statement {
    private final Expression condition;
    private final Statement body;

    public WhileLoopStatement(AstNode definingNode, Location loc, Expression condition, Statement body) {
        super(definingNode, loc);
        this.condition = condition;
        this.body = body;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                condition.traverse(visitor, scope);
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        boolean valid = Conditions.validate(symbols, scope, this, condition);
        // validateBranch is called before && valid is read, so the body is validated even when the
        // condition has already failed.
        if (!(Conditions.validateBranch(symbols, scope, body) && valid)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Label start = new Label();
        Label end = new Label();
        // The start label sits before the line record, so each pass records the line again before
        // re-testing the condition.
        emitter.emit(start);
        emitter.emitStatementExecuted(getLoc(), false, false);
        condition.emitCondition(emitter);
        // A false condition, left as zero, jumps past the body and the back jump.
        emitter.emitJump(getLoc(), Opcodes.IFEQ, end);
        body.emit(emitter);
        // After the body, control always returns to the condition test.
        emitter.emitJump(getLoc(), Opcodes.GOTO, start);
        emitter.emit(end);
    }
}
