package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;

// Sets the locals of class initializer blocks to null before any initializer runs, as old versions expect.
public final class InitializeUseBeforeDefinedVisitor implements AstVisitor<EmitScope> {
    /**
     * Holds no state, so one shared instance serves every traversal.
     */
    private static final InitializeUseBeforeDefinedVisitor INSTANCE = new InitializeUseBeforeDefinedVisitor();

    private InitializeUseBeforeDefinedVisitor() {
    }

    public static InitializeUseBeforeDefinedVisitor get() {
        return INSTANCE;
    }

    @Override
    public boolean visit(BlockStatement node, EmitScope scope) {
        // Returning true descends into nested blocks, so declarations inside them get their
        // defaults too.
        return true;
    }

    @Override
    public void visitEnd(VariableDeclarationStatements node, EmitScope scope) {
        // This runs from visitEnd, so the defaults are emitted after the declaration's children
        // have been visited.
        node.emitDefaults(scope.getEmitter());
    }
}
