/*
 * Field symbol for a property, which takes its name, defining type and modifiers from the
 * Property. Loads and stores check the method on top of the emitter's method stack. Inside one of
 * this property's accessors they touch the backing field directly; anywhere else they call the
 * matching accessor, so other code reads and writes through get and set.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

import java.util.Comparator;

public final class PropertyInfo implements FieldInfo {
    /**
     * Orders properties by name, ignoring case.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR =
        Comparator.comparing(PropertyInfo::getName, String.CASE_INSENSITIVE_ORDER);

    private final Property property;
    private final TypeInfo type;

    PropertyInfo(Property property, TypeInfo type) {
        this.property = property;
        this.type = type;
    }

    @Override
    public TypeInfo getDefiningType() {
        return property.getDefiningType();
    }

    @Override
    public String getName() {
        return property.getName();
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return property.getModifiers();
    }

    public String encode() {
        // Gives the name, a colon, then the type's Apex name.
        return getName() + ":" + type.getApexName();
    }

    public boolean isReadOnly(Method method) {
        return property.isReadOnly(method);
    }

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        // Inside an accessor the field is read directly; calling the getter here would make the
        // getter invoke itself.
        if (isInAccessor(emitter)) {
            emitBackingField(emitter, loc, isStatic() ? Opcodes.GETSTATIC : Opcodes.GETFIELD);
        } else {
            // The getter descriptor takes no arguments and returns the property type. The store's
            // descriptor below takes the type and returns void.
            emitter.emit(loc, accessor("()" + type.getTypeSignature()));
        }
    }

    @Override
    public void emitStore(Emitter emitter, Location loc) {
        if (isInAccessor(emitter)) {
            emitBackingField(emitter, loc, isStatic() ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD);
        } else {
            emitter.emit(loc, accessor("(" + type.getTypeSignature() + ")V"));
        }
    }

    private void emitBackingField(Emitter emitter, Location loc, int opcode) {
        emitter.emitField(loc, opcode, getDefiningType().getBytecodeName(), getName(), type.getTypeSignature());
    }

    private boolean isInAccessor(Emitter emitter) {
        // Needs a frame on the method stack, so it only works while a method is being emitted.
        return property.isAccessor(emitter.getMethodStack().peek().getMethodInfo());
    }

    private AsmMethod accessor(String descriptor) {
        // Static properties call their accessor statically; instance ones go through invokevirtual
        // on the defining type, so an override is dispatched.
        return new AsmMethod(isStatic() ? Opcodes.INVOKESTATIC : Opcodes.INVOKEVIRTUAL,
            getDefiningType().getBytecodeName(), Property.ACCESSOR_PREFIX + getName(), descriptor);
    }
}
