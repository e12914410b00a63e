/*
 * Orders methods by emit name, then by descriptor. Overloads with the same name therefore sort by
 * signature, and emission order does not depend on source order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.member.Method;

import java.util.Comparator;

public final class EmitOrder {
    private static final Comparator<Method> ORDER = Comparator
        .comparing((Method method) -> method.getMethodInfo().getEmitSignature().getName())
        .thenComparing(method -> method.getMethodInfo().getEmitSignature().getDescriptor());

    private EmitOrder() {
    }

    public static Comparator<? super Method> get() {
        return ORDER;
    }
}
