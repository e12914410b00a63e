package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

// None is needed: the only generic library type is List, whose methods user classes do not override.
public class BridgeMethodCreator implements AstNode {
    private final UserClass node;

    public BridgeMethodCreator(UserClass node) {
        this.node = node;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
        return node.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return node.getLoc();
    }
}
