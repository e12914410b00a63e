/*
 * Models an if statement with an optional else branch and handles it in three passes: traverse
 * walks the condition and branches for a visitor, validate checks them and decides whether the
 * whole statement is returnable, and emit writes the jumps. emit relies on validate having run,
 * because the returnable flags it reads are set there and in the branches' own validation.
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

import java.util.Optional;

/**
 * if (condition) statement [else statement]; returnable when both branches are.
 */
public class IfElseBlockStatement extends Statement {
    /**
     * Emitted through emitCondition, which must leave a value that IFEQ can test, since the jump
     * to the else part is taken when that value is zero.
     */
    private final Expression condition;
    private final Statement ifStatement;
    /**
     * Empty when the source has no else; in that case the statement is never marked returnable,
     * because the condition may be false and control then runs past it.
     */
    private final Optional<Statement> elseStatement;

    public IfElseBlockStatement(AstNode definingNode, Location loc, Expression condition, Statement ifStatement,
            Optional<Statement> elseStatement) {
        super(definingNode, loc);
        this.condition = condition;
        this.ifStatement = ifStatement;
        this.elseStatement = elseStatement;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are walked only when visit returns true, in source order: condition, then
        // branch, then else; visitEnd runs either way.
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                condition.traverse(visitor, scope);
                ifStatement.traverse(visitor, scope);
                elseStatement.ifPresent(s -> s.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The &= keeps evaluating every right-hand side, so the branch and the else are validated
        // and report their own errors even after the condition has failed.
        boolean valid = Conditions.validate(symbols, scope, this, condition);
        valid &= Conditions.validateBranch(symbols, scope, ifStatement);
        if (elseStatement.isPresent()) {
            valid &= Conditions.validateBranch(symbols, scope, elseStatement.get());
            // Returnable only when both branches are; for example, an if that returns and an else
            // that throws leaves no path to the code after the statement.
            if (ifStatement.isReturnable() && elseStatement.get().isReturnable()) {
                setReturnable();
            }
        }
        // The statement is marked invalid without a message of its own when any part failed.
        if (!valid) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Label elseLabel = new Label();
        // Records the statement's line as executed before the condition is evaluated.
        emitter.emitStatementExecuted(getLoc(), false, false);
        condition.emitCondition(emitter);
        // IFEQ jumps when the value is zero, so a false condition skips the then branch and lands
        // at elseLabel.
        emitter.emitJump(getLoc(), Opcodes.IFEQ, elseLabel);
        ifStatement.emit(emitter);
        if (elseStatement.isPresent()) {
            Label end = new Label();
            // When the then branch is returnable, control never reaches its end, so the jump past
            // the else is left out; the end label is still placed but nothing jumps to it.
            if (!ifStatement.isReturnable()) {
                emitter.emitJump(getLoc(), Opcodes.GOTO, end);
            }
            emitter.emit(elseLabel);
            elseStatement.get().emit(emitter);
            emitter.emit(end);
        } else {
            // With no else, the false jump lands right after the then branch.
            emitter.emit(elseLabel);
        }
    }
}
