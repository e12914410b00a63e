/*
 * AST node tied to a user class, which does nothing during traversal or validation. At emission it
 * visits each method of the class against every element of ExtendedTypeIterable after the first.
 * For each element it looks up a method with the same signature. When one is found and its emit
 * descriptor differs, it writes a bridge with that inherited name and descriptor, at most once per
 * name and descriptor pair.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Emits a bridge where a method's descriptor differs from the erased one it implements or overrides: the bridge
 * casts its arguments and calls the method.
 */
public class BridgeMethodCreator implements AstNode {
    private final UserClass node;

    public BridgeMethodCreator(UserClass node) {
        this.node = node;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        TypeInfo type = getDefiningType();
        // Keys are name plus descriptor, so a bridge reachable through several parents is written
        // only once; a second copy would be a duplicate method in the class.
        Set<String> bridges = new HashSet<>();
        for (MethodInfo method : type.methods().all()) {
            for (TypeInfo parent : Iterables.skip(new ExtendedTypeIterable(type), 1)) {
                // Static methods and constructors never get bridges, because their lookup result
                // is forced to null.
                MethodInfo inherited = method.isStatic() || method.isConstructor() ? null
                    : parent.methods().get(method.getSignature());
                Signature bridge = inherited != null ? inherited.getEmitSignature() : null;
                // bridges.add is reached only after the descriptor check passes, so the set holds
                // only bridges actually written.
                if (bridge != null && !bridge.getDescriptor().equals(method.getEmitSignature().getDescriptor())
                        && bridges.add(bridge.getName() + bridge.getDescriptor())) {
                    emitBridge(emitter, method, bridge);
                }
            }
        }
    }

    private void emitBridge(Emitter emitter, MethodInfo method, Signature bridge) {
        Signature target = method.getEmitSignature();
        MethodVisitor visitor = emitter.getTypeStack().peek().getClassWriter().visitMethod(
            Opcodes.ACC_PUBLIC | Opcodes.ACC_BRIDGE | Opcodes.ACC_SYNTHETIC, bridge.getName(), bridge.getDescriptor(),
            null, null);
        visitor.visitCode();
        // Pushes this, then each argument from slot i + 1 cast to the target's parameter type. For
        // a target taking two parameters this gives ALOAD 1, CHECKCAST, then ALOAD 2, CHECKCAST.
        visitor.visitVarInsn(Opcodes.ALOAD, 0);
        List<TypeInfo> parameterTypes = target.getParameterTypes();
        for (int i = 0; i < parameterTypes.size(); i++) {
            visitor.visitVarInsn(Opcodes.ALOAD, i + 1);
            visitor.visitTypeInsn(Opcodes.CHECKCAST, parameterTypes.get(i).getBytecodeName());
        }
        // invokevirtual on the class itself, so a subclass override of the target is still
        // reached.
        visitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, getDefiningType().getBytecodeName(), target.getName(),
            target.getDescriptor(), false);
        // A void method returns nothing; otherwise the target's result is returned as a reference.
        visitor.visitInsn(MethodUtil.returnsVoid(method) ? Opcodes.RETURN : Opcodes.ARETURN);
        visitor.visitMaxs(0, 0);
        visitor.visitEnd();
    }

    @Override
    public TypeInfo getDefiningType() {
        return node.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return node.getLoc();
    }
}
