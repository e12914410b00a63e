/*
 * Describes a field stored as an ordinary JVM field of its defining type, built through a Builder,
 * and emits the matching field instructions. Loads and stores choose the static or instance opcode
 * from the STATIC modifier. They name the field by its defining type's bytecode name, its own name
 * and its type's signature.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

public final class StandardFieldInfo implements FieldInfo {
    private final TypeInfo definingType;
    private final String name;
    private final TypeInfo type;
    private final ModifierGroup modifiers;

    private StandardFieldInfo(Builder builder) {
        this.definingType = builder.definingType;
        this.name = builder.name;
        this.type = builder.type;
        this.modifiers = builder.modifiers;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        // A static field uses GETSTATIC, which needs no object; an instance field uses GETFIELD,
        // which takes the object from the stack as Variable describes.
        emitField(emitter, loc, isStatic() ? Opcodes.GETSTATIC : Opcodes.GETFIELD);
    }

    @Override
    public void emitStore(Emitter emitter, Location loc) {
        // PUTFIELD consumes the object and the value above it, while PUTSTATIC consumes only the
        // value.
        emitField(emitter, loc, isStatic() ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD);
    }

    private void emitField(Emitter emitter, Location loc, int opcode) {
        // Both emit methods need modifiers, definingType and type set on the builder, since
        // isStatic and this call read all three.
        emitter.emitField(loc, opcode, definingType.getBytecodeName(), name, type.getTypeSignature());
    }

    public static final class Builder {
        private TypeInfo definingType;
        private String name;
        private TypeInfo type;
        private ModifierGroup modifiers;

        private Builder() {
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public StandardFieldInfo build() {
            return new StandardFieldInfo(this);
        }
    }
}
