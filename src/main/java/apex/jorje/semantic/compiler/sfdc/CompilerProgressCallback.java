/*
 * Interface a compiler reports to: progress for each code unit and phase, and code units added one
 * at a time, in bulk, or as saved.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CodeUnit;

import java.util.Collection;

public interface CompilerProgressCallback {

    void reportProgress(CodeUnit codeUnit, String phase);

    void addUnit(CodeUnit newUnit);

    void addUnits(Collection<CodeUnit> newUnits);

    void addSavedUnit(CodeUnit codeUnit);
}
