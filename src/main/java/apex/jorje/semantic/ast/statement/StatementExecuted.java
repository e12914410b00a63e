package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;

/**
 * Generated code that only records a line as executed, for a declaration with no code of its own
 * (a property, an inner class).
 */
public final class StatementExecuted extends SimpleStatement {
    private final boolean additional;
    private final boolean suppressed;

    private StatementExecuted(AstNode definingNode, Location loc, boolean additional, boolean suppressed) {
        // Not returnable: it only records a line, and control goes on past it.
        super(definingNode, Returnable.NO, loc);
        this.additional = additional;
        this.suppressed = suppressed;
    }

    /**
     * @param additional whether the line is also an additional code location
     * @param suppressed whether the line is also a suppressed code location
     */
    public static StatementExecuted createSynthetic(AstNode definingNode, Location loc, boolean additional,
            boolean suppressed) {
        // additional and suppressed are passed unchanged to emitStatementExecuted.
        return new StatementExecuted(definingNode, loc, additional, suppressed);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(getLoc(), additional, suppressed);
    }
}
