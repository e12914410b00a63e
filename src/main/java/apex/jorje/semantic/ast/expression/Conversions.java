/*
 * Decides which types can be assigned to which, and emits the bytecode for number conversions. A
 * number's rank is its index in the widening order, and isAssignable, widest and emitConversion
 * all work by comparing ranks. Validation calls isAssignable, and emitConversion later produces
 * the code for the pairs it accepted.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Which types convert to which, and the code that converts them. Numbers widen from Integer to
 * Long to Double to Decimal, and a Decimal converts to a Double; other types convert to their
 * ancestors and to Object without code.
 */
public final class Conversions {
    /**
     * Index order is the rank: Integer 0, Long 1, Double 2, Decimal 3.
     */
    private static final List<TypeInfo> NUMBERS =
            ImmutableList.of(TypeInfos.INTEGER, TypeInfos.LONG, TypeInfos.DOUBLE, TypeInfos.DECIMAL);
    private static final String DECIMAL = "java/math/BigDecimal";

    private Conversions() {
    }

    public static boolean is(TypeInfo type, TypeInfo expected) {
        return TypeInfoEquivalence.isEquivalent(type, expected);
    }

    public static boolean isVoid(TypeInfo type) {
        return is(type, TypeInfos.VOID);
    }

    public static boolean isNumeric(TypeInfo type) {
        return rank(type) >= 0;
    }

    /**
     * The type both numbers widen to.
     */
    public static TypeInfo widest(TypeInfo left, TypeInfo right) {
        // Both types must be numeric; Long and Double have ranks 1 and 2, so the result is Double.
        return NUMBERS.get(Math.max(rank(left), rank(right)));
    }

    public static boolean isAssignable(TypeInfo to, Expression value) {
        // The null literal fits any non-void type, numbers included, because no type is checked.
        if (value.isNullLiteral()) {
            return !isVoid(to);
        }
        return isAssignable(to, value.getType());
    }

    public static boolean isAssignable(TypeInfo to, TypeInfo from) {
        if (isVoid(from) || isVoid(to)) {
            return false;
        }
        if (is(to, TypeInfos.OBJECT) || is(from, to)) {
            return true;
        }
        int fromRank = rank(from);
        if (fromRank >= 0) {
            // A number assigns only to a higher rank, or from Decimal to Double. Integer to Long
            // is allowed, Long to Integer is refused, and a number to a non-number other than
            // Object is refused.
            return rank(to) > fromRank || fromRank == 3 && rank(to) == 2;
        }
        // lists are covariant, without number widening: List<Account> is a List<SObject>
        if (CollectionTypeInfoUtil.isList(from) && CollectionTypeInfoUtil.isList(to)) {
            TypeInfo element = CollectionTypeInfoUtil.getElementType(from);
            TypeInfo toElement = CollectionTypeInfoUtil.getElementType(to);
            // Numeric elements match only themselves or Object, so a List<Integer> is not a
            // List<Long> but is a List<Object>.
            return is(toElement, TypeInfos.OBJECT) || rank(element) < 0 && isAssignable(toElement, element);
        }
        return TypeInfoUtil.isAncestor(from, to);
    }

    /**
     * Converts the value on the stack; only numbers that widen need code.
     */
    public static void emitConversion(Emitter emitter, Location loc, TypeInfo from, TypeInfo to) {
        int fromRank = rank(from);
        int toRank = rank(to);
        // This is the only narrowing: the BigDecimal is converted by doubleValue and then boxed.
        if (fromRank == 3 && toRank == 2) {
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, DECIMAL, "doubleValue", "()D"));
            emitter.box(to);
            return;
        }
        // Non-numbers, and pairs of the same or a lower rank, need no code.
        if (fromRank < 0 || toRank <= fromRank) {
            return;
        }
        emitter.unbox(from);
        if (is(from, TypeInfos.INTEGER)) {
            // An Integer headed for Decimal is first widened to long so that
            // BigDecimal.valueOf(long) can take it; Integer to Decimal runs unbox, I2L, then
            // valueOf(J).
            emitter.emit(loc, is(to, TypeInfos.DOUBLE) ? Opcodes.I2D : Opcodes.I2L);
        } else if (is(from, TypeInfos.LONG) && is(to, TypeInfos.DOUBLE)) {
            emitter.emit(loc, Opcodes.L2D);
        }
        if (is(to, TypeInfos.DECIMAL)) {
            String primitive = is(from, TypeInfos.DOUBLE) ? "D" : "J";
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKESTATIC, DECIMAL, "valueOf", "(" + primitive + ")L" + DECIMAL + ";"));
        } else {
            emitter.box(to);
        }
    }

    private static int rank(TypeInfo type) {
        // Linear scan of the four ranks; -1 marks a non-number.
        for (int i = 0; i < NUMBERS.size(); i++) {
            if (is(type, NUMBERS.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
