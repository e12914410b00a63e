/*
 * Tracks the locals visible while a method is validated, keeping for each method a stack of block
 * maps with the innermost block first. Every added local also goes into the method's
 * LocalVariableScope, which keeps it after its block is popped. pushMethod opens the method's
 * outermost block, and popMethod discards all of that method's blocks at once.
 */
package apex.jorje.semantic.symbol.member.variable;

import com.google.common.base.Preconditions;
import com.google.common.collect.MoreMaps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public final class LocalVariableTable {
    private final Deque<LocalVariableScope> methods = new ArrayDeque<>();
    private final Deque<Deque<Map<String, LocalInfo>>> blocks = new ArrayDeque<>();

    public void pushMethod(LocalVariableScope scope) {
        methods.push(scope);
        blocks.push(new ArrayDeque<>());
        pushBlock();
    }

    public void popMethod() {
        methods.pop();
        blocks.pop();
    }

    public void pushBlock() {
        blocks.element().push(MoreMaps.newCaseInsensitiveMap());
    }

    public void popBlock() {
        blocks.element().pop();
    }

    public boolean add(LocalInfo local) {
        Preconditions.checkState(!methods.isEmpty(), "no method is being validated");
        // A name already visible in any enclosing block of the current method is refused, so a
        // local cannot shadow another, and the check ignores case.
        if (get(local.getName()) != null) {
            return false;
        }
        blocks.element().element().put(local.getName(), local);
        methods.element().add(local);
        return true;
    }

    public LocalInfo get(String name) {
        if (blocks.isEmpty()) {
            return null;
        }
        for (Map<String, LocalInfo> block : blocks.element()) {
            LocalInfo local = block.get(name);
            if (local != null) {
                return local;
            }
        }
        return null;
    }
}
