package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An option of the whole query.
 */
public abstract class QueryOption implements Locatable {
    private QueryOption() {
    }

    public static QueryOption _IncludeDeleted(Location loc) {
        return new IncludeDeleted(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(IncludeDeleted x);
    }

    public interface SwitchBlock {
        default void _case(IncludeDeleted x) {
        }
    }

    /**
     * ALL ROWS.
     */
    public static final class IncludeDeleted extends QueryOption {
        public final Location loc;

        public IncludeDeleted(Location loc) {
            this.loc = loc;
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
