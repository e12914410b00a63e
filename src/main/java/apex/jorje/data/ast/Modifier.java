/*
 * Models the two kinds of modifier, a keyword and an annotation, as a closed family whose location
 * lives in the base class. Callers build them through the static _KeywordModifier and _Annotation
 * factories, which return the base type, and tell them apart by their nested class.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A modifier keyword or an annotation.
 */
public abstract class Modifier implements Locatable {
    public final Location loc;

    /**
     * Private, so only the nested classes can extend Modifier and code that inspects one need
     * handle just KeywordModifier and Annotation.
     */
    private Modifier(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static Modifier _KeywordModifier(Location loc, ModifierKeyword keyword) {
        return new KeywordModifier(loc, keyword);
    }

    public static Modifier _Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    public static final class KeywordModifier extends Modifier {
        public final ModifierKeyword keyword;

        private KeywordModifier(Location loc, ModifierKeyword keyword) {
            super(loc);
            this.keyword = keyword;
        }
    }

    /**
     * @name, @name('text') or @name(key=value ...).
     */
    public static final class Annotation extends Modifier {
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        /**
         * Public, unlike KeywordModifier's constructor, so an Annotation can also be built
         * directly and held as its own type.
         */
        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            super(loc);
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            // Gives only the name, so an annotation written @Foo(bar=1) prints as @Foo and its
            // parameters are left out.
            return "@" + name.getValue();
        }
    }
}
