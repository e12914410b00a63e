/*
 * Bundles what a rule needs when the owner is a method: the method's symbol info, the symbol
 * resolver, and an error sink bound to one node. addNodeError marks that node invalid with the
 * given message, so every error a rule adds lands on the same node, which ModifierNode passes as
 * its owner.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class MethodContext {
    private final AstNode node;
    private final MethodInfo methodInfo;
    private final SymbolResolver symbols;
    private final Errors errors;

    public MethodContext(AstNode node, MethodInfo methodInfo, SymbolResolver symbols, Errors errors) {
        this.node = node;
        this.methodInfo = methodInfo;
        this.symbols = symbols;
        this.errors = errors;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public void addNodeError(String message) {
        errors.markInvalid(node, message);
    }
}
