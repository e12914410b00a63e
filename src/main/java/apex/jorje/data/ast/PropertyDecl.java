/*
 * Holds one parsed property as an immutable node, pairing its type and name with optional get and
 * set accessors; getLoc returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A property; an absent accessor is not declared.
 */
public final class PropertyDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    /**
     * A present accessor whose own body is empty is the short form get;, which differs from an
     * empty Optional here, meaning no get at all.
     */
    public final Optional<PropertyAccessor> getter;
    public final Optional<PropertyAccessor> setter;

    public PropertyDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyAccessor> getter, Optional<PropertyAccessor> setter) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
