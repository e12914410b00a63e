/*
 * Picks the method a call names, given the receiver type, the call's context and the argument
 * types, and returns it or an error message. It gathers candidates from the type and the types it
 * extends, then keeps those whose static-ness fits the context and whose parameters accept the
 * arguments. Among these it prefers an exact parameter match, and otherwise the most specific
 * method. Private members are judged visible against the referencing type given at construction.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class MethodResolver {
    private final TypeInfo referencingType;

    public MethodResolver(TypeInfo referencingType) {
        this.referencingType = referencingType;
    }

    // a null parameter type is the null literal
    public Result<MethodInfo> lookup(IdentifierContext context, TypeInfo type, String methodName,
            List<TypeInfo> parameterTypes) {
        // Pass 0 leaves out private members declared outside the referencing type's top-level
        // type; pass 1 runs only if pass 0 left this list empty.
        List<MethodInfo> applicable = new ArrayList<>();
        // then other types' private methods, which the caller reports as not visible
        for (int pass = 0; pass < 2 && applicable.isEmpty(); pass++) {
            for (MethodInfo method : candidates(type, methodName, pass == 1)) {
                // A constructor fits any context. Otherwise context NONE accepts any method,
                // STATIC only static ones, and any other context only instance methods.
                if ((context == IdentifierContext.NONE || method.isConstructor()
                        || method.isStatic() == (context == IdentifierContext.STATIC))
                        && isApplicable(method, parameterTypes)) {
                    applicable.add(method);
                }
            }
        }
        // Built only for error messages; a null argument prints as null, e.g. Foo.bar(String,
        // null).
        String call = type.getApexName() + "." + methodName + parameterTypes.stream()
            .map(t -> t == null ? "null" : t.getApexName())
            .collect(Collectors.joining(", ", "(", ")"));
        if (applicable.isEmpty()) {
            return Result.error(I18nSupport.getLabel("method.does.not.exist", call));
        }
        for (MethodInfo method : applicable) {
            // An exact parameter match wins at once, even when other applicable overloads exist.
            if (TypeInfoEquivalence.isEquivalent(method.getSignature().getParameterTypes(), parameterTypes)) {
                return Result.of(method);
            }
        }
        // Otherwise a method wins if every other applicable method could take its parameter types
        // as arguments. Example: foo(Object) and foo(String) called with null; foo(Object) accepts
        // String, so foo(String) wins.
        for (MethodInfo method : applicable) {
            if (applicable.stream().allMatch(other ->
                    other == method || isApplicable(other, method.getSignature().getParameterTypes()))) {
                return Result.of(method);
            }
        }
        // No single method is most specific, e.g. foo(String, Object) and foo(Object, String)
        // called with (null, null).
        return Result.error(I18nSupport.getLabel("method.ambiguous", call));
    }

    private List<MethodInfo> candidates(TypeInfo type, String methodName, boolean withPrivate) {
        // Constructors come only from the given type, because the loop stops after the first type.
        // Private constructors of other top-level types stay excluded even in the second pass.
        boolean constructor = "<init>".equals(methodName);
        List<MethodInfo> candidates = new ArrayList<>();
        // A signature already met hides later ones, so a method found earlier in the iteration
        // shadows an equal-signature method from a type further along.
        Set<Signature> seen = new HashSet<>();
        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            for (MethodInfo method : current.methods().get(methodName)) {
                if (seen.add(method.getSignature()) && (withPrivate && !constructor
                        || !(method.getModifiers().has(ModifierTypeInfos.PRIVATE)
                        && !TypeInfoUtil.areTopLevelTypesSame(referencingType, method.getDefiningType())))) {
                    candidates.add(method);
                }
            }
            if (constructor) {
                break;
            }
        }
        return candidates;
    }

    private static boolean isApplicable(MethodInfo method, List<TypeInfo> argumentTypes) {
        List<TypeInfo> parameterTypes = method.getSignature().getParameterTypes();
        if (parameterTypes.size() != argumentTypes.size()) {
            return false;
        }
        for (int i = 0; i < parameterTypes.size(); i++) {
            if (!isAssignable(parameterTypes.get(i), argumentTypes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null argument fits any parameter, and a parameter type with a placeholder accepts any
     * argument; otherwise Conversions decides.
     */
    private static boolean isAssignable(TypeInfo to, TypeInfo from) {
        return from == null || TypeNameUtil.HAS_PLACEHOLDER.test(to) || Conversions.isAssignable(to, from);
    }
}
