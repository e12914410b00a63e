/*
 * Factories for type visitors used on remote-action parameter and return types; both return a new
 * visitor from WebServiceContextRule.createVisitor, which rejects interfaces and any type that has
 * a rejected type argument.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public final class RemoteActionContextRule {
    private RemoteActionContextRule() {
    }

    public static TypeInfoVisitor<Boolean> createParameterVisitor(AccessEvaluator accessEvaluator) {
        return WebServiceContextRule.createVisitor();
    }

    public static TypeInfoVisitor<Boolean> createReturnVisitor(AccessEvaluator accessEvaluator) {
        return WebServiceContextRule.createVisitor();
    }
}
