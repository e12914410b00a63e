package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * An expression. Validation computes its type; emission leaves its value on the stack as an object
 * of that type (value types boxed), or nothing for a void expression.
 */
public abstract class Expression implements AstNode {
    private final TypeInfo definingType;
    private final Location loc;
    /**
     * Void until validation sets a type, so an expression that failed validation reads as void.
     */
    private TypeInfo type = TypeInfos.VOID;

    protected Expression(AstNode definingNode, Location loc) {
        this.definingType = AstNodes.getDefiningType(definingNode);
        this.loc = loc;
    }

    public TypeInfo getType() {
        return type;
    }

    protected void setType(TypeInfo type) {
        this.type = type;
    }

    /**
     * Whether this is the literal null, which converts to any type.
     */
    public boolean isNullLiteral() {
        return false;
    }

    /**
     * Emits the value converted to the target type, which validation found it assignable to.
     */
    public void emitAs(Emitter emitter, TypeInfo target) {
        emit(emitter);
        // The null literal is pushed as it is and needs no conversion to any target.
        if (!isNullLiteral()) {
            Conversions.emitConversion(emitter, loc, type, target);
        }
    }

    /**
     * Emits a Boolean value as a primitive 0 or 1, for a jump.
     */
    public void emitCondition(Emitter emitter) {
        emit(emitter);
        // The expression's type must be Boolean.
        emitter.unbox(TypeInfos.BOOLEAN);
    }

    /**
     * Emits the expression for its side effects only.
     */
    public void emitDiscarded(Emitter emitter) {
        emit(emitter);
        if (!Conversions.isVoid(type)) {
            // A void expression leaves nothing on the stack, so only a value is popped.
            emitter.emit(loc, Opcodes.POP);
        }
    }

    /**
     * Validates the children in order. If one is invalid, this expression is marked invalid too and
     * false is returned, so it reports no error of its own on top of the child's.
     */
    protected boolean validateChildren(SymbolResolver symbols, ValidationScope scope, List<? extends Expression> children) {
        // Every child is validated even after one fails, so each reports its own errors.
        for (Expression child : children) {
            child.validate(symbols, scope);
        }
        Errors errors = scope.getErrors();
        if (errors.isInvalid(children)) {
            errors.markInvalid(this);
            return false;
        }
        return true;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
