/*
 * Holds one ORDER BY entry, a field path and its sort direction; Query keeps these in its orderBy
 * list.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

public final class OrderBy implements Locatable {
    public final Location loc;
    public final FieldIdentifier field;
    /**
     * True when this entry sorts in descending order.
     */
    public final boolean descending;

    public OrderBy(Location loc, FieldIdentifier field, boolean descending) {
        this.loc = loc;
        this.field = field;
        this.descending = descending;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
