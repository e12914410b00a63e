package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The field or property whose initializer or accessor is being validated; inside a property's
 * accessors its own name means its stored value.
 */
public final class FieldContext {
    private final Deque<FieldInfo> stack = new ArrayDeque<>();

    public void push(FieldInfo field) {
        stack.push(field);
    }

    public void pop() {
        stack.pop();
    }

    /**
     * Null outside any field or property.
     */
    public FieldInfo peek() {
        return stack.peek();
    }
}
