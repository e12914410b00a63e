/*
 * Keeps a stack of types being emitted, with the innermost on top. Each TypeContext owns a
 * ClassWriter whose class header is written as soon as the context is built, plus three bitsets of
 * source line numbers that Emitter fills for known, additional and suppressed statements. A
 * context is built only through its builder, which requires a type.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import com.google.common.base.Preconditions;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;

public class TypeStack {
    private final Deque<TypeContext> contexts = new ArrayDeque<>();

    TypeStack() {
    }

    public void push(TypeContext context) {
        contexts.push(context);
    }

    public TypeContext pop() {
        // Popping an empty stack throws NoSuchElementException, as ArrayDeque does.
        return contexts.pop();
    }

    public TypeContext peek() {
        return Preconditions.checkNotNull(contexts.peek(), "no type is being emitted");
    }

    boolean isEmpty() {
        return contexts.isEmpty();
    }

    void clear() {
        contexts.clear();
    }

    public static class TypeContext {
        private final TypeInfo type;
        private final ClassWriter classWriter;
        /**
         * Each bitset is indexed by source line number; a set bit means the line was recorded.
         */
        private final BitSet knownCodeLocations = new BitSet();
        private final BitSet additionalCodeLocations = new BitSet();
        private final BitSet suppressedCodeLocations = new BitSet();

        private TypeContext(TypeInfo type) {
            this.type = type;
            // COMPUTE_MAXS is why method emitters can call `visitMaxs(0, 0)`.
            this.classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);

            // Every type is ACC_PUBLIC. Interfaces add ACC_INTERFACE and ACC_ABSTRACT; other types
            // add ACC_SUPER, plus ACC_ABSTRACT when they carry the ABSTRACT modifier.
            boolean isInterface = type.getUnitType() == UnitType.INTERFACE;
            int access = Opcodes.ACC_PUBLIC;
            if (isInterface) {
                access |= Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT;
            } else {
                access |= Opcodes.ACC_SUPER;
                if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
                    access |= Opcodes.ACC_ABSTRACT;
                }
            }
            TypeInfo superType = type.parents().superType();
            // Interfaces and types without a supertype name java/lang/Object as superclass, since
            // the JVM requires it for interfaces. The implemented interfaces are the bytecode
            // names of the immediate interfaces only.
            classWriter.visit(Opcodes.V1_5, access, type.getBytecodeName(), null,
                isInterface || superType == null ? "java/lang/Object" : superType.getBytecodeName(),
                type.parents().immediateInterfaces().stream().map(TypeInfo::getBytecodeName).toArray(String[]::new));
        }

        public static Builder builder() {
            return new Builder();
        }

        public TypeInfo getType() {
            return type;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public CodeUnitDetails getCodeUnitDetails() {
            return type.getCodeUnitDetails();
        }

        public Location getLoc() {
            return type.getCodeUnitDetails().getLoc();
        }

        public BitSet getKnownCodeLocations() {
            return knownCodeLocations;
        }

        public BitSet getAdditionalCodeLocations() {
            return additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        public static class Builder {
            private TypeInfo type;

            private Builder() {
            }

            public Builder setType(TypeInfo type) {
                this.type = type;
                return this;
            }

            public TypeContext build() {
                // Calling `build` without `setType` throws NullPointerException.
                return new TypeContext(Preconditions.checkNotNull(type, "type not set"));
            }
        }
    }
}
