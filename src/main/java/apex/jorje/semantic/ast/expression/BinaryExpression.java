/*
 * Types and compiles the four arithmetic operators and string +. validate checks both operands
 * first, then picks the result type: String when the operator is addition and either side is a
 * String, otherwise the wider of two numeric types, otherwise an error. emit reads only that
 * stored type to choose between string concatenation, BigDecimal method calls, and primitive JVM
 * arithmetic done between unboxing and boxing, so it relies on validate having succeeded.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

/**
 * left + - * / right on numbers, widened to the wider of the two, or + joining strings when either
 * side is a String.
 */
public class BinaryExpression extends Expression {
    private static final String DECIMAL = "java/math/BigDecimal";
    private static final String DECIMAL_SIGNATURE = "L" + DECIMAL + ";";

    private final Expression left;
    private final BinaryOp op;
    private final Expression right;

    public BinaryExpression(AstNode definingNode, Location loc, Expression left, BinaryOp op, Expression right) {
        super(definingNode, loc);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                left.traverse(visitor, scope);
                right.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An invalid operand has already been reported, and this node marked invalid, by
        // validateChildren, so no type is set here.
        if (!validateChildren(symbols, scope, ImmutableList.of(left, right))) {
            return;
        }
        // Concatenation is tested first, so "n" + 1 is a String even though 1 alone is numeric;
        // the other side may be of any type.
        if (isConcatenation()) {
            setType(TypeInfos.STRING);
        } else if (Conversions.isNumeric(left.getType()) && Conversions.isNumeric(right.getType())) {
            // For example, Integer + Double gives Double, and Long * Decimal gives Decimal.
            setType(Conversions.widest(left.getType(), right.getType()));
        } else {
            // Reached for a String with -, * or /, or for any pair that is not two numbers.
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.arithmetic.operands",
                    left.getType(), right.getType()));
        }
    }

    private boolean isConcatenation() {
        return op == BinaryOp.ADDITION
                && (Conversions.is(left.getType(), TypeInfos.STRING) || Conversions.is(right.getType(), TypeInfos.STRING));
    }

    @Override
    public void emit(Emitter emitter) {
        Location loc = getLoc();
        if (Conversions.is(getType(), TypeInfos.STRING)) {
            // Each operand becomes a String through String.valueOf(Object), so a null side turns
            // into the text null instead of failing the concat.
            AsmMethod valueOf = new AsmMethod(Opcodes.INVOKESTATIC, "java/lang/String", "valueOf",
                    "(Ljava/lang/Object;)Ljava/lang/String;");
            left.emit(emitter);
            emitter.emit(loc, valueOf);
            right.emit(emitter);
            emitter.emit(loc, valueOf);
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, "java/lang/String", "concat",
                    "(Ljava/lang/String;)Ljava/lang/String;"));
        } else if (Conversions.is(getType(), TypeInfos.DECIMAL)) {
            // Both sides are converted to Decimal first, so an Integer operand goes through
            // BigDecimal.valueOf before the call.
            left.emitAs(emitter, getType());
            right.emitAs(emitter, getType());
            // Any operator other than addition, subtraction or multiplication is treated as
            // division here.
            String name = op == BinaryOp.ADDITION ? "add" : op == BinaryOp.SUBTRACTION ? "subtract"
                    : op == BinaryOp.MULTIPLICATION ? "multiply" : "divide";
            String descriptor = "(" + DECIMAL_SIGNATURE + ")" + DECIMAL_SIGNATURE;
            if (op == BinaryOp.DIVISION) {
                // an exact quotient may not exist, so division rounds to 34 digits
                emitter.emitField(loc, Opcodes.GETSTATIC, "java/math/MathContext", "DECIMAL128",
                        "Ljava/math/MathContext;");
                // The MathContext is pushed after the right operand, which matches this
                // two-argument divide descriptor.
                descriptor = "(" + DECIMAL_SIGNATURE + "Ljava/math/MathContext;)" + DECIMAL_SIGNATURE;
            }
            emitter.emit(loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, DECIMAL, name, descriptor));
        } else {
            // Here the type is Integer, Long or Double: both operands are widened to it and
            // unboxed to primitives, the matching instruction runs, and the primitive result is
            // boxed back.
            left.emitAs(emitter, getType());
            emitter.unbox(getType());
            right.emitAs(emitter, getType());
            emitter.unbox(getType());
            emitter.emit(loc, opcode());
            emitter.box(getType());
        }
    }

    /**
     * The int, long or double instruction of the operator.
     */
    private int opcode() {
        int base = op == BinaryOp.ADDITION ? Opcodes.IADD : op == BinaryOp.SUBTRACTION ? Opcodes.ISUB
                : op == BinaryOp.MULTIPLICATION ? Opcodes.IMUL : Opcodes.IDIV;
        // JVM arithmetic opcodes run in int, long, float, double order, so adding 0, 1 or 3 to the
        // int opcode picks the int, long or double form; a Double subtraction gives ISUB plus 3,
        // which is DSUB.
        return base + (Conversions.is(getType(), TypeInfos.INTEGER) ? 0 : Conversions.is(getType(), TypeInfos.LONG) ? 1 : 3);
    }
}
