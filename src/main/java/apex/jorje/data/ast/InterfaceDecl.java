/*
 * Holds one parsed interface declaration as an immutable node whose fields the constructor sets
 * once and callers read directly; getLoc returns the stored location, so code that handles any
 * Locatable can place the node in the source.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * An interface; typeArguments are the declared type parameters, interfaces the ones it extends.
 */
public final class InterfaceDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<Identifier> typeArguments;
    public final List<TypeRef> interfaces;
    /**
     * The constructor stores the given list reference as it is, with no check on its contents.
     */
    public final List<BlockMember> members;

    public InterfaceDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> typeArguments, List<TypeRef> interfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.typeArguments = typeArguments;
        this.interfaces = interfaces;
        this.members = members;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
