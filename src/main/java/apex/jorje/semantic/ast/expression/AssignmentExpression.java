/*
 * Models an assignment whose value is the assigned value. The target is marked as a store when the
 * node is built. Validation rejects any target that is not a VariableExpression, then requires
 * valid children and an assignable value, and only then sets the node's type to the target's type.
 * Emission pushes the receiver if there is one, the converted value and a copy of it, and then
 * stores, leaving the copy as the result.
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

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

/**
 * target = value, whose value is the one assigned. The target is a variable or field.
 */
public class AssignmentExpression extends Expression {
    private final Expression target;
    private final Expression value;

    public AssignmentExpression(AstNode definingNode, Location loc, Expression target, Expression value) {
        super(definingNode, loc);
        this.target = target;
        this.value = value;
        // Only variable targets are marked for storing; any other target stays unmarked and is
        // rejected in `validate`.
        if (target instanceof VariableExpression) {
            ((VariableExpression) target).setStore();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                target.traverse(visitor, scope);
                value.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A non-variable target is reported without validating the children, and the node's type
        // is left unset.
        if (!(target instanceof VariableExpression)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.assignment.target"));
            return;
        }
        if (!validateChildren(symbols, scope, ImmutableList.of(target, value))) {
            return;
        }
        // When the value is not assignable to the target, the error names both types and the node
        // gets no type.
        if (!Conversions.isAssignable(target.getType(), value)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", value.getType(),
                    target.getType()));
            return;
        }
        // The result takes the target's type rather than the value's, which is why `emit` converts
        // the value to it with `emitAs`.
        setType(target.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        VariableExpression variable = (VariableExpression) target;
        // `emitReceiver` reports whether it pushed an object reference, which decides the
        // duplication form below.
        boolean hasObject = variable.emitReceiver(emitter);
        value.emitAs(emitter, getType());
        // keep the value as this expression's own, below the object the store consumes
        emitter.emit(getLoc(), hasObject ? Opcodes.DUP_X1 : Opcodes.DUP);
        variable.emitStore(emitter);
    }
}
