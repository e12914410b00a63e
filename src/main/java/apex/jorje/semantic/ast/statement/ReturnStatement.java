/*
 * Models a return statement, with or without a value. validate reads the enclosing method's return
 * type, stores it and checks the value against it; emit then converts the value to that stored
 * type and returns it, so validate must run first.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.Optional;

/**
 * return; or return value; of the method's return type.
 */
public class ReturnStatement extends Statement {
    /**
     * Empty for a bare return;.
     */
    private final Optional<Expression> expression;
    /**
     * Set by validate and read by emit.
     */
    private TypeInfo returnType;

    public ReturnStatement(AstNode definingNode, Location loc, Optional<Expression> expression) {
        super(definingNode, loc);
        this.expression = expression;
        // Always returnable, since control never continues past a return.
        setReturnable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                expression.ifPresent(e -> e.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Method method = scope.getMethod();
        // With no enclosing method the return type is taken as void, so only a bare return; passes
        // there.
        returnType = method == null ? TypeInfos.VOID : method.getMethodInfo().getReturnType();
        boolean isVoid = Conversions.isVoid(returnType);
        if (!expression.isPresent()) {
            // A bare return in a non-void method is an error; in a void method it needs no further
            // checks.
            if (!isVoid) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("missing.return.value", returnType));
            }
            return;
        }
        Expression value = expression.get();
        // A value returned from a void method is reported without the value itself being
        // validated.
        if (isVoid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.void"));
            return;
        }
        value.validate(symbols, scope);
        // When the value already failed, this node is marked invalid with no second message.
        if (scope.getErrors().isInvalid(value)) {
            scope.getErrors().markInvalid(this);
        } else if (!Conversions.isAssignable(returnType, value)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", value.getType(), returnType));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(getLoc(), false, false);
        if (expression.isPresent()) {
            // The value is converted to the return type first; ARETURN then returns it as a
            // reference.
            expression.get().emitAs(emitter, returnType);
            emitter.emit(getLoc(), Opcodes.ARETURN);
        } else {
            // RETURN ends the method with no value.
            emitter.emit(getLoc(), Opcodes.RETURN);
        }
    }
}
