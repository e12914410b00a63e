/*
 * Immutable source location holding a start and end character index plus a line and column.
 * Equality and hashing both use all four values, and getLoc returns the object itself, so it can
 * stand wherever a Location is asked for.
 */
package apex.jorje.data;

import apex.common.base.ObjectHash;

class IndexLocation implements Location {
    private final int startIndex;
    private final int endIndex;

    private final int line;
    private final int column;

    IndexLocation(int startIndex, int endIndex, int line, int column) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.line = line;
        this.column = column;
    }

    @Override
    public int hashCode() {
        return ObjectHash.hash(line, column, startIndex, endIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Location)) {
            return false;
        }

        Location location = (Location) o;
        return startIndex == location.getStartIndex()
                && endIndex == location.getEndIndex()
                && line == location.getLine()
                && column == location.getColumn();
    }

    @Override
    public String toString() {
        // Prints line and column before the indices, e.g. (3, 5, 40, 47), which is not the
        // constructor's argument order.
        return "(" + this.line + ", " + this.column + ", " + this.startIndex + ", " + this.endIndex + ")";
    }

    @Override
    public Location getLoc() {
        return this;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getColumn() {
        return column;
    }
}
