/*
 * Factory for Identifier values, passing location and text straight through.
 */
package apex.jorje.data;

public final class Identifiers {
    private Identifiers() {
    }

    public static Identifier newIdentifier(Location loc, String value) {
        return new Identifier(loc, value);
    }
}
