package apex.jorje.semantic.common.iterator;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class BitSetIterator implements Iterator<Integer> {
    private final BitSet bits;
    private int next;

    public BitSetIterator(BitSet bits) {
        this.bits = bits;
        this.next = bits.nextSetBit(0);
    }

    @Override
    public boolean hasNext() {
        return next >= 0;
    }

    @Override
    public Integer next() {
        if (next < 0) {
            throw new NoSuchElementException();
        }
        int current = next;
        next = current == Integer.MAX_VALUE ? -1 : bits.nextSetBit(current + 1);
        return current;
    }
}
