/*
 * Collects, in order of addition, every local added while a method is validated, for later
 * iteration through all().
 */
package apex.jorje.semantic.symbol.member.variable;

import java.util.ArrayList;
import java.util.List;

public final class LocalVariableScope {
    private final List<LocalInfo> locals = new ArrayList<>();

    void add(LocalInfo local) {
        locals.add(local);
    }

    public Iterable<LocalInfo> all() {
        return locals;
    }
}
