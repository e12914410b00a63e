/*
 * Holds one declared name and its optional initializer as an immutable node, one entry of a
 * VariableDecls group; getLoc returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.Optional;

public final class VariableDecl implements Locatable {
    public final Location loc;
    public final Identifier name;
    /**
     * Empty for a name declared without an initializer, such as b in Type a = 1, b;.
     */
    public final Optional<Expr> assignment;

    public VariableDecl(Location loc, Identifier name, Optional<Expr> assignment) {
        this.loc = loc;
        this.name = name;
        this.assignment = assignment;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
