package apex.jorje.data;

/**
 * A name as written in the source, with its place. The value may be null after a syntax error.
 */
public final class Identifier implements Locatable {
    public final Location loc;
    public final String value;

    public Identifier(Location loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * This returns the field itself, so callers must handle null, for example with
     * MoreStrings.equalsIgnoreCase.
     */
    public String getValue() {
        return value;
    }
}
