/*
 * Shared namespace constants, and the parser that turns a possibly null or empty name into a
 * Namespace.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;

public final class Namespaces {
    public static final Namespace EMPTY = new Namespace("");
    public static final Namespace SYSTEM = new Namespace("System");

    private Namespaces() {
    }

    public static Namespace parse(String name) {
        // Null and empty names share EMPTY. Any other name gets a new instance, even a name
        // spelled like SYSTEM.
        return Strings.isNullOrEmpty(name) ? EMPTY : new Namespace(name);
    }
}
