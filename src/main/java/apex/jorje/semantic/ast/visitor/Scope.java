package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * State passed along a traversal. Nodes push themselves before their children and pop after.
 */
public interface Scope {
    default void push(AstNode node) {
    }

    default void pop(AstNode node) {
    }
}
