/*
 * Represents the receiver of instance code. validate rejects the node in a static context and
 * types it as the defining type, or for super as that type's super type. emit always loads local
 * slot 0, which holds the receiver in instance code. So super differs from this only in the static
 * type it carries, which steers member lookup on it.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * this, or super as the target of super.m(): the object whose code runs, typed as the class or as
 * its super class.
 */
public class ThisVariableExpression extends Expression {
    private final boolean isSuper;

    public ThisVariableExpression(AstNode definingNode, Location loc, boolean isSuper) {
        super(definingNode, loc);
        this.isSuper = isSuper;
    }

    public boolean isSuper() {
        return isSuper;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // The node has no children, so visit's result has no effect on what gets traversed.
            visitor.visit(this, scope);
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (symbols.staticContext().isStatic()) {
            // The message names the keyword actually used, "super" or "this".
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.this.static", isSuper ? "super" : "this"));
            return;
        }
        setType(isSuper ? getDefiningType().parents().superType() : getDefiningType());
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
    }
}
