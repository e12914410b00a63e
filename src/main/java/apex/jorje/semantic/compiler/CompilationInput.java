/*
 * Immutable bundle of what one compilation is given: its source files, and the symbol provider,
 * access evaluator, query validator and progress callback.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.CompilerProgressCallback;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public final class CompilationInput {
    private final Collection<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final QueryValidator queryValidator;
    private final CompilerProgressCallback progressCallback;

    public CompilationInput(Collection<SourceFile> sourceFiles, SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator, QueryValidator queryValidator,
            CompilerProgressCallback progressCallback) {
        // ImmutableList.copyOf makes a copy, so later changes to the caller's collection are not
        // seen, and a null source makes it throw NullPointerException.
        this.sourceFiles = ImmutableList.copyOf(sourceFiles);
        // The four other values are kept as passed, without null checks.
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
        this.queryValidator = queryValidator;
        this.progressCallback = progressCallback;
    }

    /**
     * Returns the immutable copy, so adding or removing through it throws
     * UnsupportedOperationException.
     */
    public Collection<SourceFile> getSourceFiles() {
        return sourceFiles;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public CompilerProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
