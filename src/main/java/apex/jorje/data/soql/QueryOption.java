package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An option of the whole query; ALL ROWS is the only one.
 */
public final class QueryOption implements Locatable {
    public final Location loc;

    /**
     * The private constructor means _IncludeDeleted is the only way to make one.
     */
    private QueryOption(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static QueryOption _IncludeDeleted(Location loc) {
        return new QueryOption(loc);
    }
}
