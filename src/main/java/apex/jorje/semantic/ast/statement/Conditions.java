package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * Checks shared by the statements that branch.
 */
final class Conditions {
    private Conditions() {
    }

    /**
     * Validates a condition, which must be a Boolean; false when it is invalid.
     */
    static boolean validate(SymbolResolver symbols, ValidationScope scope, Statement owner, Expression condition) {
        Errors errors = scope.getErrors();
        condition.validate(symbols, scope);
        // An invalid condition has already been reported, so returning here avoids a second error
        // about its type.
        if (errors.isInvalid(condition)) {
            return false;
        }
        if (!Conversions.is(condition.getType(), TypeInfos.BOOLEAN)) {
            // The error goes on the owning statement but points at the condition's location.
            errors.markInvalid(owner, condition.getLoc(),
                    I18nSupport.getLabel("invalid.condition.type", condition.getType()));
            return false;
        }
        return true;
    }

    /**
     * Validates a branch or loop body in a block of its own; false when it is invalid.
     */
    static boolean validateBranch(SymbolResolver symbols, ValidationScope scope, Statement branch) {
        // A branch runs in a block of its own, so a local declared by a one-statement branch does
        // not leak into the enclosing scope.
        symbols.variables().pushBlock();
        try {
            branch.validate(symbols, scope);
        } finally {
            symbols.variables().popBlock();
        }
        return !scope.getErrors().isInvalid(branch);
    }
}
