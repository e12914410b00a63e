/*
 * Emits try/finally bytecode. Each entry collects the start and end labels of the non-empty
 * protected ranges of its try body. `pop` registers one catch-all handler over those ranges, which
 * stores the exception, runs the finally code and rethrows it, and then emits the finally code
 * inline on the normal path. A return inside an open try body closes the range and runs the
 * finally code first, innermost entry first.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import com.google.common.base.Preconditions;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

// Use: push(finallyEmit), startTryBlock(), the body, endBlock(), pop(Emit).
public class TryCatchFinallyStack {
    private final Emitter emitter;
    private final Deque<Entry> entries = new ArrayDeque<>();

    TryCatchFinallyStack(Emitter emitter) {
        this.emitter = emitter;
    }

    public void push(Emit finallyEmit) {
        entries.push(new Entry(finallyEmit));
    }

    public void startTryBlock() {
        top().open();
    }

    public void endBlock() {
        top().close();
    }

    public void pop(Emit finallyEmit) {
        Entry entry = entries.pop();
        // `pop` requires the try body to be closed with `endBlock`; if a range is still open, it
        // throws IllegalStateException.
        Preconditions.checkState(entry.start == null, "try block not ended");
        MethodStack.MethodFrame frame = emitter.getMethodStack().peek();
        // The combined finally code runs the entry's own finally emit first and then the one
        // passed to `pop`.
        Emit finallyCode = e -> {
            entry.finallyEmit.emit(e);
            finallyEmit.emit(e);
        };
        // The handler comes first, so that no jump targets the end of the code.
        if (!entry.ranges.isEmpty()) {
            Label handler = new Label();
            // `ranges` stores start/end pairs, hence the step of two. Every pair maps to the same
            // handler with a null type, which catches any exception.
            for (int i = 0; i < entry.ranges.size(); i += 2) {
                frame.visitor.visitTryCatchBlock(entry.ranges.get(i), entry.ranges.get(i + 1), handler, null);
            }
            Label normal = null;
            // A GOTO over the handler is needed only when the end of the try body can be reached;
            // otherwise no path would fall into the handler.
            if (frame.reachable) {
                normal = new Label();
                emitter.emitJump(Locations.NONE, Opcodes.GOTO, normal);
            }
            emitter.emit(handler);
            // The JVM enters the handler on an exception, so it is reachable even though no
            // recorded jump targets it.
            frame.reachable = true;
            // A fresh local slot keeps the caught exception across the finally code so it can be
            // rethrown afterward.
            int exception = frame.getLocalVariables().add();
            emitter.emitVar(Locations.NONE, Opcodes.ASTORE, exception);
            finallyCode.emit(emitter);
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, exception);
            emitter.emit(Locations.NONE, Opcodes.ATHROW);
            if (normal != null) {
                emitter.emit(normal);
            }
        }
        // The inline finally code runs only when the normal path is reachable. If it emitted
        // nothing, a NOP is added so an instruction follows the normal label when there is one,
        // which keeps with the note above that no jump targets the end of the code.
        if (frame.reachable) {
            int before = frame.instructions;
            finallyCode.emit(emitter);
            if (frame.instructions == before) {
                emitter.emit(Locations.NONE, Opcodes.NOP);
            }
        }
    }

    void beforeReturn() {
        // ArrayDeque iterates from the top, so inner entries emit their finally code first. That
        // code is emitted before the outer ranges are closed, so it still lies inside the outer
        // protected ranges.
        for (Entry entry : entries) {
            if (entry.start != null) {
                entry.close();
                entry.reopen = true;
                entry.finallyEmit.emit(emitter);
            }
        }
    }

    void afterReturn() {
        // Reopening starts a new range at a fresh label after the return, so the rest of the try
        // body is protected again.
        for (Entry entry : entries) {
            if (entry.reopen) {
                entry.reopen = false;
                entry.open();
            }
        }
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    void clear() {
        entries.clear();
    }

    private Entry top() {
        return Preconditions.checkNotNull(entries.peek(), "no try block pushed");
    }

    private final class Entry {
        private final Emit finallyEmit;
        // start and end label of each non-empty protected range
        private final List<Label> ranges = new ArrayList<>();
        private Label start;
        private int startInstructions;
        private boolean reopen;

        private Entry(Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
        }

        private void open() {
            start = new Label();
            emitter.emit(start);
            startInstructions = emitter.getMethodStack().peek().instructions;
        }

        private void close() {
            Preconditions.checkState(start != null, "try block not started");
            // A range is kept only if instructions were emitted since `open`. For example, a try
            // body that returns immediately records no range.
            if (emitter.getMethodStack().peek().instructions > startInstructions) {
                Label end = new Label();
                emitter.emit(end);
                ranges.add(start);
                ranges.add(end);
            }
            start = null;
        }
    }
}
