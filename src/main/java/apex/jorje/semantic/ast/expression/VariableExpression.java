/*
 * Resolves and emits a dotted name or field access. validate binds the names to a chain of
 * Variables. The names are resolved against the target's type when a target is present, else
 * against the defining type's scope. With no target and no match, it tries a type name (only when
 * allowType), then a static chain led by a type name, where prefix counts the names the type
 * consumed. emit and emitStore share emitReceiver, which pushes the object the last variable
 * needs, then load or store that last variable. setStore must run before validate, since both the
 * lookup and the read-only checks read reference.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.Optional;

/**
 * A name a.b.c or a field target.f: a local, parameter, field, property, static field or trigger
 * variable, and the instance fields after it. As the qualifier of a call the names may instead
 * denote a type, and the expression emits nothing.
 */
public class VariableExpression extends Expression {
    private final Optional<Expression> target;
    private final List<Identifier> names;
    private final boolean allowType;
    private ReferenceType reference = ReferenceType.LOAD;

    /**
     * Holds the chain in order: the last entry is the named value and the earlier ones are the
     * path to it. It stays empty when the names denote a type.
     */
    private List<Variable> variables = ImmutableList.of();
    /**
     * Non-null only when the names resolved to a type, and then emit produces nothing.
     */
    private TypeInfo staticType;

    public VariableExpression(AstNode definingNode, Location loc, Optional<Expression> target, List<Identifier> names) {
        this(definingNode, loc, target, names, false);
    }

    /**
     * @param allowType whether the names may denote a type, as the qualifier of a call can
     */
    VariableExpression(AstNode definingNode, Location loc, Optional<Expression> target, List<Identifier> names,
            boolean allowType) {
        super(definingNode, loc);
        this.target = target;
        this.names = names;
        this.allowType = allowType;
    }

    /**
     * The names denote a type, not a value.
     */
    boolean isType() {
        return staticType != null;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    /**
     * Marks this expression as the target of an assignment; call before validate.
     */
    void setStore() {
        reference = ReferenceType.STORE;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                target.ifPresent(t -> t.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo definingType = getDefiningType();
        // Counts the names that must bind to variables. It is all of them unless a static chain
        // consumes a leading type prefix.
        int expected = names.size();
        int prefix = 0;
        if (target.isPresent()) {
            if (!validateChildren(symbols, scope, ImmutableList.of(target.get()))) {
                return;
            }
            // With a target, the names are looked up as instance members of the target's resolved
            // type.
            variables = symbols.lookupVariableInfo(definingType, reference, IdentifierContext.INSTANCE,
                    target.get().getType(), names);
        } else {
            variables = symbols.lookupVariableInfo(definingType, reference, IdentifierContext.NONE, definingType, names);
            if (variables.isEmpty()) {
                // The type lookup is attempted only when allowType is set. Otherwise type stays
                // null and the static lookup follows.
                TypeInfo type = allowType ? symbols.lookupTypeInfoIdentifiers(definingType, names) : null;
                if (type != null && type.isResolved()) {
                    staticType = type;
                    setType(type);
                    return;
                }
                // a chain that starts with a type name binds only after the name
                VariableResolver.StaticResult result = symbols.lookupStaticVariableInfo(definingType, reference, names);
                if (result != null) {
                    variables = result.getVariables();
                    prefix = result.prefix;
                    expected = names.size() - prefix;
                } else if (expected > 1 && expected < 4 && names.get(expected - 2).getValue().matches("(?i)label|page")
                        && (expected == 2 || names.get(0).getValue().equalsIgnoreCase("system"))) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("dynamic.field.does.not.exist",
                            names.get(expected - 2).getValue(), names.get(expected - 1).getValue()));
                    return;
                }
            }
        }
        // Reports the first name that failed to bind, at index prefix + variables.size(). For
        // `a.b.c` with [a, b] bound, that is "c". For a static `T.f.g` with prefix 1 and [f]
        // bound, it is index 2, "g".
        if (variables.size() < expected) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("variable.does.not.exist", names.get(prefix + variables.size()).getValue()));
            return;
        }
        Variable last = Iterables.getLast(variables);
        // Read-only status is judged against the method being validated, so the same property can
        // be writable in one method and read-only in another.
        if (reference == ReferenceType.STORE && last instanceof PropertyInfo
                && ((PropertyInfo) last).isReadOnly(scope.getMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.property.read.only", last.getName()));
            return;
        }
        // A read-only dynamic field, or any trigger variable, cannot be the target of a store.
        if (reference == ReferenceType.STORE
                && (last instanceof DynamicFieldInfo d && d.isReadOnly() || last instanceof TriggerVariable)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.assignment.target"));
            return;
        }
        setType(last.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // A type name leaves nothing on the stack, and the enclosing call uses the type
        // statically.
        if (isType()) {
            return;
        }
        emitReceiver(emitter);
        Iterables.getLast(variables).emitLoad(emitter, getLoc());
    }

    /**
     * Emits the object the last variable belongs to, if it has one, and reports whether it did.
     */
    boolean emitReceiver(Emitter emitter) {
        boolean hasObject = false;
        if (target.isPresent()) {
            target.get().emit(emitter);
            hasObject = true;
        } else if (isInstanceField(variables.get(0))) {
            emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
            hasObject = true;
        }
        // Every variable but the last is loaded in turn, building the path to the last one's
        // owner.
        for (int i = 0; i < variables.size() - 1; i++) {
            variables.get(i).emitLoad(emitter, getLoc());
            hasObject = true;
        }
        // True only if something was pushed and the last variable is an instance field. A lone
        // local `x` gives false. A lone instance field `f` pushes slot 0 and gives true.
        return hasObject && isInstanceField(Iterables.getLast(variables));
    }

    /**
     * Stores the value on the stack, above the object emitReceiver left.
     */
    void emitStore(Emitter emitter) {
        Iterables.getLast(variables).emitStore(emitter, getLoc());
    }

    private static boolean isInstanceField(Variable variable) {
        // Any Variable that is not a FieldInfo returns false, whatever its own static-ness.
        return variable instanceof FieldInfo && !((FieldInfo) variable).isStatic();
    }
}
