/*
 * Wraps an emitted body in a push and restore of a sharing mode, optionally preceded by a
 * test-limit setup call. Callers create it with emitter(), set the type and the body exactly once
 * each (both asserted), set the optional flags, then call emit. When wrapping is on, emit pushes
 * the sharing type's name, calls a push method, saves its result in a new local, and registers a
 * finally emitter that passes that local to the pop method. The body then runs inside a try block,
 * which is closed and popped afterward.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import org.objectweb.asm.Opcodes;

public class SystemModeEmit implements Emit {
    private SharingType type;
    private Emit body;
    /**
     * Explicit withType always turns wrapping on; implicit withType turns it on only when the
     * resolved type is not INHERIT.
     */
    private boolean emit;
    private boolean setupTestLimits;
    private boolean webServiceInvocation;

    /**
     * Instances come only from emitter().
     */
    private SystemModeEmit() {

    }

    public static SystemModeEmit emitter() {
        return new SystemModeEmit();
    }

    /**
     * The returned emitter reloads the value saved at emit time from the given slot and passes it
     * to POP_SYSTEM_MODE_INHERIT.
     */
    private Emit getFinallyEmitter(int originalValuePosition) {
        return (emitter) -> {
            // Restore push/pop system mode value.
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, originalValuePosition);
            emitter.emit(Locations.NONE, SystemEmitMethods.POP_SYSTEM_MODE_INHERIT);
        };
    }

    @Override
    public void emit(Emitter emitter) {
        assert type != null : "type not set";
        assert body != null : "body not set";

        // Emitted before the push and outside the try block, so no finally covers it.
        if (setupTestLimits) {
            emitter.emit(Locations.NONE, SystemEmitMethods.SETUP_TEST_LIMITS);
        }

        if (emit) {
            // The sharing type goes onto the stack as its enum constant's name.
            emitter.push(Locations.NONE, type.name());

            // The web service variant is used only when the flag was set; the default is false.
            AsmMethod pushSystemMode = webServiceInvocation
                ? SystemEmitMethods.PUSH_SYSTEM_MODE_INHERIT_GLOBAL_WEBSERVICE
                : SystemEmitMethods.PUSH_SYSTEM_MODE_INHERIT;
            emitter.emit(Locations.NONE, pushSystemMode);

            // Add position for restoring system mode in the finally block.
            int originalValuePosition = emitter.getMethodStack().peek().getLocalVariables().add();

            // Save the original push/pop system mode value.
            // We will restore this value in the finally block.
            emitter.emitVar(Locations.NONE, Opcodes.ASTORE, originalValuePosition);
            // The finally emitter is registered before the try block starts, so it applies to the
            // whole body.
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(originalValuePosition));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        body.emit(emitter);

        if (emit) {
            // Closes the try block opened above, then pops the entry with NOOP.
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    // Explicitly set - take this as the type
    public SystemModeEmit withType(SharingType type) {
        assert this.type == null : "type already set";

        // Unlike the implicit form, an explicit type wraps the body even when it is INHERIT.
        this.emit = true;
        this.type = type;
        return this;
    }

    // Implicitly set - resolve the type from the class
    public SystemModeEmit withType(TypeInfo type, boolean isWithSharingByDefaultEnabled) {
        assert this.type == null : "type already set";

        // INHERIT means the body is emitted with no push or restore.
        this.type = SharingTypeCalculator.get().resolve(type, isWithSharingByDefaultEnabled);
        this.emit = this.type != SharingType.INHERIT;
        return this;
    }

    public SystemModeEmit withBody(Emit body) {
        assert this.body == null : "body already set";

        this.body = body;
        return this;
    }

    public SystemModeEmit withBody(Statement body) {
        // Adapts the statement to an Emit through a method reference, so the single-body assertion
        // still applies.
        return withBody(body::emit);
    }

    public SystemModeEmit withSetupTestLimits(boolean setupTestLimits) {
        // Unlike type and body, both flags may be set repeatedly; the last value wins.
        this.setupTestLimits = setupTestLimits;
        return this;
    }

    public SystemModeEmit withWebServiceInvocation(boolean webServiceInvocation) {
        this.webServiceInvocation = webServiceInvocation;
        return this;
    }
}
