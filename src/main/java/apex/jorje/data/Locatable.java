package apex.jorje.data;

/**
 * Anything with a place in the source: AST nodes and locations themselves.
 */
public interface Locatable {
    /**
     * Locations.from calls methods on the result, so a null here throws NullPointerException.
     */
    Location getLoc();
}
