/*
 * Checks the modifiers and annotations on a declaration against the kind of its owner: a
 * Compilation (a type), a Method, or anything else, which gets the field rules. validate resolves
 * the group, then walks the annotations, then the modifiers, and records each accepted kind in one
 * shared seen set. The exclusion pass reads that set afterwards, so it must run last. A modifier
 * or annotation tied to a context rule hands that rule a context built from the owner's kind.
 * Traversal visits annotations only, while emitting and location come from the group and the
 * defining type comes from the owner.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContextRule;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.TearDownContextRule;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.*;

public class ModifierNode implements AstNode {
    /**
     * Modifiers allowed on a Compilation owner; STATIC, FINAL, TRANSIENT and WEB_SERVICE are
     * absent, so they are reported as not allowed on types.
     */
    private static final Set<ModifierTypeInfo> TYPE_MODIFIERS = ImmutableSet.of(GLOBAL, PUBLIC, PROTECTED,
        PRIVATE, ABSTRACT, VIRTUAL, WITH_SHARING, WITHOUT_SHARING, INHERITED_SHARING);
    /**
     * Modifiers allowed on a Method owner; FINAL and TRANSIENT are absent.
     */
    private static final Set<ModifierTypeInfo> METHOD_MODIFIERS = ImmutableSet.of(GLOBAL, PUBLIC, PROTECTED,
        PRIVATE, STATIC, ABSTRACT, VIRTUAL, OVERRIDE, TEST_METHOD, WEB_SERVICE, EXPLICIT_STATEMENT_EXECUTED);
    /**
     * Modifiers allowed on any other owner; the static check in validate compares against this set
     * by identity.
     */
    private static final Set<ModifierTypeInfo> FIELD_MODIFIERS = ImmutableSet.of(GLOBAL, PUBLIC, PROTECTED,
        PRIVATE, STATIC, FINAL, TRANSIENT, WEB_SERVICE);
    /**
     * Groups in which at most one member may appear. STATIC is paired with ABSTRACT, VIRTUAL and
     * OVERRIDE separately, so STATIC with VIRTUAL conflicts while ABSTRACT with VIRTUAL passes
     * this check.
     */
    private static final List<Set<ModifierTypeInfo>> EXCLUSIVE = ImmutableList.of(
        ImmutableSet.of(GLOBAL, PUBLIC, PROTECTED, PRIVATE),
        ImmutableSet.of(WITH_SHARING, WITHOUT_SHARING, INHERITED_SHARING),
        ImmutableSet.of(STATIC, ABSTRACT),
        ImmutableSet.of(STATIC, VIRTUAL),
        ImmutableSet.of(STATIC, OVERRIDE));
    /**
     * Kinds whose use runs a context rule; lookups are keyed by the resolved type object.
     */
    private static final Map<ModifierOrAnnotationTypeInfo, AnnotationContextRule> RULES =
        ImmutableMap.of(WEB_SERVICE, WebServiceContextRule.get(), AnnotationTypeInfos.TEAR_DOWN, TearDownContextRule.get());

    /**
     * The declaration these modifiers belong to; its runtime class picks the allowed set and the
     * rule context.
     */
    private final AstNode owner;
    private final ModifierGroup modifiers;

    public ModifierNode(AstNode owner, ModifierGroup modifiers) {
        this.owner = owner;
        this.modifiers = modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only annotations are visited; plain modifiers are not traversed.
        for (Annotation annotation : modifiers.getAnnotations()) {
            annotation.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        // Resolves the group before any annotation or modifier type is read below.
        modifiers.resolve();
        // Holds every accepted annotation type and modifier type; both loops and the exclusion
        // pass share it.
        Set<ModifierOrAnnotationTypeInfo> seen = new HashSet<>();
        for (Annotation annotation : modifiers.getAnnotations()) {
            // The defining type is set before each annotation validates itself.
            annotation.setDefiningType(getDefiningType());
            annotation.validate(symbols, scope);
            // Unresolved annotation types are never added, so two unresolved annotations are not
            // reported as duplicates; the second occurrence of a resolved type is.
            if (annotation.getType().isResolved() && !seen.add(annotation.getType())) {
                errors.markInvalid(annotation, I18nSupport.getLabel("modifier.duplicate", annotation));
            } else if (RULES.containsKey(annotation.getType())) {
                // annotation rules are for methods only
                if (owner instanceof Method) {
                    checkRule(RULES.get(annotation.getType()), symbols, errors);
                } else {
                    errors.markInvalid(annotation, I18nSupport.getLabel("modifier.not.allowed", annotation.getType()));
                }
            }
        }

        // Compilation is tested before Method, and any other owner gets the field set.
        Set<ModifierTypeInfo> allowed = owner instanceof Compilation ? TYPE_MODIFIERS
            : owner instanceof Method ? METHOD_MODIFIERS : FIELD_MODIFIERS;
        for (Modifier modifier : modifiers.getModifiers()) {
            ModifierTypeInfo type = modifier.getModifierType();
            // inner types have no static initializer, so no static variables
            if (!allowed.contains(type)
                    || type == STATIC && allowed == FIELD_MODIFIERS && getDefiningType().getEnclosingType() != null) {
                // A rejected modifier is never added to seen, so it cannot also cause a conflict
                // below. Example: STATIC on a field of a type that has an enclosing type is
                // rejected here even though FIELD_MODIFIERS contains STATIC.
                errors.markInvalid(modifier, I18nSupport.getLabel("modifier.not.allowed", type));
            } else if (!seen.add(type)) {
                errors.markInvalid(modifier, I18nSupport.getLabel("modifier.duplicate", type));
            } else if (RULES.containsKey(type)) {
                // Reached for a modifier only when the owner's allowed set contains it; of the
                // rule keys only WEB_SERVICE is a modifier, and only the method and field sets
                // allow it.
                checkRule(RULES.get(type), symbols, errors);
            }
        }
        for (Set<ModifierTypeInfo> exclusive : EXCLUSIVE) {
            // Members keep the exclusive set's own order; example: PUBLIC and PRIVATE on a method
            // give present [PUBLIC, PRIVATE], and one conflict names those two.
            List<ModifierTypeInfo> present = exclusive.stream().filter(seen::contains).toList();
            if (present.size() > 1) {
                // With three or more present only the first two are named, and the error goes on
                // this node rather than on a modifier.
                errors.markInvalid(this, I18nSupport.getLabel("modifier.conflict", present.get(0), present.get(1)));
            }
        }
    }

    /**
     * Builds the context that matches the owner's kind; the type and field contexts carry no data.
     */
    private void checkRule(AnnotationContextRule rule, SymbolResolver symbols, Errors errors) {
        if (owner instanceof Method method) {
            rule.validate(new MethodContext(owner, method.getMethodInfo(), symbols, errors));
        } else if (owner instanceof Compilation) {
            rule.validate(new TypeContext());
        } else {
            rule.validate(new FieldContext());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        modifiers.emit(emitter);
    }

    @Override
    public TypeInfo getDefiningType() {
        return owner.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return modifiers.getLoc();
    }
}
