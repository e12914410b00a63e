package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;

/**
 * The well-known namespaces and the factory for the others.
 */
public final class Namespaces {
    public static final Namespace EMPTY = new Namespace("");
    public static final Namespace SYSTEM = new Namespace("System");

    private Namespaces() {
    }

    /**
     * A null or empty name gives {@link #EMPTY}.
     */
    public static Namespace parse(String name) {
        return Strings.isNullOrEmpty(name) ? EMPTY : new Namespace(name);
    }
}
