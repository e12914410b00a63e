package apex.jorje.semantic.symbol.resolver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Whether the code being validated runs without an object (a static method, a static block or a
 * static field's initializer), where instance members cannot be named.
 */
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
