/*
 * Checks and emits a unary prefix expression. validate accepts NOT only on a Boolean operand and
 * any other op only on a numeric one, and gives the node the operand's type. emit treats every op
 * other than NOT as negation. Decimal goes through BigDecimal.negate, and other numbers are
 * unboxed, negated with INEG, LNEG or DNEG, and reboxed. NOT is emitted through emitCondition,
 * which leaves a 0/1 int and flips it, and the result is then boxed.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

/**
 * !b on a Boolean, or -n on a number.
 */
public class PrefixExpression extends Expression {
    private final PrefixOp op;
    private final Expression operand;

    public PrefixExpression(AstNode definingNode, Location loc, PrefixOp op, Expression operand) {
        super(definingNode, loc);
        this.op = op;
        this.operand = operand;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                operand.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, ImmutableList.of(operand))) {
            return;
        }
        TypeInfo type = operand.getType();
        // `!5` fails here, since Integer is not Boolean, and gets the logical-operand message.
        // `-true` gets the arithmetic one.
        boolean valid = op == PrefixOp.NOT ? Conversions.is(type, TypeInfos.BOOLEAN) : Conversions.isNumeric(type);
        if (!valid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(
                    op == PrefixOp.NOT ? "invalid.logical.operand" : "invalid.arithmetic.operand", type));
            return;
        }
        // The result keeps the operand's type: negating a Long gives a Long.
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        if (op == PrefixOp.NOT) {
            // emitCondition leaves a primitive 0/1, and boxing turns it into the Boolean value the
            // expression must produce.
            emitCondition(emitter);
            emitter.box(TypeInfos.BOOLEAN);
            return;
        }
        operand.emit(emitter);
        // A Decimal is a BigDecimal object, so it is negated by a method call with no unboxing.
        if (Conversions.is(getType(), TypeInfos.DECIMAL)) {
            emitter.emit(getLoc(), new AsmMethod(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", "negate",
                    "()Ljava/math/BigDecimal;"));
            return;
        }
        emitter.unbox(getType());
        // Any numeric type other than Integer or Long falls to DNEG. For a Long the steps run
        // unbox to long, LNEG, then box as Long.
        emitter.emit(getLoc(), Conversions.is(getType(), TypeInfos.INTEGER) ? Opcodes.INEG
                : Conversions.is(getType(), TypeInfos.LONG) ? Opcodes.LNEG : Opcodes.DNEG);
        emitter.box(getType());
    }

    @Override
    public void emitCondition(Emitter emitter) {
        // Any op other than NOT uses the inherited way of emitting a condition.
        if (op != PrefixOp.NOT) {
            super.emitCondition(emitter);
            return;
        }
        operand.emitCondition(emitter);
        emitter.push(getLoc(), true);
        // XOR with 1 flips the operand's 0/1: true (1) ^ 1 = 0 and false (0) ^ 1 = 1.
        emitter.emit(getLoc(), Opcodes.IXOR);
    }
}
