/*
 * Builds the localized invalid.unresolved.type message for a type, filled in with the type's Apex
 * name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.I18nSupport;

public final class UnresolvedErrorCalculator {
    private UnresolvedErrorCalculator() {
    }

    public static String getErrors(TypeInfo type) {
        return I18nSupport.getLabel("invalid.unresolved.type", type.getApexName());
    }
}
