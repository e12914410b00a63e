/*
 * Common contract for semantic tree nodes: each node can be walked by a visitor with a scope,
 * validated against a symbol resolver and emitted. It also reports its defining type and its
 * location.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface AstNode extends Locatable {
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter emitter);

    TypeInfo getDefiningType();

    @Override
    Location getLoc();
}
