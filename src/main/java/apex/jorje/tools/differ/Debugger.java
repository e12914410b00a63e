package apex.jorje.tools.differ;

import java.util.List;

/**
 * The differ's debug switch: logs to stderr when on, and hands out a fresh block differ per file.
 */
class Debugger {
    enum Debugging {
        ON,
        OFF
    }

    private final Debugging debugging;

    Debugger(Debugging debugging) {
        this.debugging = debugging;
    }

    void log(String message) {
        if (debugging == Debugging.ON) {
            System.err.println(message);
        }
    }

    void log(List<String> lines) {
        lines.forEach(this::log);
    }

    /**
     * A new differ on every call, so one file's diffs and paths never carry into the next.
     */
    CodeBlockDiffer getMethodDiffer() {
        return new CodeBlockDiffer();
    }
}
