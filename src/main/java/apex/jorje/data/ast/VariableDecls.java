/*
 * Groups the names declared together so they share one modifier list and one type, each name kept
 * as a VariableDecl in decls; VariableDeclStmnt takes its location from this node's loc.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * Fields or local variables declared together: [modifiers] Type a = 1, b;
 */
public final class VariableDecls implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    /**
     * In written order: Type a = 1, b gives a with assignment 1, then b with none.
     */
    public final List<VariableDecl> decls;

    public VariableDecls(Location loc, List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
