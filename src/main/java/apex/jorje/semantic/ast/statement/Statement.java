package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A statement of a method body, a block or a field initializer. A statement is returnable when
 * control never runs past its end (it returns or throws on every path); validate decides this for
 * statements whose children decide it.
 */
public abstract class Statement implements AstNode {
    /**
     * The missing statement: the body of a method declared without one.
     */
    public static final Statement NOOP = new Statement(null) {
        // NOOP does nothing in any pass and is never returnable; hasBody compares against this one
        // shared instance by identity.
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }
    };

    private final TypeInfo definingType;
    private final Location loc;
    /**
     * Starts false; only setReturnable changes it and nothing clears it. For statements that set
     * it in validate, it is only meaningful after validate.
     */
    private boolean returnable;

    protected Statement(AstNode definingNode) {
        this(definingNode, Locations.NONE);
    }

    protected Statement(AstNode definingNode, Location loc) {
        // The defining type is taken once, from the defining node, at construction.
        this.definingType = AstNodes.getDefiningType(definingNode);
        this.loc = loc;
    }

    public boolean isReturnable() {
        return returnable;
    }

    protected void setReturnable() {
        returnable = true;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
