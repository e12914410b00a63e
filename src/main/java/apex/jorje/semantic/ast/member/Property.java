/*
 * AST node for a property declaration. It builds a getter and a setter every time, each from the
 * written accessor body or from a default body that reads or writes the backing field through
 * PropertyInfo. resolve creates that PropertyInfo and adds it to the defining type's fields,
 * noting a duplicate. validate and emit both read the info, so resolve must come first. Emission
 * writes the backing field, then the getter, then the setter.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.ParameterDecl;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Optional;

public class Property implements AstNode {
    /**
     * Prefix for both accessor names; a property named total gets accessors named __sfdc_total.
     */
    static final String ACCESSOR_PREFIX = "__sfdc_";

    private final TypeInfo definingType;
    private final PropertyDecl decl;
    private final TypeReference type;
    private final ModifierGroup modifiers;
    private final ModifierNode modifierNode;
    private final Method getter;
    private final Method setter;
    /**
     * Null until resolve runs; the default accessor bodies read it during emission.
     */
    private PropertyInfo info;
    /**
     * True when the defining type's field set refused this property's info during resolve.
     */
    private boolean duplicate;

    public Property(Errors errors, AstNode definingNode, PropertyDecl decl) {
        this.definingType = definingNode.getDefiningType();
        this.decl = decl;
        this.type = new TypeReference(decl.type);
        this.modifiers = ModifierGroup.builder()
            .setLoc(decl.loc)
            .setVersion(VersionUtil.get(definingNode))
            .addModifiers(decl.modifiers)
            .build();
        this.modifierNode = new ModifierNode(this, modifiers);
        // The error is recorded but construction goes on, so both accessors are still built, with
        // default bodies.
        if (!decl.getter.isPresent() && !decl.setter.isPresent()) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.property.no.accessor", getName()));
        }
        // An accessor written without a body (for example `get;`) and an accessor not written at
        // all both give an empty Optional, so both get the default body.
        this.getter = createGetter(decl.getter.flatMap(accessor -> accessor.body).map(this::createBody));
        this.setter = createSetter(decl.setter.flatMap(accessor -> accessor.body).map(this::createBody));
    }

    private Statement createBody(Stmnt.BlockStmnt body) {
        return AstNodes.get().create(this, body);
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    String getName() {
        return decl.name.getValue();
    }

    boolean isAccessor(MethodInfo method) {
        // Compared by identity with the two accessor infos; PropertyInfo uses this to choose
        // between field access and an accessor call.
        return method == getter.getMethodInfo() || method == setter.getMethodInfo();
    }

    boolean isReadOnly(Method method) {
        // A property is read-only only when no setter is written, and even then its own accessors
        // are exempt.
        return !decl.setter.isPresent() && method != getter && method != setter;
    }

    private boolean isStatic() {
        return modifiers.has(ModifierTypeInfos.STATIC);
    }

    private Method createGetter(Optional<Statement> body) {
        // Default getter: an instance property pushes this from slot 0 first. Because the load
        // runs inside the getter, PropertyInfo reads the backing field directly instead of calling
        // the getter again.
        Statement root = body.orElseGet(() -> new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                if (!isStatic()) {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                }
                info.emitLoad(emitter, Locations.NONE);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        });
        return MethodFactory.create(this, accessorBuilder().setReturnType(decl.type), root);
    }

    private Method createSetter(Optional<Statement> body) {
        // Default setter: slot 0 is always pushed and slot 1 only for an instance property. A
        // static accessor has no this, so its value sits in slot 0; an instance accessor has this
        // in slot 0 and the value in slot 1.
        Statement root = body.orElseGet(() -> new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                if (!isStatic()) {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                }
                info.emitStore(emitter, Locations.NONE);
                emitter.emit(Locations.NONE, Opcodes.RETURN);
            }
        });
        // Synthesized parameter named value, carrying the property's declared type and location.
        ParameterDecl value = new ParameterDecl(decl.loc, ImmutableList.of(), decl.type,
            Identifiers.newIdentifier(decl.loc, "value"));
        return MethodFactory.create(this, accessorBuilder().setParameters(Parameter.create(this, value)), root);
    }

    /**
     * Both accessors share one name and differ only by parameters: __sfdc_x() for the getter and
     * __sfdc_x(value) for the setter. Besides STATIC, no modifiers are added.
     */
    private StandardMethodInfoBuilder accessorBuilder() {
        ModifierGroupBuilder accessorModifiers = ModifierGroup.builder().setLoc(decl.name.getLoc());
        if (isStatic()) {
            accessorModifiers.addModifiers(ModifierTypeInfos.STATIC);
        }
        return StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setLoc(decl.name.getLoc())
            .setName(ACCESSOR_PREFIX + getName())
            .setModifiers(accessorModifiers.build())
            .setGenerated(Generated.ANONYMOUS_PROXIED);
    }

    public void resolve(SymbolResolver symbols) {
        // Repeat calls return early, so the property is added to the fields only once and the
        // duplicate flag is not recomputed.
        if (info != null) {
            return;
        }
        info = new PropertyInfo(this, type.resolve(symbols, definingType));
        // A false result from add means the field set refused the info; the duplicate error is
        // reported later, in validate.
        duplicate = !definingType.fields().add(info);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // Children are visited only if the visitor accepts this node, but visitEnd runs either
            // way.
            if (visitor.visit(this, scope)) {
                modifierNode.traverse(visitor, scope);
                getter.traverse(visitor, scope);
                setter.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // info must already exist, so resolve has to run before validate.
        MemberValidator.validateVariable(symbols, scope, this, decl.name, decl.type, info.getType(), duplicate);
        modifierNode.validate(symbols, scope);
        // the setter's value parameter has the property's type: a bad type is reported once
        if (!scope.getErrors().isInvalid(this)) {
            getter.validate(symbols, scope);
            setter.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The backing field is written before the accessors that load and store it.
        Field.emit(emitter, info, modifierNode);
        getter.emit(emitter);
        setter.emit(emitter);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return decl.name.getLoc();
    }
}
