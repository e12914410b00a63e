/*
 * Keeps a stack of fields in push order; pop removes the most recent one and throws
 * NoSuchElementException when the stack is empty.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FieldContext {
    private final Deque<FieldInfo> stack = new ArrayDeque<>();

    public void push(FieldInfo field) {
        stack.push(field);
    }

    public void pop() {
        stack.pop();
    }
}
