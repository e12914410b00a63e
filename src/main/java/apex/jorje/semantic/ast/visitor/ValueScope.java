/*
 * Carries one value through a traversal: evaluate seeds it with the default, the visitor may
 * replace it through setValue, and the last value set is returned.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

public class ValueScope<V> implements Scope {
    private V value;

    private ValueScope(V value) {
        this.value = value;
    }

    public static <V> V evaluate(AstNode node, AstVisitor<ValueScope<V>> visitor, V defaultValue) {
        ValueScope<V> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        return scope.value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
