package apex.jorje.data;

/**
 * A span of source: start and end character offsets, and the 1-based line and column of its start.
 */
public interface Location extends Locatable {
    int getStartIndex();

    int getEndIndex();

    /**
     * Locations.NONE answers 0 here, which no real 1-based position has.
     */
    int getLine();

    int getColumn();
}
