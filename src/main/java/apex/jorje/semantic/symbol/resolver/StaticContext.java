/*
 * A stack of static flags for nested scopes; isStatic reports the innermost flag and is false when
 * nothing is pushed.
 */
package apex.jorje.semantic.symbol.resolver;

import java.util.ArrayDeque;
import java.util.Deque;

public final class StaticContext {
    private final Deque<Boolean> stack = new ArrayDeque<>();

    public void push(boolean isStatic) {
        stack.push(isStatic);
    }

    public void pop() {
        stack.pop();
    }

    public boolean isStatic() {
        return !stack.isEmpty() && stack.peek();
    }
}
