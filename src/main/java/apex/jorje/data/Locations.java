package apex.jorje.data;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Creates locations, and the span covering nodes.
 */
public final class Locations {
    /**
     * For generated code and errors that have no place in the source.
     */
    public static final Location NONE = new IndexLocation(0, 0, 0, 0);

    private Locations() {
    }

    public static Location loc(int startIndex, int endIndex, int line, int column) {
        return new IndexLocation(startIndex, endIndex, line, column);
    }

    public static Location from(Locatable node) {
        return node.getLoc();
    }

    /**
     * The span from the start of the first node to the end of the last.
     */
    public static Location from(Locatable first, Locatable last) {
        // Line and column come from the first node, and only the end offset from the last.
        Location start = first.getLoc();
        Location end = last.getLoc();
        return loc(start.getStartIndex(), end.getEndIndex(), start.getLine(), start.getColumn());
    }

    public static Location from(List<? extends Locatable> nodes) {
        // An empty list gives NONE rather than throwing. A single node yields a new location with
        // its own span.
        return nodes.isEmpty() ? NONE : from(nodes.get(0), Iterables.getLast(nodes));
    }
}
