/*
 * Represents the value side of a key=value annotation parameter as one of four cases: string,
 * boolean, number or identifier. Each case is built through its static factory, because the
 * constructors are private. Each case is taken apart with match, which calls the MatchBlock
 * overload for that case's own type and returns its result. The location is kept in the shared
 * base, so any case reports it through getLoc.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * The value of an annotation key=value parameter.
 */
public abstract class AnnotationValue implements Locatable {
    public final Location loc;

    /**
     * Private, so only classes nested in AnnotationValue can extend it, and MatchBlock covers
     * every case.
     */
    private AnnotationValue(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static AnnotationValue _StringAnnotationValue(Location loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    public static AnnotationValue _BooleanAnnotationValue(Location loc, boolean value) {
        return new BooleanAnnotationValue(loc, value);
    }

    public static AnnotationValue _NumberAnnotationValue(Location loc, Number value) {
        return new NumberAnnotationValue(loc, value);
    }

    public static AnnotationValue _IdentifierAnnotationValue(Location loc, Identifier value) {
        return new IdentifierAnnotationValue(loc, value);
    }

    public abstract <R> R match(MatchBlock<R> block);

    /**
     * Has no default methods, so adding a case means every implementation must gain a matching
     * overload before it compiles.
     */
    public interface MatchBlock<R> {
        R _case(StringAnnotationValue x);

        R _case(BooleanAnnotationValue x);

        R _case(NumberAnnotationValue x);

        R _case(IdentifierAnnotationValue x);
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final String value;

        private StringAnnotationValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class BooleanAnnotationValue extends AnnotationValue {
        /**
         * A primitive boolean, so unlike the object-valued cases this value can never be null.
         */
        public final boolean value;

        private BooleanAnnotationValue(Location loc, boolean value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * An Integer, Long, Double or BigDecimal, as the literal reads.
     */
    public static final class NumberAnnotationValue extends AnnotationValue {
        /**
         * Kept as the Number passed to the factory, so callers check its runtime class before
         * converting it.
         */
        public final Number value;

        private NumberAnnotationValue(Location loc, Number value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class IdentifierAnnotationValue extends AnnotationValue {
        public final Identifier value;

        private IdentifierAnnotationValue(Location loc, Identifier value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
