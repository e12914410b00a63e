/*
 * Describes a `this(...)` constructor call whose target is the defining type itself. It adds only
 * that target and an argument traversal, and the rest is inherited from ConstructorCallExpression.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * this(args): calls another constructor of the same class.
 */
public class ThisMethodCallExpression extends ConstructorCallExpression {
    public ThisMethodCallExpression(AstNode definingNode, Location loc, List<Expression> arguments) {
        super(definingNode, loc, arguments);
    }

    @Override
    protected TypeInfo getTargetType() {
        return getDefiningType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                // Arguments are visited only when visit returns true, but visitEnd always runs.
                getArguments().forEach(a -> a.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }
}
