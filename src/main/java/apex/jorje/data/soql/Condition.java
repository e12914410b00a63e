/*
 * Models a WHERE condition as a binary tree: Comparison leaves test one field against a value, and
 * AndCondition and OrCondition each join two subconditions. The static factories build these kinds
 * as the base type, and match dispatches to the MatchBlock _case for the node's own class. A walk
 * over a where clause recurses through left and right until it reaches Comparison leaves.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * A WHERE condition.
 */
public abstract class Condition implements Locatable {
    public final Location loc;

    /**
     * Private, so a MatchBlock with these three cases covers every condition.
     */
    private Condition(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static Condition _Comparison(Location loc, FieldIdentifier field, CompareOp op, QueryValue value) {
        return new Comparison(loc, field, op, value);
    }

    public static Condition _AndCondition(Location loc, Condition left, Condition right) {
        return new AndCondition(loc, left, right);
    }

    public static Condition _OrCondition(Location loc, Condition left, Condition right) {
        return new OrCondition(loc, left, right);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public interface MatchBlock<R> {
        R _case(Comparison x);

        R _case(AndCondition x);

        R _case(OrCondition x);
    }

    public static final class Comparison extends Condition {
        public final FieldIdentifier field;
        public final CompareOp op;
        /**
         * Either a literal written into the query text or a bind expression; see QueryValue.
         */
        public final QueryValue value;

        private Comparison(Location loc, FieldIdentifier field, CompareOp op, QueryValue value) {
            super(loc);
            this.field = field;
            this.op = op;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class AndCondition extends Condition {
        /**
         * Both sides are required, so three conditions joined by AND make two nested nodes, since
         * each node holds exactly two.
         */
        public final Condition left;
        public final Condition right;

        private AndCondition(Location loc, Condition left, Condition right) {
            super(loc);
            this.left = left;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class OrCondition extends Condition {
        public final Condition left;
        public final Condition right;

        private OrCondition(Location loc, Condition left, Condition right) {
            super(loc);
            this.left = left;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
