/*
 * Tracks the stack of AST nodes under validation and keeps the symbol resolver's method context in
 * step with it. Calls to push and pop must pair up in nested order. Pushing a Method also pushes
 * its locals and whether it is static, and popping it removes both, so lookups see the innermost
 * method. The stack also answers which class and method enclose the current node.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class ValidationScope implements Scope {
    private final SymbolResolver symbols;
    private final Errors errors;
    private final ValidationSettings settings;
    /**
     * ArrayDeque.push adds at the head and iteration starts there, so find sees the innermost node
     * first.
     */
    private final Deque<AstNode> nodes = new ArrayDeque<>();

    public ValidationScope(SymbolResolver symbols, Errors errors, ValidationSettings settings) {
        this.symbols = symbols;
        this.errors = errors;
        this.settings = settings;
    }

    public Errors getErrors() {
        return errors;
    }

    public ValidationSettings.ValidationBehavior getBehavior() {
        return settings.getBehavior();
    }

    @Override
    public void push(AstNode node) {
        nodes.push(node);
        if (node instanceof Method method) {
            symbols.variables().pushMethod(method.getLocals());
            symbols.staticContext().push(method.getModifiers().has(ModifierTypeInfos.STATIC));
        }
    }

    @Override
    public void pop(AstNode node) {
        // Throws IllegalStateException when the popped node is not the one passed in, which
        // exposes a skipped push or pop.
        Preconditions.checkState(nodes.pop() == node, "unbalanced validation scope");
        if (node instanceof Method) {
            symbols.variables().popMethod();
            symbols.staticContext().pop();
        }
    }

    public List<Statement> getClassStatements() {
        UserClass node = find(UserClass.class);
        return node == null ? ImmutableList.of() : node.getStatements();
    }

    public Method getMethod() {
        return find(Method.class);
    }

    /**
     * Returns the innermost node of the class, or null if none is open; e.g. a stack of Method
     * over UserClass gives the Method for Method.class.
     */
    private <N> N find(Class<N> type) {
        for (AstNode node : nodes) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }
}
