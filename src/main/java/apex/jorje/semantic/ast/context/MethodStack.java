/*
 * Keeps a stack of frames for the methods being emitted, with the innermost on top. Each frame
 * carries its visitor, its reachability flag and recorded jump targets, which Emitter updates, its
 * instruction count, the last line-number entry written, and a local-slot allocator. Popping a
 * frame finishes its method.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import com.google.common.base.Preconditions;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class MethodStack {
    private final Deque<MethodFrame> frames = new ArrayDeque<>();

    MethodStack() {
    }

    public void push(MethodInfo methodInfo, MethodVisitor visitor, int firstFreeSlot) {
        frames.push(new MethodFrame(methodInfo, visitor, firstFreeSlot));
    }

    public void pop() {
        MethodVisitor visitor = frames.pop().visitor;
        // Zero maxima work because the type context's ClassWriter computes them.
        visitor.visitMaxs(0, 0);
        visitor.visitEnd();
    }

    public MethodFrame peek() {
        // Emitting with no method pushed throws NullPointerException with this message.
        return Preconditions.checkNotNull(frames.peek(), "no method is being emitted");
    }

    boolean isEmpty() {
        return frames.isEmpty();
    }

    void clear() {
        frames.clear();
    }

    public static class MethodFrame {
        private final MethodInfo methodInfo;
        private final LocalVariables localVariables;
        final MethodVisitor visitor;

        // false after a return, throw or goto until a label that a reachable jump targets
        boolean reachable = true;
        final Set<Label> jumpTargets = new HashSet<>();
        /**
         * `instructions` is only ever increased; callers compare values before and after emitting
         * something. `line` starts at 0.
         */
        int instructions;
        int line;

        private MethodFrame(MethodInfo methodInfo, MethodVisitor visitor, int firstFreeSlot) {
            this.methodInfo = methodInfo;
            this.visitor = visitor;
            this.localVariables = new LocalVariables(firstFreeSlot);
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }
    }

    public static class LocalVariables {
        private int next;

        private LocalVariables(int first) {
            this.next = first;
        }

        /**
         * Slots are handed out in sequence from `firstFreeSlot` and never reused; starting at 1,
         * calls return 1, 2, 3.
         */
        public int add() {
            return next++;
        }
    }
}
