/*
 * Holds one parsed method or constructor as an immutable node whose fields the constructor sets
 * once and callers read directly; getLoc returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A method; type is absent for a constructor, body for an abstract or interface method.
 */
public final class MethodDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    /**
     * Empty marks a constructor, so check it before reading a return type.
     */
    public final Optional<TypeRef> type;
    public final Identifier name;
    public final List<ParameterDecl> parameters;
    /**
     * A present body is a single Stmnt.BlockStmnt, whose stmnts list holds the method's
     * statements.
     */
    public final Optional<Stmnt.BlockStmnt> body;

    public MethodDecl(Location loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, List<ParameterDecl> parameters, Optional<Stmnt.BlockStmnt> body) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.parameters = parameters;
        this.body = body;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
