package apex.jorje.data;

import apex.jorje.data.ast.Modifier;

import com.google.common.collect.ImmutableList;

/**
 * Builds data-AST nodes for generated code, which has no place in the source.
 */
public final class JadtFactory {
    private JadtFactory() {
    }

    /**
     * An annotation without parameters, as if written @name.
     */
    public static Modifier.Annotation annotation(String name) {
        // Both the node and its name get Locations.NONE, so their offsets, line and column all
        // read 0.
        return new Modifier.Annotation(Locations.NONE, Identifiers.newIdentifier(Locations.NONE, name), ImmutableList.of());
    }
}
