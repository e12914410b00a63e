/*
 * Represents the right side of a comparison as either a literal or a bind expression, and takes
 * its location from whatever Locatable it wraps rather than storing one itself.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;

/**
 * The right side of a comparison.
 */
public abstract class QueryValue implements Locatable {
    private final Locatable node;

    private QueryValue(Locatable node) {
        this.node = node;
    }

    @Override
    public Location getLoc() {
        // Delegates to the wrapped node, so a LiteralValue reports the literal's location and a
        // BindValue the location passed to its factory.
        return node.getLoc();
    }

    public static QueryValue _LiteralValue(Expr.LiteralExpr literal) {
        return new LiteralValue(literal);
    }

    public static QueryValue _BindValue(Location loc, Expr expr) {
        return new BindValue(loc, expr);
    }

    /**
     * A literal written into the query text.
     */
    public static final class LiteralValue extends QueryValue {
        public final Expr.LiteralExpr literal;

        private LiteralValue(Expr.LiteralExpr literal) {
            super(literal);
            this.literal = literal;
        }
    }

    /**
     * :expr, evaluated in Apex and bound to the query.
     */
    public static final class BindValue extends QueryValue {
        public final Expr expr;

        private BindValue(Location loc, Expr expr) {
            // Passes the Location itself as the node, since a Location is Locatable here; the
            // expression's own location is not used.
            super(loc);
            this.expr = expr;
        }
    }
}
