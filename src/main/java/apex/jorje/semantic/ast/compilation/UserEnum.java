/*
 * Turns an enum declaration into a type whose values become static final fields of that same type;
 * a value name that is already a field is reported as a duplicate. Traversal visits the modifiers.
 * Validation checks the header first and, only if it passes, each value name, the additional info
 * and the modifiers. Emission writes into the class already on the emitter's type stack: one field
 * per value, a private constructor, a private `$name` field with a `toString` that returns it, and
 * a static initializer that creates one instance per value in declaration order and stores it in
 * its field.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserEnum extends Compilation {
    private final TypeInfo enumType;
    private final Identifier name;
    private final List<Identifier> values;
    private final ModifierNode modifiers;
    private final AdditionalInfo additionalInfo;

    public UserEnum(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.EnumDeclUnit unit) {
        this.name = unit.body.name;
        this.values = unit.body.values;
        this.enumType = StandardTypeInfoImpl.builder()
            .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
            .build();
        // Value fields get GLOBAL when the enum itself is global and PUBLIC otherwise, plus STATIC
        // and FINAL in both cases.
        ModifierGroup valueModifiers = ModifierGroup.builder()
            .addModifiers(enumType.getModifiers().has(ModifierTypeInfos.GLOBAL) ? ModifierTypeInfos.GLOBAL
                : ModifierTypeInfos.PUBLIC, ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)
            .build();
        for (Identifier value : values) {
            // A false result from `add` is treated as a name already present. For values A, B, A
            // the second A is reported at its own location, and the first A remains the field.
            boolean added = enumType.fields().add(StandardFieldInfo.builder()
                .setDefiningType(enumType)
                .setName(value.getValue())
                .setType(enumType)
                .setModifiers(valueModifiers)
                .build());
            if (!added) {
                errors.markInvalid(this, value.getLoc(), I18nSupport.getLabel("duplicate.field", value.getValue()));
            }
        }
        this.modifiers = new ModifierNode(this, enumType.getModifiers());
        this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // Modifiers are visited only when `visit` returns true, but `visitEnd` runs in either
            // case.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        AstNodes.traverse(this, scope, () -> {
            // When the header fails, nothing else here is checked, so value names get no further
            // errors.
            if (CompilationSupport.validateHeader(this, name, symbols, scope)) {
                for (Identifier value : values) {
                    // Each value name is checked as a variable identifier within the enum type,
                    // and any error is placed at that value's location.
                    scope.getErrors().addIfError(this, value.getLoc(), IdentifierValidator.get()
                        .validate(enumType, value.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
                }
                additionalInfo.validate(symbols, scope);
                modifiers.validate(symbols, scope);
            }
        });
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationSupport.emit(this, modifiers, additionalInfo, ImmutableList.of(), emitter, e -> {
            // The writer comes from the top of the type stack, so this lambda relies on the enum's
            // own class context having been pushed before it runs.
            ClassWriter writer = e.getTypeStack().peek().getClassWriter();
            String owner = enumType.getBytecodeName();
            String descriptor = enumType.getTypeSignature();
            for (Identifier value : values) {
                // In bytecode every value field is public static final, whatever GLOBAL or PUBLIC
                // choice the symbol fields carry, and its descriptor is the enum's own type
                // signature.
                writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, value.getValue(),
                    descriptor, null, null).visitEnd();
            }

            // The private no-argument constructor loads `this` and calls the supertype's
            // constructor. Being private, it can only be used from inside this class, which here
            // means the static initializer.
            MethodVisitor init = writer.visitMethod(Opcodes.ACC_PRIVATE, "<init>", "()V", null, null);
            init.visitCode();
            init.visitVarInsn(Opcodes.ALOAD, 0);
            ObjectEmitMethods.constructor(enumType.parents().superType()).accept(init);
            init.visitInsn(Opcodes.RETURN);
            // Zero maxima are enough because the type context's ClassWriter is created with
            // COMPUTE_MAXS.
            init.visitMaxs(0, 0);
            init.visitEnd();

            // each value keeps its name for toString()
            writer.visitField(Opcodes.ACC_PRIVATE, "$name", "Ljava/lang/String;", null, null).visitEnd();
            // `toString` returns the stored `$name`, so the instance built for value RED returns
            // "RED".
            MethodVisitor toString = writer.visitMethod(Opcodes.ACC_PUBLIC, "toString", "()Ljava/lang/String;", null, null);
            toString.visitCode();
            toString.visitVarInsn(Opcodes.ALOAD, 0);
            toString.visitFieldInsn(Opcodes.GETFIELD, owner, "$name", "Ljava/lang/String;");
            toString.visitInsn(Opcodes.ARETURN);
            toString.visitMaxs(0, 0);
            toString.visitEnd();

            // For each value the stack goes [obj] after NEW, [obj,obj] after DUP, [obj] after the
            // constructor call, [obj,obj] after the second DUP, [obj,obj,"RED"] after LDC, [obj]
            // after PUTFIELD, and [] after PUTSTATIC.
            MethodVisitor clinit = writer.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
            clinit.visitCode();
            for (Identifier value : values) {
                clinit.visitTypeInsn(Opcodes.NEW, owner);
                clinit.visitInsn(Opcodes.DUP);
                ObjectEmitMethods.constructor(enumType).accept(clinit);
                clinit.visitInsn(Opcodes.DUP);
                clinit.visitLdcInsn(value.getValue());
                clinit.visitFieldInsn(Opcodes.PUTFIELD, owner, "$name", "Ljava/lang/String;");
                clinit.visitFieldInsn(Opcodes.PUTSTATIC, owner, value.getValue(), descriptor);
            }
            clinit.visitInsn(Opcodes.RETURN);
            clinit.visitMaxs(0, 0);
            clinit.visitEnd();
        });
    }

    @Override
    public TypeInfo getDefiningType() {
        return enumType;
    }

    @Override
    public Location getLoc() {
        // Errors and locations for the enum point at its name, not at the whole declaration.
        return name.getLoc();
    }
}
