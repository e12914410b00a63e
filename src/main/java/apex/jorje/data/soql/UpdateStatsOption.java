package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * UPDATE VIEWSTAT or UPDATE TRACKING.
 */
public abstract class UpdateStatsOption implements Locatable {
    private UpdateStatsOption() {
    }

    public static UpdateStatsOption _UpdateViewStat(Location loc) {
        return new UpdateViewStat(loc);
    }

    public static UpdateStatsOption _UpdateTracking(Location loc) {
        return new UpdateTracking(loc);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(UpdateViewStat x);

        R _case(UpdateTracking x);
    }

    public interface SwitchBlock {
        default void _case(UpdateViewStat x) {
        }

        default void _case(UpdateTracking x) {
        }
    }

    public static final class UpdateViewStat extends UpdateStatsOption {
        public final Location loc;

        public UpdateViewStat(Location loc) {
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

    public static final class UpdateTracking extends UpdateStatsOption {
        public final Location loc;

        public UpdateTracking(Location loc) {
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
