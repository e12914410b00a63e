package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * { statements }: a block, whose locals are visible only inside it. It is returnable when one of
 * its statements is.
 */
public class BlockStatement extends Statement {
    private final List<Statement> statements;
    private boolean firstStatementEmitted;

    public BlockStatement(AstNode definingNode, Location loc, List<Statement> statements) {
        super(definingNode, loc);
        this.statements = statements;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                statements.forEach(s -> s.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Popping in finally keeps the variable scope balanced even when a statement throws.
        // Locals declared in the block are gone afterwards.
        symbols.variables().pushBlock();
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);
                // A returnable statement does not stop validation, so the statements after it are
                // still checked.
                if (statement.isReturnable()) {
                    setReturnable();
                }
            }
        } finally {
            symbols.variables().popBlock();
        }
        // Any invalid statement marks the whole block invalid.
        if (scope.getErrors().isInvalid(statements)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The flag is never reset, so once emitFirstStatement has run, every later emit starts at
        // index 1.
        for (int i = firstStatementEmitted ? 1 : 0; i < statements.size(); i++) {
            statements.get(i).emit(emitter);
        }
    }

    /**
     * Emits the first statement ahead of the rest, as a constructor's this(...) or super(...) call
     * must run before its other code; emit then skips it.
     */
    public void emitFirstStatement(Emitter emitter) {
        // On an empty block the flag stays false, and emit has nothing to skip.
        if (!statements.isEmpty()) {
            statements.get(0).emit(emitter);
            firstStatementEmitted = true;
        }
    }
}
