package apex.common.tuple;

import apex.common.base.ObjectHash;

/**
 * Two ints as one value, such as a major and minor package version.
 */
public final class IntPair {
    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Compares both ints. The class is final, so no subclass can break symmetry.
        return o instanceof IntPair && ((IntPair) o).first == first && ((IntPair) o).second == second;
    }

    @Override
    public int hashCode() {
        // This agrees with equals. Order matters: (1, 2) hashes to 994 and (2, 1) to 1024.
        return ObjectHash.hash(first, second);
    }
}
