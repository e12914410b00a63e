/*
 * Carries one type's compilation result: its bytecode, the bitset of executable lines, optional
 * trigger info and a map of inner type outputs keyed by bytecode name. Instances come only from
 * Builder. Builder fixes the type at creation, collects inner outputs into a case-insensitive map
 * and copies its fields in build. The getters return the stored objects directly.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreMaps;

import java.util.BitSet;
import java.util.Map;
import java.util.Set;

/** Container for the result of compilation */
public class CompilationOutput {
    private final TypeInfo type;
    /**
     * Null unless setTriggerInfo was called on the builder.
     */
    private final ExtendedTriggerInfo triggerInfo;
    /**
     * Null unless setBytes was called.
     */
    private final byte[] bytes;
    private final Map<String, CompilationOutput> innerOutputs;
    /**
     * Null unless setLines was called.
     */
    private final BitSet lines;

    private CompilationOutput(Builder builder) {
        this.type = builder.type;
        this.triggerInfo = builder.triggerInfo;
        this.bytes = builder.bytes;
        // Inner outputs keep the builder's case-insensitive map, keyed by bytecode name;
        // MoreMaps.toEmptyMap only replaces a null one.
        this.innerOutputs = MoreMaps.toEmptyMap(builder.innerOutputs);
        this.lines = builder.lines;
    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    /** @return the class for this output */
    public TypeInfo getType() {
        return type;
    }

    /** @return the output bytecode */
    public byte[] getBytes() {
        return bytes;
    }

    /** @return information about this compilation if it is a trigger */
    @SfdcCalled
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    /**
     * The executable lines represented in the emitted bytecode.
     *
     * @return The executable lines as a BitSet.
     */
    @SfdcCalled
    public BitSet getLines() {
        return this.lines;
    }

    /** @return inner class outputs for the compilation unit. */
    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("type", type).add("innerOutputs", innerOutputs).toString();
    }

    public static class ExtendedTriggerInfo {
        private final SObjectTypeInfo entityTypeInfo;
        private final Set<TriggerUsage> usages;

        private ExtendedTriggerInfo(SObjectTypeInfo entityTypeInfo, Set<TriggerUsage> usages) {
            this.entityTypeInfo = entityTypeInfo;
            this.usages = usages;
        }

        @SfdcCalled
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        @SfdcCalled
        public Set<TriggerUsage> getUsages() {
            return usages;
        }

        @Override
        public String toString() {
            return MoreObjects
                .toStringHelper(this)
                .add("target", entityTypeInfo)
                .add("usages", usages)
                .toString();
        }
    }

    public static class Builder {
        private final TypeInfo type;
        private final Map<String, CompilationOutput> innerOutputs;
        private ExtendedTriggerInfo triggerInfo;
        private byte[] bytes;
        private BitSet lines;

        private Builder(TypeInfo type) {
            this.type = type;
            // Because the map is case-insensitive, lookups such as
            // CodeUnit.getOutput(bytecodeName) ignore case, and two names that differ only in case
            // overwrite each other.
            this.innerOutputs = MoreMaps.newCaseInsensitiveMap();
        }

        public CompilationOutput build() {
            return new CompilationOutput(this);
        }

        public Builder addInnerType(Compilation innerType) {
            // The key is the inner compilation's own bytecode name. The assert runs after the put
            // and allows only one level of nesting.
            this.innerOutputs.put(innerType.getOutput().getType().getBytecodeName(), innerType.getOutput());
            assert innerType.getOutput().getInnerOutputs().isEmpty() : "inner type cannot have inner types";
            return this;
        }

        @SfdcCalled
        public Builder addInnerTypeInfo(TypeInfo innerType, CompilationOutput innerOutput) {
            // Takes the type and output separately and does no nesting check.
            this.innerOutputs.put(innerType.getBytecodeName(), innerOutput);
            return this;
        }

        public Builder setTriggerInfo(SObjectTypeInfo entityTypeInfo, Set<TriggerUsage> usages) {
            // Each call replaces any earlier trigger info.
            this.triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setLines(BitSet lines) {
            this.lines = lines;
            return this;
        }
    }
}
