package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * One argument of an annotation.
 */
public abstract class AnnotationParameter implements Locatable {
    private AnnotationParameter() {
    }

    public static AnnotationParameter _AnnotationString(Location loc, String value) {
        return new AnnotationString(loc, value);
    }

    public static AnnotationParameter _AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(AnnotationString x);

        R _case(AnnotationKeyValue x);
    }

    public interface SwitchBlock {
        default void _case(AnnotationString x) {
        }

        default void _case(AnnotationKeyValue x) {
        }
    }

    /**
     * A bare string: @name('text').
     */
    public static final class AnnotationString extends AnnotationParameter {
        public final Location loc;
        public final String value;

        public AnnotationString(Location loc, String value) {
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

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Location loc;
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            this.loc = loc;
            this.key = key;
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
