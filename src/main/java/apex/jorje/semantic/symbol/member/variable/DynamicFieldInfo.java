/*
 * Describes a field whose load and store bytecode comes from FieldEmitter callbacks rather than
 * fixed field instructions, and is built through a Builder. When the emitter calls emitLoad or
 * emitStore, each hands this object and an EmitContext carrying the source location to the
 * matching callback. A field built without a store emitter is read-only, and storing into it
 * throws. The allowedInVfExpressions flag is only recorded and exposed here.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

public final class DynamicFieldInfo implements FieldInfo {
    /**
     * Writes the instructions for one access; it receives the field info and a context, so it can
     * read the field's name, type and location.
     */
    @FunctionalInterface
    public interface FieldEmitter {
        void emit(Emitter emitter, DynamicFieldInfo info, EmitContext context);
    }

    /**
     * Carries the source location to emitter callbacks; its constructor is package-private, so
     * only code in this package creates one.
     */
    public static final class EmitContext {
        public final Location loc;

        EmitContext(Location loc) {
            this.loc = loc;
        }
    }

    private final TypeInfo definingType;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private final Namespace namespace;
    private final String name;
    private final FieldEmitter loadEmitter;
    private final FieldEmitter storeEmitter;
    private final boolean allowedInVfExpressions;

    private DynamicFieldInfo(Builder builder) {
        this.definingType = builder.definingType;
        this.type = builder.type;
        this.modifiers = builder.modifiers;
        this.namespace = builder.namespace;
        this.name = builder.name;
        this.loadEmitter = builder.loadEmitter;
        this.storeEmitter = builder.storeEmitter;
        this.allowedInVfExpressions = builder.allowedInVfExpressions;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isAllowedInVfExpressions() {
        return allowedInVfExpressions;
    }

    /**
     * A field built without setStoreEmitter is read-only; emitStore then throws
     * UnexpectedCodePathException before emitting anything.
     */
    public boolean isReadOnly() {
        return storeEmitter == null;
    }

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        // A fresh EmitContext is made on each call; loadEmitter is not null-checked here, so any
        // field that is loaded must have been built with setLoadEmitter.
        loadEmitter.emit(emitter, this, new EmitContext(loc));
    }

    // cancels the SWAP the store emitters (DynamicFieldTables) begin with
    @Override
    public void emitStore(Emitter emitter, Location loc) {
        if (storeEmitter == null) {
            throw new UnexpectedCodePathException();
        }
        // Removing this SWAP without changing the store emitters would leave their leading SWAP
        // acting alone, reversing the two top stack values.
        emitter.emit(loc, Opcodes.SWAP);
        storeEmitter.emit(emitter, this, new EmitContext(loc));
    }

    /**
     * The builder is mutable and every setter returns it for chaining. build() copies the current
     * values into a new field, so one builder can produce several fields.
     */
    public static final class Builder {
        private TypeInfo definingType;
        private TypeInfo type;
        private ModifierGroup modifiers;
        private Namespace namespace;
        private String name;
        private FieldEmitter loadEmitter;
        private FieldEmitter storeEmitter;
        private boolean allowedInVfExpressions;

        private Builder() {
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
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

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLoadEmitter(FieldEmitter loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder setStoreEmitter(FieldEmitter storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

        // the host's component attributes (stubs/host/OrgSymbolProvider)
        public Builder setAllowedInVfExpressions() {
            this.allowedInVfExpressions = true;
            return this;
        }

        /**
         * Nothing is validated here: unset references stay null, and a missing store emitter is
         * exactly what marks the result read-only.
         */
        public DynamicFieldInfo build() {
            return new DynamicFieldInfo(this);
        }
    }
}
