/*
 * Models the two options of a SOQL update-stats clause as a closed set. The private constructor
 * lets only the nested final subclasses extend it, and the static factories are the way to build
 * one outside the class. Each option keeps the source location it was given.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * UPDATE VIEWSTAT or UPDATE TRACKING.
 */
public abstract class UpdateStatsOption implements Locatable {
    public final Location loc;

    private UpdateStatsOption(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static UpdateStatsOption _UpdateViewStat(Location loc) {
        return new UpdateViewStat(loc);
    }

    public static UpdateStatsOption _UpdateTracking(Location loc) {
        return new UpdateTracking(loc);
    }

    public static final class UpdateViewStat extends UpdateStatsOption {
        private UpdateViewStat(Location loc) {
            super(loc);
        }
    }

    public static final class UpdateTracking extends UpdateStatsOption {
        private UpdateTracking(Location loc) {
            super(loc);
        }
    }
}
