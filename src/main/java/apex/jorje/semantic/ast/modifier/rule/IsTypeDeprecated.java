/*
 * Type visitor that answers whether a type, or any of its type arguments at any depth, carries the
 * DEPRECATED annotation while belonging to a code unit whose all-package id differs from the one
 * given. Objects.equals treats two null ids as equal, and then deprecation is ignored. Example: a
 * generic type whose argument is deprecated in another package yields true.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Objects;

public class IsTypeDeprecated extends TypeInfoVisitor.Default<Boolean> {
    private final String allPackageId;

    public IsTypeDeprecated(String allPackageId) {
        this.allPackageId = allPackageId;
    }

    @Override
    protected Boolean _default(TypeInfo type) {
        boolean deprecated = type.getModifiers().has(AnnotationTypeInfos.DEPRECATED)
            && !Objects.equals(allPackageId, type.getCodeUnitDetails().getAllPackageId());
        return deprecated || type.getTypeArguments().stream().anyMatch(argument -> argument.accept(this));
    }
}
