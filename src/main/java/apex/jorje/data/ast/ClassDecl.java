/*
 * Holds a parsed class declaration in final fields: modifiers, name, type parameters, optional
 * superclass, implemented interfaces and members, with its own location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A class; typeArguments are the declared type parameters.
 */
public final class ClassDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<Identifier> typeArguments;
    /**
     * An empty Optional stands for a class that names no superclass.
     */
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    /**
     * Each entry is a BlockMember case, so nested classes, interfaces and enums appear in this
     * list rather than in fields of their own.
     */
    public final List<BlockMember> members;

    public ClassDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> typeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.typeArguments = typeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
