package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * Carries one value that a visitor computes over a subtree.
 */
public class ValueScope<V> implements Scope {
    private V value;

    private ValueScope(V value) {
        this.value = value;
    }

    /**
     * Traverses the node with the visitor and returns the value it set, or the default.
     */
    public static <V> V evaluate(AstNode node, AstVisitor<ValueScope<V>> visitor, V defaultValue) {
        ValueScope<V> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        return scope.value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
