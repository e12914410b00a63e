/*
 * Tells whether an emitter's type is an exception by checking whether its Apex name ends with
 * exception, in any case.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

public final class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {
    }

    public static boolean isException(Emitter emitter) {
        return TypeNameUtil.isException(emitter.getType().getApexName());
    }
}
