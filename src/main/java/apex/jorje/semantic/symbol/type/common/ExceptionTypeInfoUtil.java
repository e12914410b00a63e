package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

/**
 * Questions about exception types.
 */
public final class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {
    }

    /**
     * Whether the type being emitted is an exception class.
     */
    public static boolean isException(Emitter emitter) {
        return TypeNameUtil.isException(emitter.getType().getApexName());
    }
}
