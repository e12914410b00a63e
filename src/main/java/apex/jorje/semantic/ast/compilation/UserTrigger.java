/*
 * Represents a trigger compilation unit. The constructor derives the trigger's TypeInfo from the
 * source, resolves its usages, and builds its members and additional info. traverse, validate and
 * emit each push this node onto a scope or type stack and pop it in a finally block. Validation
 * checks the trigger name, the script size and the target SObject before validating members; the
 * size check always stops it, while the other checks stop it only under BREAK_ON_FIRST_ERROR. Emit
 * writes the class bytes and always records compilation output, even when a member's emit throws.
 * It also assumes the target type has already been resolved.
 */
package apex.jorje.semantic.ast.compilation;

import static apex.jorje.data.ast.TypeRefs.newClassTypeRef;
import static apex.jorje.semantic.ast.compilation.ScriptTooLargeValidator.createScriptTooLargeError;
import static apex.jorje.semantic.ast.compilation.ScriptTooLargeValidator.isScriptTooLarge;
import static apex.jorje.services.I18nSupport.getLabel;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit.TriggerDeclUnit;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack.TypeContext;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.ValidationSettings.ValidationBehavior;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Set;

public class UserTrigger extends Compilation {

    /**
     * The trigger type.
     */
    private final TypeInfo triggerType;

    /**
     * The location of the trigger.
     */
    private final Location loc;

    /**
     * The name.
     */
    private final Identifier name;

    /**
     * The fully qualified target type name.
     */
    private final List<Identifier> targetName;

    /**
     * The trigger usages (before, insert, etc).
     */
    private final Set<TriggerUsage> usages;

    /**
     * Trigger members.
     */
    private final UserTriggerMembers members;

    /**
     * Additional nodes for the trigger.
     */
    private final AdditionalInfo additionalInfo;

    /**
     * Modifiers for the trigger.
     */
    private final ModifierNode modifiers;

    /**
     * Order matters here. Usages and members are resolved with this node as owner, and
     * additionalInfo reads inner types and properties from members, so members must be built
     * first. The node's location is the trigger name's location.
     */
    public UserTrigger(Errors errors, SourceFile source,
                       TriggerDeclUnit trigger) {
        loc = trigger.name.getLoc();
        name = trigger.name;
        triggerType = StandardTypeInfoImpl.builder()
                .setViaSource(source, trigger)
                .build();
        targetName = trigger.target;
        // Usage problems are reported into errors against this node during construction, before
        // validate runs.
        usages = TriggerUsageCalculator.get().resolve(errors, this,
                trigger.usages);
        members = UserTriggerMembers.create(this, errors, source, triggerType,
                trigger);
        additionalInfo = AdditionalInfo.builder()
                .setDefiningNode(this)
                .setInnerTypes(members.getInnerTypes())
                .setProperties(members.getProperties())
                .build();
        modifiers = new ModifierNode(this, triggerType.getModifiers());
    }

    @SfdcCalled
    public Set<TriggerUsage> getUsages() {
        return usages;
    }

    public List<Identifier> getTargetName() {
        return targetName;
    }

    /**
     * Builds a class TypeRef from the trigger's target name parts with an empty type argument
     * list.
     */
    public TypeRef getSObjectTypeRef() {
        return newClassTypeRef(targetName, ImmutableList.of());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing before visiting gives every nested node this trigger as its enclosing scope. The
        // finally block pops it even if a visitor throws.
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                // In traverse, modifiers are visited first, whereas validate checks them last.
                modifiers.traverse(visitor, scope);

                for (Compilation innerType : members.getInnerTypes()) {
                    innerType.traverse(visitor, scope);
                }

                for (Field field : members.getFields()) {
                    field.traverse(visitor, scope);
                }

                for (Property property : members.getProperties()) {
                    property.traverse(visitor, scope);
                }

                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }

                additionalInfo.traverse(visitor, scope);
            }
            // visitEnd runs whether or not visit returned true.
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Validates the trigger name as a TRIGGER identifier and attaches any error at the
            // name's location.
            scope.getErrors().addIfError(this, name.getLoc(),
                    IdentifierValidator.get().validate(triggerType,
                            name.getValue(), IdentifierValidator.Type.TRIGGER,
                            true, false));
            if (scope.getErrors().isInvalid(this) && scope
                    .getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                return;
            }

            // Unlike every other check, an oversized script stops validation regardless of the
            // validation behavior.
            if (isScriptTooLarge(triggerType, symbols.getAccessEvaluator())) {
                scope.getErrors().markInvalid(this,
                        createScriptTooLargeError(
                                triggerType.getCodeUnitDetails().getSource()));
                return;
            }

            // This needs to happen before the nested elements are validated.
            TypeInfo foundTypeInfo = triggerType.getCodeUnitDetails()
                    .getTriggerType().resolve(symbols, triggerType);
            // When the target does not resolve, its resolution errors are reported, and the
            // SObject checks below are skipped because an unresolved type is not handled as an
            // SObjectTypeInfo.
            if (!foundTypeInfo.isResolved()) {
                scope.getErrors().markInvalid(this,
                        UnresolvedErrorCalculator.getErrors(foundTypeInfo));
                if (scope.getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                    return;
                }
            } else if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                scope.getErrors().markInvalid(this,
                        getLabel("invalid.trigger.object", foundTypeInfo));
                if (scope.getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                    return;
                }
            }

            // Runs even after a non-concrete target error when not breaking on the first error, so
            // one target can collect several errors.
            if (foundTypeInfo instanceof SObjectTypeInfo) {
                SObjectTypeInfo sobjectType = (SObjectTypeInfo) foundTypeInfo;

                // An SObject that is not accessible to this trigger's code is reported with the
                // same unresolved-type message as a missing type.
                if (!sobjectType.getMetadata()
                        .calculateIsAccessibleWhenUntrusted(triggerType)) {
                    scope.getErrors().markInvalid(this,
                            getLabel("invalid.unresolved.type", sobjectType));
                    if (scope.getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                        return;
                    }
                }

                if (!sobjectType.getMetadata().isTriggerable()) {
                    scope.getErrors().markInvalid(this,
                            getLabel("trigger.not.supported", sobjectType));
                    if (scope.getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                        return;
                    }
                }

                if (sobjectType.getMetadata().isPlatformEvent()) {
                    // Platform Events can only subscribe to the AFTER_INSERT
                    // event.
                    if (usages.size() != 1 || Iterables
                            .getOnlyElement(usages) != TriggerUsage.AFTER_INSERT) {
                        scope.getErrors().markInvalid(this, getLabel(
                                "invalid.trigger.platform.event",
                                foundTypeInfo));
                        if (scope
                                .getBehavior() == ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                            return;
                        }
                    }
                }
            }

            // Members are validated only after all the target checks, in the same order traverse
            // visits them.
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }

            for (Field field : members.getFields()) {
                field.validate(symbols, scope);
            }

            for (Property property : members.getProperties()) {
                property.validate(symbols, scope);
            }

            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }

            additionalInfo.validate(symbols, scope);

            modifiers.validate(symbols, scope);

        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Casts the trigger type to SObjectTypeInfo and calls get(), which assumes validation
        // resolved the target to an SObject.
        CompilationOutput.Builder output = CompilationOutput
                .builder(triggerType);

        output.setTriggerInfo((SObjectTypeInfo) triggerType
                .getCodeUnitDetails().getTriggerType().get(), usages);

        TypeContext clazz = TypeContext.builder().setType(triggerType).build();
        // Pushes a fresh type context so nested emits write into this trigger's class writer. The
        // matching pop is in the finally block.
        emitter.getTypeStack().push(clazz);
        try {
            // class annotations
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            // The annotation visitor points at the class writer only while the trigger's own
            // modifiers are emitted, so those annotations land on the class itself.
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            additionalInfo.emitAnnotation(emitter);

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                // Each inner type is added to the output only after it has emitted successfully.
                output.addInnerType(innerType);
            }

            for (Field field : members.getFields()) {
                field.emit(emitter);
            }

            for (Property property : members.getProperties()) {
                property.emit(emitter);
            }

            for (Method method : members.getMethods()) {
                method.emit(emitter);
            }

            additionalInfo.emit(emitter);

        } finally {
            // Runs even when a member's emit throws, so bytes are taken from whatever the class
            // writer holds, and a too-large class is reported into the code unit's errors.
            byte[] bytes = CompilationUtil.getBytesOrAddTooLargeError(
                    clazz.getClassWriter(),
                    this,
                    emitter.getCodeUnit().getErrors());
            // Pops this type context before building the output, which records the bytes and the
            // code locations the context collected.
            emitter.getTypeStack().pop();
            setOutput(output.setBytes(bytes)
                    .setLines(clazz.getKnownCodeLocations()).build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return triggerType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Calls get() on the trigger type without checking it, so it is meaningful only after
     * validation has resolved the target.
     */
    public TypeInfo getTargetType() {
        // Assumes the trigger type has already been resolved
        return triggerType.getCodeUnitDetails().getTriggerType().get();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("triggerType", triggerType)
                .add("members", members)
                .toString();
    }
}
