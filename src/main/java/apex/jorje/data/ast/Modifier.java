package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A modifier keyword or an annotation.
 */
public abstract class Modifier implements Locatable {
    private Modifier() {
    }

    public static Modifier _KeywordModifier(Location loc, ModifierKeyword keyword) {
        return new KeywordModifier(loc, keyword);
    }

    public static Modifier _Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(KeywordModifier x);

        R _case(Annotation x);
    }

    public interface SwitchBlock {
        default void _case(KeywordModifier x) {
        }

        default void _case(Annotation x) {
        }
    }

    public static final class KeywordModifier extends Modifier {
        public final Location loc;
        public final ModifierKeyword keyword;

        public KeywordModifier(Location loc, ModifierKeyword keyword) {
            this.loc = loc;
            this.keyword = keyword;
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
     * @name, @name('text') or @name(key=value ...).
     */
    public static final class Annotation extends Modifier {
        public final Location loc;
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            this.loc = loc;
            this.name = name;
            this.parameters = parameters;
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

        @Override
        public String toString() {
            return "@" + name.getValue();
        }
    }
}
