/*
 * Builds, checks and emits one field of a class. resolve resolves the declared type against the
 * defining type and builds a FieldInfo. It registers that info in the defining type's field table
 * and records whether the add was refused. validate reads fieldInfo and that flag, so resolve must
 * run first. emit writes a JVM field into the class writer on top of the emitter's type stack,
 * then routes the modifier node's annotations onto it.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public class Field implements AstNode {
    private final TypeInfo definingType;
    private final Identifier name;
    private final TypeReference type;
    private final ModifierGroup modifiers;
    private final ModifierNode modifierNode;
    private FieldInfo fieldInfo;
    /**
     * True when the defining type's field table refused the add in resolve. It is passed to the
     * member validator.
     */
    private boolean duplicate;

    Field(AstNode definingNode, TypeRef type, ModifierGroup modifiers, Identifier name) {
        this.definingType = definingNode.getDefiningType();
        this.name = name;
        this.type = new TypeReference(type);
        this.modifiers = modifiers;
        this.modifierNode = new ModifierNode(this, modifiers);
    }

    public void resolve(SymbolResolver symbols) {
        // A repeat call returns here, so the info is neither rebuilt nor registered in the field
        // table a second time.
        if (fieldInfo != null) {
            return;
        }
        fieldInfo = StandardFieldInfo.builder()
            .setDefiningType(definingType)
            .setName(name.getValue())
            .setType(type.resolve(symbols, definingType))
            .setModifiers(modifiers)
            .build();
        duplicate = !definingType.fields().add(fieldInfo);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                modifierNode.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Throws if resolve has not run, since fieldInfo would still be null.
        MemberValidator.validateVariable(symbols, scope, this, name, type.getRef(), fieldInfo.getType(), duplicate);
        modifierNode.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        emit(emitter, fieldInfo, modifierNode);
    }

    /**
     * Static, taking the info and modifier node as arguments, so it needs no Field instance.
     */
    static void emit(Emitter emitter, FieldInfo info, ModifierNode modifierNode) {
        // Every field is emitted ACC_PUBLIC whatever its declared visibility, and static only when
        // the info says so. The generic signature and constant value are both null.
        FieldVisitor visitor = emitter.getTypeStack().peek().getClassWriter().visitField(Opcodes.ACC_PUBLIC
            | (info.isStatic() ? Opcodes.ACC_STATIC : 0), info.getName(), info.getType().getTypeSignature(), null, null);
        // The annotation visitor is pointed at this field only while the modifiers emit. Unsetting
        // it afterwards keeps later annotations off this field.
        emitter.getAnnotationVisitor().set(visitor);
        modifierNode.emit(emitter);
        emitter.getAnnotationVisitor().unset();
        // ASM needs a field's annotations visited before visitEnd, so this comes last.
        visitor.visitEnd();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public TypeInfo getType() {
        return type.get();
    }

    @Override
    public Location getLoc() {
        // The field's location is its name's location.
        return name.getLoc();
    }
}
