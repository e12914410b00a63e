/*
 * Shared checks for member declarations, which report problems to the scope's error collector and
 * return nothing. validateType reports a type that is unresolved, or resolved but not visible from
 * the node's defining type. validateVariable first checks the name as a variable identifier, then
 * reports a duplicate flag, then runs the same type check.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public final class MemberValidator {
    private MemberValidator() {
    }

    public static void validateType(SymbolResolver symbols, ValidationScope scope, AstNode node, Location loc, TypeInfo type) {
        // The else-if means visibility is only checked for a resolved type, so one type produces
        // at most one of these two errors.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(node, loc, UnresolvedErrorCalculator.getErrors(type));
        } else if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), node.getDefiningType(), type,
                Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(node, loc, I18nSupport.getLabel("type.not.visible", type));
        }
    }

    static void validateVariable(SymbolResolver symbols, ValidationScope scope, AstNode node, Identifier name,
                                 TypeRef ref, TypeInfo type, boolean duplicate) {
        // Name errors point at the identifier's location, while the type error below points at the
        // type reference's location.
        scope.getErrors().addIfError(node, name.getLoc(), IdentifierValidator.get()
            .validate(node.getDefiningType(), name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        if (duplicate) {
            scope.getErrors().markInvalid(node, name.getLoc(), I18nSupport.getLabel("duplicate.field", name.getValue()));
        }
        // This runs even when the name is bad or the field is a duplicate, so all three errors can
        // be reported for one declaration.
        validateType(symbols, scope, node, ref.getLoc(), type);
    }
}
