/*
 * Types and compiles comparisons and the logical operators. validate checks operand types for each
 * operator group and then types the node Boolean. emitCondition leaves a primitive 0 or 1, which
 * emit boxes. && and || call emitCondition on their operands, so nested conditions stay unboxed.
 * Equality goes through the runtime EQUALS helper, ordering through COMPARE after null operands
 * are detected on the stack, and === and !== through JVM reference comparison.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * A comparison (== != <> === !== < > <= >=) or && ||, of type Boolean. Equality and order follow
 * the runtime's rules (strings compare without regard to case, numbers by value); < > <= >= with
 * a null side are false; === and !== compare references; && and || short-circuit.
 */
public class BooleanExpression extends Expression {
    private final Expression left;
    private final BooleanOp op;
    private final Expression right;

    public BooleanExpression(AstNode definingNode, Location loc, Expression left, BooleanOp op, Expression right) {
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
        if (!validateChildren(symbols, scope, ImmutableList.of(left, right))) {
            return;
        }
        TypeInfo leftType = left.getType();
        TypeInfo rightType = right.getType();
        String error = null;
        switch (op) {
            case AND:
            case OR:
                // && and || need both operands to be Boolean.
                if (!Conversions.is(leftType, TypeInfos.BOOLEAN) || !Conversions.is(rightType, TypeInfos.BOOLEAN)) {
                    error = "invalid.logical.operands";
                }
                break;
            case LESS_THAN:
            case GREATER_THAN:
            case LESS_THAN_EQUAL:
            case GREATER_THAN_EQUAL:
                // Ordering needs two numbers, of any mix of widths, or two values of the same
                // ordered type; a String compared with a Date is rejected.
                if (!(Conversions.isNumeric(leftType) && Conversions.isNumeric(rightType) || isOrdered(leftType)
                        && Conversions.is(leftType, rightType))) {
                    error = "invalid.comparison.operands";
                }
                break;
            default:
                // Equality only needs one side assignable to the other, so Integer == Long passes
                // through widening, and null == x passes for any non-void x through the
                // null-literal rule.
                if (!(Conversions.isAssignable(leftType, right) || Conversions.isAssignable(rightType, left))) {
                    error = "invalid.comparison.operands";
                }
                break;
        }
        if (error != null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(error, leftType, rightType));
            return;
        }
        setType(TypeInfos.BOOLEAN);
    }

    private static boolean isOrdered(TypeInfo type) {
        return Conversions.is(type, TypeInfos.STRING) || Conversions.is(type, TypeInfos.DATE)
                || Conversions.is(type, TypeInfos.DATETIME) || Conversions.is(type, TypeInfos.TIME);
    }

    @Override
    public void emit(Emitter emitter) {
        emitCondition(emitter);
        emitter.box(TypeInfos.BOOLEAN);
    }

    @Override
    public void emitCondition(Emitter emitter) {
        Location loc = getLoc();
        if (op == BooleanOp.AND || op == BooleanOp.OR) {
            // jump to the short cut when the left side decides the result
            int decides = op == BooleanOp.AND ? Opcodes.IFEQ : Opcodes.IFNE;
            Label shortCut = new Label();
            Label end = new Label();
            left.emitCondition(emitter);
            // IFEQ fires on false for && and IFNE on true for ||. For false && x, the jump after
            // the left side lands on shortCut, which pushes false without evaluating x.
            emitter.emitJump(loc, decides, shortCut);
            right.emitCondition(emitter);
            emitter.emitJump(loc, decides, shortCut);
            // Reached when neither side decided the result: && pushes true and || pushes false,
            // while shortCut pushes the opposite.
            emitter.push(loc, op == BooleanOp.AND);
            emitter.emitJump(loc, Opcodes.GOTO, end);
            emitter.emit(shortCut);
            emitter.push(loc, op == BooleanOp.OR);
            emitter.emit(end);
            return;
        }
        Label leftNull = new Label();
        Label rightNull = new Label();
        for (Expression operand : ImmutableList.of(left, right)) {
            operand.emit(emitter);
            // Null checks are added only for ops declared at or after LESS_THAN in BooleanOp, and
            // the labels they jump to are bound only in the ordering branch below.
            if (op.compareTo(BooleanOp.LESS_THAN) >= 0) {
                // DUP keeps the operand for the comparison while IFNULL consumes the copy.
                emitter.emit(loc, Opcodes.DUP);
                emitter.emitJump(loc, Opcodes.IFNULL, operand == left ? leftNull : rightNull);
            }
        }
        switch (op) {
            case EQUAL:
                emitter.emit(loc, SystemEmitMethods.EQUALS);
                return;
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
                emitter.emit(loc, SystemEmitMethods.EQUALS);
                // EQUALS leaves 0 or 1, and XOR with 1 flips it for != and <>.
                emitter.push(loc, true);
                emitter.emit(loc, Opcodes.IXOR);
                return;
            case EXACTLY_EQUAL:
                // IF_ACMPEQ compares the two object references, so two distinct boxes holding
                // equal values are not ===.
                emitTruth(emitter, Opcodes.IF_ACMPEQ);
                return;
            case EXACTLY_NOT_EQUAL:
                emitTruth(emitter, Opcodes.IF_ACMPNE);
                return;
            default:
                // COMPARE leaves a negative, zero or positive int, which the sign jump turns into
                // 1 or 0; for 2 < 5 the result is negative, so IFLT pushes true.
                emitter.emit(loc, SystemEmitMethods.COMPARE);
                emitTruth(emitter, op == BooleanOp.LESS_THAN ? Opcodes.IFLT : op == BooleanOp.GREATER_THAN ? Opcodes.IFGT
                        : op == BooleanOp.LESS_THAN_EQUAL ? Opcodes.IFLE : Opcodes.IFGE);
                Label end = new Label();
                emitter.emitJump(loc, Opcodes.GOTO, end);
                // At rightNull the stack holds both operands, so one POP here and one after
                // falling into leftNull empty it before false is pushed; at leftNull only the left
                // operand is present.
                emitter.emit(rightNull);
                emitter.emit(loc, Opcodes.POP);
                emitter.emit(leftNull);
                emitter.emit(loc, Opcodes.POP);
                emitter.push(loc, false);
                emitter.emit(end);
        }
    }

    /**
     * Turns a jump that is taken when the comparison holds into 1 or 0.
     */
    private void emitTruth(Emitter emitter, int jumpIfTrue) {
        Label isTrue = new Label();
        Label end = new Label();
        // The jump consumes the values it tests, and each path then leaves exactly one int.
        emitter.emitJump(getLoc(), jumpIfTrue, isTrue);
        emitter.push(getLoc(), false);
        emitter.emitJump(getLoc(), Opcodes.GOTO, end);
        emitter.emit(isTrue);
        emitter.push(getLoc(), true);
        emitter.emit(end);
    }
}
