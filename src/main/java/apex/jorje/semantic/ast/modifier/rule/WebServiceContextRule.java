/*
 * Enforces where webservice may be used. On a method, the method must be static, its defining type
 * must be GLOBAL, and every parameter type and the return type must pass the compiler service's
 * web-service visitor. Each failure adds its own error, so one method can collect several. One
 * shared instance serves all callers, and on fields the rule checks nothing.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public final class WebServiceContextRule implements AnnotationContextRule {
    private static final WebServiceContextRule INSTANCE = new WebServiceContextRule();

    private WebServiceContextRule() {
    }

    public static WebServiceContextRule get() {
        return INSTANCE;
    }

    /**
     * Builds a visitor that accepts a type only when it is not an interface and every type
     * argument passes recursively; example: a generic type whose argument is an interface is
     * rejected.
     */
    public static TypeInfoVisitor<Boolean> createVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return type.getUnitType() != UnitType.INTERFACE
                    && type.getTypeArguments().stream().allMatch(argument -> argument.accept(this));
            }
        };
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();
        if (!method.isStatic()) {
            context.addNodeError(I18nSupport.getLabel("webservice.method.must.be.static"));
        }
        if (!method.getDefiningType().getModifiers().has(ModifierTypeInfos.GLOBAL)) {
            context.addNodeError(I18nSupport.getLabel("webservice.class.must.be.global"));
        }
        // Parameters and the return type are checked with the compiler service's visitor, not with
        // createVisitor.
        TypeInfoVisitor<Boolean> visitor = context.getSymbols().getCompilerService().getWebServiceVisitor();
        for (Parameter parameter : method.getParameters()) {
            if (!parameter.getType().accept(visitor)) {
                context.addNodeError(I18nSupport.getLabel("invalid.webservice.type", parameter.getType()));
            }
        }
        // The return type is checked even after parameter failures.
        if (!method.getReturnType().accept(visitor)) {
            context.addNodeError(I18nSupport.getLabel("invalid.webservice.type", method.getReturnType()));
        }
    }

    @Override
    public void validate(FieldContext context) {
    }

    // The modifier check rejects webservice types before rules run.
    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
