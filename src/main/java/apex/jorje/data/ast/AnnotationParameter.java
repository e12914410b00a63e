/*
 * Models one annotation argument as a closed set of two cases, a bare string or a key with a typed
 * value, which callers take apart through match. The private constructor limits the cases to the
 * nested subclasses. Each subclass's match calls the MatchBlock overload for its own type, so a
 * caller receives the typed case without casting.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * One argument of an annotation.
 */
public abstract class AnnotationParameter implements Locatable {
    public final Location loc;

    private AnnotationParameter(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static AnnotationParameter _AnnotationString(Location loc, String value) {
        return new AnnotationString(loc, value);
    }

    public static AnnotationParameter _AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    /**
     * Returns whatever the chosen MatchBlock overload returns; MatchBlock has no defaults, so
     * every implementation must handle both cases.
     */
    public abstract <R> R match(MatchBlock<R> block);

    public interface MatchBlock<R> {
        R _case(AnnotationString x);

        R _case(AnnotationKeyValue x);
    }

    /**
     * A bare string: @name('text').
     */
    public static final class AnnotationString extends AnnotationParameter {
        public final String value;

        private AnnotationString(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Identifier key;
        public final AnnotationValue value;

        private AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            super(loc);
            this.key = key;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
