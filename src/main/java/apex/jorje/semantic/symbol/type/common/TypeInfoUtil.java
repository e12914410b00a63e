/*
 * Static helpers that answer questions about TypeInfo values. They cover nesting (top-level,
 * inner, and the unit kind of the enclosing type) and test annotations found by walking enclosing
 * types. They also cover top-level equivalence that ignores generic arguments, ancestry through
 * super classes and interfaces, and whether argument types are resolved collections. Most methods
 * only read the given TypeInfo; getRealType alone consults a SymbolResolver, which swaps an
 * internal type for the type it names as seen from the defining type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

public class TypeInfoUtil {

    private TypeInfoUtil() {
    }

    public static boolean isTopLevel(final TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(final TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    /**
     * An inner type yields its direct enclosing type, one level up; a type with no enclosing type
     * yields itself.
     */
    public static TypeInfo getTopLevel(final TypeInfo type) {
        return isTopLevel(type)
                ? type
                : type.getEnclosingType();
    }

    public static boolean isInnerTypeOfAnonymous(final TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isInnerTypeOfTrigger(final TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.TRIGGER;
    }

    /**
     * Checks the modifiers of the types produced by EnclosingTypeIterable for the given type, so a
     * nested type can report true because an enclosing type carries the test modifier; the two
     * methods below use the same walk for other annotations.
     */
    public static boolean isTestClass(final TypeInfo type) {
        return MoreIterables.ensureAny(new EnclosingTypeIterable(type), input -> input.getModifiers().isTest());
    }

    public static boolean isIntegrationTestClass(final TypeInfo type) {
        return MoreIterables.ensureAny(new EnclosingTypeIterable(type), input -> input.getModifiers().has(AnnotationTypeInfos.INTEGRATION_TEST));
    }

    public static boolean isTestSetup(final TypeInfo type) {
        return MoreIterables.ensureAny(new EnclosingTypeIterable(type), input -> input.getModifiers().has(AnnotationTypeInfos.TEST_SETUP));
    }

    /**
     * Both sides are reduced first to their top-level types and then to root types, so two inner
     * types of the same outer class compare as the same, as do generic instances that differ only
     * in type arguments.
     */
    public static boolean areTopLevelTypesSame(final TypeInfo left, final TypeInfo right) {
        return isRawEquivalent(getTopLevel(left), getTopLevel(right));
    }

    private static boolean isRawEquivalent(final TypeInfo left, final TypeInfo right) {
        // Compares the root (non-generic) types of both sides
        return TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(left), GenericTypeInfoUtil.getRootType(right));
    }

    public static boolean isInTestClass(Member member) {
        return isTestClass(member.getDefiningType());
    }

    /**
     * Requires a resolved type: an unresolved map or list type gives false.
     */
    public static boolean isFastCallType(TypeInfo type) {
        return type.isResolved() && (CollectionTypeInfoUtil.isMapOrCollection(type) || CollectionTypeInfoUtil.isListIterator(type));
    }

    /**
     * Returns at the first matching argument; an empty list gives false.
     */
    public static boolean hasFastCallType(List<TypeInfo> arguments) {
        for (TypeInfo type : arguments) {
            if (isFastCallType(type)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isConstructable(TypeInfo type) {
        return type.methods().hasConstructors();
    }

    /**
     * Checks if type has ancestor within its ancestor tree (either super class or interface).
     */
    public static boolean isAncestor(TypeInfo type, TypeInfo ancestor) {
        // Matches by TypeInfoEquivalence rather than reference identity; if the iteration yields
        // nothing, the result is false.
        for (TypeInfo candidate : new ExtendedTypeIterable(type)) {
            if (TypeInfoEquivalence.isEquivalent(candidate, ancestor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPlaceholders(List<TypeInfo> types) {
        return MoreIterables.ensureAny(types, TypeNameUtil.HAS_PLACEHOLDER);
    }

    /**
     * Unwraps only one level: a list of lists yields the inner list type, and a non-list type is
     * returned as is.
     */
    public static TypeInfo peelType(TypeInfo typeInfo) {
        return CollectionTypeInfoUtil.isList(typeInfo) ? CollectionTypeInfoUtil.getElementType(typeInfo) : typeInfo;
    }

    /**
     * Only an InternalTypeInfo is replaced, by looking it up through the resolver in the context
     * of definingType; any other type falls to _default and comes back unchanged.
     */
    public static TypeInfo getRealType(final SymbolResolver symbols, final TypeInfo definingType, final TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(final TypeInfo t) {
                return t;
            }

            @Override
            public TypeInfo visit(final InternalTypeInfo unit) {
                return symbols.lookupTypeInfo(definingType, unit);
            }
        });
    }
}
