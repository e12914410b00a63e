package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * The value of an annotation key=value parameter.
 */
public abstract class AnnotationValue implements Locatable {
    private AnnotationValue() {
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

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(StringAnnotationValue x);

        R _case(BooleanAnnotationValue x);

        R _case(NumberAnnotationValue x);

        R _case(IdentifierAnnotationValue x);
    }

    public interface SwitchBlock {
        default void _case(StringAnnotationValue x) {
        }

        default void _case(BooleanAnnotationValue x) {
        }

        default void _case(NumberAnnotationValue x) {
        }

        default void _case(IdentifierAnnotationValue x) {
        }
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final Location loc;
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class BooleanAnnotationValue extends AnnotationValue {
        public final Location loc;
        public final boolean value;

        public BooleanAnnotationValue(Location loc, boolean value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * An Integer, Long or BigDecimal, as the literal reads.
     */
    public static final class NumberAnnotationValue extends AnnotationValue {
        public final Location loc;
        public final Number value;

        public NumberAnnotationValue(Location loc, Number value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class IdentifierAnnotationValue extends AnnotationValue {
        public final Location loc;
        public final Identifier value;

        public IdentifierAnnotationValue(Location loc, Identifier value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }
}
