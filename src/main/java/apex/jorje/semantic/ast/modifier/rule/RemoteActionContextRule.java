package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The types a remote action may take and return: the same as a web service's.
 */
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
