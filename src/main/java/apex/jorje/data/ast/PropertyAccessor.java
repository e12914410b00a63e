package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.Optional;

/**
 * get or set, with an empty body for get; and set;
 */
public final class PropertyAccessor implements Locatable {
    public final Location loc;
    public final Optional<Stmnt.BlockStmnt> body;

    /**
     * Pass Optional.empty(), not null, for an accessor written without a body.
     */
    public PropertyAccessor(Location loc, Optional<Stmnt.BlockStmnt> body) {
        this.loc = loc;
        this.body = body;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
