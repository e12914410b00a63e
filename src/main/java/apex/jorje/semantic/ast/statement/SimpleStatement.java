package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A generated statement that only emits code: it has no children and nothing to validate. It is
 * returnable unless told otherwise, since generated bodies end with their own return.
 */
public abstract class SimpleStatement extends Statement {
    public enum Returnable {
        YES,
        NO
    }

    protected SimpleStatement(AstNode definingNode) {
        this(definingNode, Returnable.YES);
    }

    protected SimpleStatement(AstNode definingNode, Returnable returnable) {
        this(definingNode, returnable, Locations.NONE);
    }

    /**
     * The shorter constructors default to returnable and to Locations.NONE.
     */
    protected SimpleStatement(AstNode definingNode, Returnable returnable, Location loc) {
        super(definingNode, loc);
        if (returnable == Returnable.YES) {
            setReturnable();
        }
    }

    /**
     * No children: the visitor is not called even for this node itself.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }
}
