/*
 * Wraps a list of a class's statements. Traversal walks each statement, and validation checks them
 * inside a fresh local-variable scope with a non-static context. emit writes nothing, and the type
 * and location are those of the owning class.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

// Validated once per class; every constructor's preamble emits the statements.
class ConstructorPreamble implements AstNode {
    private final UserClass node;
    private final List<Statement> statements;

    ConstructorPreamble(UserClass node, List<Statement> statements) {
        this.node = node;
        this.statements = statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        for (Statement statement : statements) {
            statement.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A new method-level variable scope keeps locals declared in these statements apart from
        // other methods, and the pushed false marks the context as non-static.
        symbols.variables().pushMethod(new LocalVariableScope());
        symbols.staticContext().push(false);
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);
            }
        } finally {
            // Pops run in reverse order of the pushes and in finally, so a failing statement
            // leaves the resolver's stacks balanced.
            symbols.staticContext().pop();
            symbols.variables().popMethod();
        }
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
