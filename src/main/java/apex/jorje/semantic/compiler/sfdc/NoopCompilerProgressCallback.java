/*
 * Implements the progress callback with methods that do nothing, so it can be passed wherever a
 * callback is required but no reporting is wanted.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.Collection;

public class NoopCompilerProgressCallback implements CompilerProgressCallback {

    /**
     * Built eagerly when the class loads; the class holds no state, so this one shared instance is
     * all that get() ever returns.
     */
    private static final CompilerProgressCallback INSTANCE = new NoopCompilerProgressCallback();

    public static CompilerProgressCallback get() {
        return INSTANCE;
    }

    @Override
    public void reportProgress(CodeUnit codeUnit, String phase) {
        // no op
    }

    @Override
    public void addUnit(CodeUnit newUnit) {
        // no op
    }

    @Override
    public void addUnits(Collection<CodeUnit> newUnits) {
        // no op
    }

    @Override
    public void addSavedUnit(CodeUnit codeUnit) {
        // no op
    }
}
