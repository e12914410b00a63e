/*
 * Turns a list of type parameter names into placeholder types, one per name and in order. Repeated
 * names are reported, compared without regard to case.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ArgumentTypeCalculator {
    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() {
    }

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    public List<TypeInfo> toArgumentTypes(Errors errors, AstNode node, List<Identifier> typeArguments) {
        Set<String> names = new HashSet<>();
        ImmutableList.Builder<TypeInfo> types = ImmutableList.builder();
        for (Identifier argument : typeArguments) {
            // Names are lower-cased before the set check, so T and t clash: for <T, t> the second
            // one is reported at its location. The duplicate still gets a placeholder, so the
            // result always has as many entries as the input.
            if (!names.add(argument.getValue().toLowerCase())) {
                errors.markInvalid(node, argument.getLoc(),
                    I18nSupport.getLabel("duplicate.type.parameter", argument.getValue()));
            }
            types.add(GenericTypeInfoFactory.createPlaceholder(argument.getValue()));
        }
        return types.build();
    }
}
