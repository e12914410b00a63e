package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;

/**
 * The right side of a comparison.
 */
public abstract class QueryValue implements Locatable {
    private QueryValue() {
    }

    public static QueryValue _LiteralValue(Expr.LiteralExpr literal) {
        return new LiteralValue(literal);
    }

    public static QueryValue _BindValue(Location loc, Expr expr) {
        return new BindValue(loc, expr);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(LiteralValue x);

        R _case(BindValue x);
    }

    public interface SwitchBlock {
        default void _case(LiteralValue x) {
        }

        default void _case(BindValue x) {
        }
    }

    /**
     * A literal written into the query text.
     */
    public static final class LiteralValue extends QueryValue {
        public final Expr.LiteralExpr literal;

        public LiteralValue(Expr.LiteralExpr literal) {
            this.literal = literal;
        }

        @Override
        public Location getLoc() {
            return literal.loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * :expr, evaluated in Apex and bound to the query.
     */
    public static final class BindValue extends QueryValue {
        public final Location loc;
        public final Expr expr;

        public BindValue(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }
}
