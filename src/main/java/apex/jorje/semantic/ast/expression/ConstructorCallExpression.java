package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * this(args) or super(args): calls another constructor of the class, or one of its super class, on
 * the object being built. Only the first statement of a constructor may be one; the constructor's
 * body marks it before validation.
 */
public abstract class ConstructorCallExpression extends Expression {
    private final List<Expression> arguments;
    private boolean firstStatement;
    private MethodInfo constructor;

    protected ConstructorCallExpression(AstNode definingNode, Location loc, List<Expression> arguments) {
        super(definingNode, loc);
        this.arguments = arguments;
    }

    /**
     * The constructor's body calls this before validation; without it, validate rejects the call.
     */
    public void setFirstStatement() {
        firstStatement = true;
    }

    protected List<Expression> getArguments() {
        return arguments;
    }

    /**
     * The class whose constructor is called.
     */
    protected abstract TypeInfo getTargetType();

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Checked before the arguments, so a misplaced call reports only this error.
        if (!firstStatement) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.call"));
            return;
        }
        if (!validateChildren(symbols, scope, arguments)) {
            return;
        }
        constructor = NewObjectExpression.resolveConstructor(symbols, scope, this, getTargetType(), arguments);
    }

    @Override
    public void emit(Emitter emitter) {
        // Local 0 is the object being built. It goes on the stack before the arguments, as the
        // receiver of the constructor call.
        emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
        NewObjectExpression.emitConstructorCall(emitter, getLoc(), getTargetType(), constructor, arguments);
    }
}
