/*
 * Holds a parsed enum's modifiers, name and value identifiers, with its location in the loc field.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

public final class EnumDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Only identifiers, so each enum value carries a name and a location but no body or arguments.
     */
    public final List<Identifier> values;

    public EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> values) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.values = values;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
