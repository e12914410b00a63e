/*
 * Holds one declared method parameter, its modifiers, type and name, as an immutable node;
 * MethodDecl keeps these in its parameters list, and getLoc returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

public final class ParameterDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;

    public ParameterDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
