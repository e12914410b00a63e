/*
 * Iterates the indexes of set bits in ascending order; e.g. bits 1 and 4 give 1, then 4. An empty
 * BitSet yields nothing.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.collect.ForwardingIterator;

import java.util.BitSet;
import java.util.Iterator;

public class BitSetIterator extends ForwardingIterator<Integer> {
    private final Iterator<Integer> setBits;

    public BitSetIterator(BitSet bits) {
        this.setBits = bits.stream().iterator();
    }

    @Override
    protected Iterator<Integer> delegate() {
        return setBits;
    }
}
