/*
 * Context passed with a visitor through a traversal; push and pop are hooks that do nothing unless
 * overridden.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

public interface Scope {
    default void push(AstNode node) {
    }

    default void pop(AstNode node) {
    }
}
