/*
 * Represents a dotted field path as a chain linked from the last segment back to the first, each
 * link holding its own location; getLoc returns the location of the whole chain up to this link.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.Optional;

/**
 * A field path: a.b.c is c whose prefix is b whose prefix is a.
 */
public final class FieldIdentifier implements Locatable {
    public final Location loc;
    public final Optional<FieldIdentifier> prefix;
    public final Identifier field;

    public FieldIdentifier(Location loc, Optional<FieldIdentifier> prefix, Identifier field) {
        this.loc = loc;
        this.prefix = prefix;
        this.field = field;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static FieldIdentifier _FieldIdentifier(Optional<FieldIdentifier> prefix, Identifier field) {
        // Without a prefix the location is the field's own; with one it comes from Locations.from
        // over the prefix and the field, so for a.b.c each step combines the chain built so far
        // with the new name.
        return new FieldIdentifier(prefix.map(p -> Locations.from(p, field)).orElse(field.loc), prefix, field);
    }
}
