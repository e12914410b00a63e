/*
 * Finds the Version of a code unit: either the one defining a node, or the one whose type is on
 * top of the emitter's type stack.
 */
package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.services.Version;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(AstNode node) {
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }

    public static Version get(Emitter emitter) {
        return emitter.getTypeStack().peek().getCodeUnitDetails().getVersion();
    }
}
