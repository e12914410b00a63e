package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * A WHERE condition.
 */
public abstract class Condition implements Locatable {
    private Condition() {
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

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(Comparison x);

        R _case(AndCondition x);

        R _case(OrCondition x);
    }

    public interface SwitchBlock {
        default void _case(Comparison x) {
        }

        default void _case(AndCondition x) {
        }

        default void _case(OrCondition x) {
        }
    }

    public static final class Comparison extends Condition {
        public final Location loc;
        public final FieldIdentifier field;
        public final CompareOp op;
        public final QueryValue value;

        public Comparison(Location loc, FieldIdentifier field, CompareOp op, QueryValue value) {
            this.loc = loc;
            this.field = field;
            this.op = op;
            this.value = value;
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

    public static final class AndCondition extends Condition {
        public final Location loc;
        public final Condition left;
        public final Condition right;

        public AndCondition(Location loc, Condition left, Condition right) {
            this.loc = loc;
            this.left = left;
            this.right = right;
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

    public static final class OrCondition extends Condition {
        public final Location loc;
        public final Condition left;
        public final Condition right;

        public OrCondition(Location loc, Condition left, Condition right) {
            this.loc = loc;
            this.left = left;
            this.right = right;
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
