package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.signature.Signature;

import java.util.Comparator;

/**
 * Orders methods by JVM name, then descriptor, so that class files do not depend on source order.
 */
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
