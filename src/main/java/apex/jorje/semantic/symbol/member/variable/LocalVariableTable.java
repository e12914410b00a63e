package apex.jorje.semantic.symbol.member.variable;

import com.google.common.base.Preconditions;
import com.google.common.collect.MoreMaps;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * The locals visible while validating: the open blocks of the method being validated, innermost
 * first. A name may not be declared again while an enclosing block declares it.
 */
public final class LocalVariableTable {
    private final Deque<LocalVariableScope> methods = new ArrayDeque<>();
    private final Deque<Deque<Map<String, LocalInfo>>> blocks = new ArrayDeque<>();

    /**
     * Starts a method (or a class-level block) whose locals go into scope; it opens one block.
     */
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

    /**
     * @return false, adding nothing, when the name is already declared in an open block
     */
    public boolean add(LocalInfo local) {
        Preconditions.checkState(!methods.isEmpty(), "no method is being validated");
        if (get(local.getName()) != null) {
            return false;
        }
        blocks.element().element().put(local.getName(), local);
        methods.element().add(local);
        return true;
    }

    /**
     * Null when no open block of the current method declares the name.
     */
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
