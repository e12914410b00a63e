/*
 * Tracks one source file through compilation. parse builds an AST node; traverse, validate and
 * additionalValidate run passes over that node; emit produces the output and then drops the node,
 * keeping only its type. Every phase catches failures into the unit's own Errors sink.
 * CompilationExceptions mark the node invalid, and stack overflows mark it invalid with the
 * expression-too-long label. Other exceptions are rethrown only while no error is recorded.
 * getType and getOutput read from the node while it exists and from the stored typeInfo and
 * compilationOutput otherwise. A unit built from an existing type and output has no node.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.IdeCalled;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ExecutionError;

import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The result of compiling a single source file. This gives the user some access to information about a specific file.
 */
public class CodeUnit {
    /**
     * Visible for testing. Use this limit as a trigger for logging class body.
     */
    @VisibleForTesting
    /* package */ static final int MAX_CLASS_LENGTH = 10000;

    private static final Logger LOGGER = Logger.getLogger(CodeUnit.class.getName());

    private final ParserEngine parser;
    private final Errors errors;
    private final Logger logger;
    private final AstNodes nodeFactory;
    private final SourceFile source;
    /**
     * Null before parse and null again after emit; parse leaves at least Compilation.INVALID here.
     */
    private Compilation node;
    /**
     * Null until setReferences and again after clearReferences; getReferences rejects null.
     */
    private List<ExternalDependency> references;
    private Set<TypeInfo> referencesForErrorPropagation;
    private CompilationOutput compilationOutput;
    private TypeInfo typeInfo;
    /** Used by IDE to get comments */
    private NavigableMap<Integer, HiddenToken> hiddenTokenMap;
    /**
     * May be null, and then swallowed exceptions are logged where applicable but not reported.
     */
    private AccessEvaluator accessEvaluator;

    /** Create code unit with a new error sink. Called within SFDC. */
    @SfdcCalled
    protected CodeUnit(ParserEngine parser, SourceFile source) {
        // Delegates through the standard constructor, so accessEvaluator stays null.
        this(
            source,
            parser,
            Errors.createErrors(),
            AstNodes.get(),
            LOGGER
        );
    }

    protected CodeUnit(ParserEngine parser, SourceFile source, AccessEvaluator accessEvaluator) {
        // create errors sink
        this(
                source,
                parser,
                Errors.createErrors(),
                AstNodes.get(),
                LOGGER
        );

        // The delegated constructor sets accessEvaluator to null, so it is assigned here
        // afterwards.
        this.accessEvaluator = accessEvaluator;
    }

    /** Create code unit from a Type. Called within SFDC. */
    @SfdcCalled
    public CodeUnit(TypeInfo typeInfo, CompilationOutput topLevelCompilationOutput, ParserEngine parser, SourceFile source) {
        // Produces a unit with no node, so getType and getOutput return the given type and output,
        // and validate refuses to run on it.
        this.source = source;
        this.errors = Errors.createErrors();
        this.typeInfo = typeInfo;
        this.parser = parser;
        compilationOutput = topLevelCompilationOutput;
        logger = LOGGER;
        nodeFactory = AstNodes.get();
    }

    /** Standard constructor */
    /* package */ @VisibleForTesting
    CodeUnit(
        SourceFile source,
        ParserEngine parserEngine,
        Errors errors,
        AstNodes nodeFactory,
        Logger logger
    ) {
        // Passes a null access evaluator.
        this(source, parserEngine, errors, nodeFactory, logger, null);
    }

    /* package */ @VisibleForTesting
    CodeUnit(
            SourceFile source,
            ParserEngine parserEngine,
            Errors errors,
            AstNodes nodeFactory,
            Logger logger,
            AccessEvaluator accessEvaluator
    ) {
        this.source = source;
        this.errors = errors;
        this.parser = parserEngine;
        this.nodeFactory = nodeFactory;
        this.logger = logger;
        this.accessEvaluator = accessEvaluator;
    }

    /** @return the parsed source file for the code unit */
    @SfdcCalled
    public SourceFile getSourceFile() {
        return source;
    }

    /** @return the global compilation output */
    @SfdcCalled
    public CompilationOutput getOutput() {
        // Returns the stored output when there is no node. For a normal unit this is null before
        // parse and also after an emit that was skipped because of errors.
        if (node == null) {
            return compilationOutput;
        } else {
            return node.getOutput();
        }
    }

    /**
     *
     * @param bytecodeName The bytecode name
     * @return  returns the Compilation output for an internal code unit
     */
    @SfdcCalled
    public Optional<CompilationOutput> getOutput(String bytecodeName) {
        // Inner outputs come from the builder's case-insensitive map, so the lookup ignores case.
        CompilationOutput innerOutput = getOutput().getInnerOutputs().get(bytecodeName);

        // not all code units may be covered by this.. e.g.
        // if an ast has top level and inner classes..
        // getOuputs may return only the top level ouput and NOT the inner ones..
        if(innerOutput != null) {
            return Optional.of(innerOutput);
        } else if(getType().getBytecodeName().equalsIgnoreCase(bytecodeName)) {
            // top level class.. use global
            return Optional.of(getOutput());
        } else {
            return Optional.empty();
        }
    }

    /** @return the class that is being compiled / compiled in this CodeUnit. This can be a top-level or inner class. */
    public TypeInfo getType() {
        if (node == null) {
            return typeInfo;
        } else {
            return node.getDefiningType();
        }
    }


    void parse(ParserEngine.HiddenTokenBehavior hiddenTokensBehavior) {
        // Uses the NEW SOQL parser by default.
        parse(hiddenTokensBehavior, ParserEngine.SoqlParserType.NEW);
    }


    void parse(ParserEngine.HiddenTokenBehavior hiddenTokensBehavior,
            ParserEngine.SoqlParserType soqlParserType) {
        try {
            // Parse errors go into the sink, but a node is still built from the parser output.
            ParserOutput output = parser.parse(source, hiddenTokensBehavior, soqlParserType);
            errors.addAll(output.getParseErrors());
            hiddenTokenMap = output.getHiddenTokenMap();
            node = nodeFactory.create(errors, source, null, output.getUnit());
        } catch (CompilationException x) {
            handleCompilationException(x);
        } catch (ExecutionError x) {
            // A StackOverflowError may arrive wrapped; mark the Apex invalid in that case
            if (x.getCause() instanceof StackOverflowError) {
                errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
            } else {
                throw x;
            }
        } catch (StackOverflowError x) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
        } catch (Exception x) {
            // The truncated body is logged first. The exception is rethrown only when nothing is
            // recorded yet; if errors already exist, it is swallowed and reported instead.
            logger.log(Level.INFO, "unexpected error during apex parsing:\n" + getTruncatedStringForLogging(), x);
            if (errors.isEmpty()) {
                throw x;
            } else {
                reportSwallowedException(
                        "parse", "unexpected error during apex parsing", x
                );
            }
        }
        // Any failure that left no node installs Compilation.INVALID so later phases still have a
        // node to call.
        if (node == null) {
            node = Compilation.INVALID;
        }
    }

    /**
     * @param <T>
     *            the scope which is passed around
     * @param visitor
     *            the visitor to break down the node(s)
     * @param scope
     *            the scope which is passed around with each visit
     */
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        try {
            // Requires parse to have run first, because node is null before parse and after emit.
            node.traverse(visitor, scope);
        } catch (CompilationException x) {
            handleCompilationException(x);
        } catch (StackOverflowError x) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
        } catch (Exception x) {
            logger.log(Level.INFO,
                    "unexpected error during apex " + visitor.getClass().getSimpleName() + ":\n"
                            + getTruncatedStringForLogging(),
                    x);
            if (errors.isEmpty()) {
                throw x;
            } else {
                reportSwallowedException(
                    "traverse", "unexpected error during apex traverse of " + visitor.getClass().getSimpleName(), x
                );
            }
        }
    }

    void validate(SymbolResolver symbols, ValidationSettings settings) {
        if (node == null) {
            // A null node means the unit was built from a type or has already been emitted.
            throw new UnexpectedCodePathException("CodeUnit reaped from bytecode cannot be validated!");
        }
        try {
            // Each call gets a fresh ValidationScope that writes into this unit's error sink.
            node.validate(symbols, new ValidationScope(symbols, errors, settings));
        } catch (CompilationException x) {
            handleCompilationException(x);
        } catch (StackOverflowError x) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
        } catch (Exception x) {
            if (errors.isEmpty()) {
                throw x;
            } else {
                reportSwallowedException(
                        "validate", "unexpected error during apex validate", x
                    );
            }
        }
    }

    void emit(Emitter emitter) {
        // Emission runs only while the unit has no errors; otherwise the method goes straight to
        // releasing the node.
        if (errors.isEmpty()) {
            try {
                node.emit(emitter);
                // The output is captured before the node is released so getOutput keeps working
                // afterwards.
                compilationOutput = node.getOutput();
            } catch (CompilationException x) {
                // Clears the shared emitter so a failed unit leaves nothing behind for
                // ApexCompiler's emptiness check.
                emitter.clear();
                handleCompilationException(x);
            } catch (StackOverflowError x) {
                errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
            } catch (Exception x) {
                emitter.clear();
                logger.log(Level.INFO,
                           "unexpected error during apex emit:\n" + getTruncatedStringForLogging(),
                           x);
                // Once errors are already recorded, the exception is dropped after logging.
                if (errors.isEmpty()) {
                    throw x;
                }
            }
        }
        // Once the unit has been emitted, keep only its type and release the node
        if (node != null) {
            // This runs even when emission was skipped, so getType still answers from typeInfo
            // after the node is gone.
            this.typeInfo = this.node.getDefiningType();
            this.node = null;
        }
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        try {
            // The pass scope is bound to this unit's error sink.
            node.traverse(visitor, new AdditionalPassScope(errors));
        } catch (CompilationException x) {
            handleCompilationException(x);
        } catch (StackOverflowError x) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
        } catch (Exception x) {
            logger.log(Level.INFO, "unexpected error during apex additional validate:\n" + getTruncatedStringForLogging(), x);
            if (errors.isEmpty()) {
                throw x;
            } else {
                reportSwallowedException(
                    "additionalValidate", "unexpected error during apex additional validate", x
                );
            }
        }
    }

    /** Mark the node as invalid if not already done. Mark the compilation errors as invalid if not already marked. */
    private void handleCompilationException(CompilationException x) {
        // The node is marked invalid once. The exception itself is recorded only when the sink is
        // empty, so the first recorded error wins.
        if (!errors.isInvalid(node)) {
            errors.markInvalid(node);
        }
        if (errors.isEmpty()) {
            errors.markInvalid(x);
        }
    }

    private void reportSwallowedException(String phase, String message, Exception exception) {
        // Without an access evaluator the report is skipped.
        if (accessEvaluator != null) {
            accessEvaluator.reportSwallowedException(
                phase, message, exception
            );
        }
    }

    private String getTruncatedStringForLogging() {
        String classBody = this.getSourceFile().getBody();

        // A body of 12,000 characters logs the limit notice plus the first 10,000 characters,
        // while a body of exactly 10,000 is logged whole.
        return (classBody.length() > MAX_CLASS_LENGTH)
                               ? "Class body hit character limit " + MAX_CLASS_LENGTH + " " + classBody.substring(0, MAX_CLASS_LENGTH)
                               : classBody;
    }

    public Errors getErrors() {
        return this.errors;
    }

    @Override
    public String toString() {
        return Objects.toString(this.source);
    }

    @SfdcCalled
    public List<ExternalDependency> getReferences() {
        // Fails with this message if references were never set or were cleared by clearReferences.
        Preconditions.checkNotNull(this.references, "Code unit references not yet resolved or already cleared!");
        return this.references;
    }

    public void setReferences(List<ExternalDependency> references) {
        // Null is rejected here; use clearReferences to unset the references.
        Preconditions.checkNotNull(references);
        this.references = references;
    }

    @SfdcCalled
    public void clearReferences() {
        this.references = null;
    }

    @SfdcCalled
    @IdeCalled
    public Compilation getNode() {
        return this.node;
    }

    @SfdcCalled
    public String getName() {
        final TypeInfo type = getType();
        // Falls back to the source's known name when there is no type yet or the type is
        // unresolved, for example before parse on a normal unit.
        return (type != null && type.isResolved()) ? type.getCodeUnitDetails().getName() : this.source.getKnownName();
    }

    @SfdcCalled
    public Namespace getNamespace() {
        return this.source.getNamespace();
    }

    @SfdcCalled
    public Set<TypeInfo> getReferencesForErrorPropagation() {
        return this.referencesForErrorPropagation;
    }

    /* package */ void setReferencesForErrorPropagation(Set<TypeInfo> referencesForErrorPropagation) {
        this.referencesForErrorPropagation = referencesForErrorPropagation;
    }

    @IdeCalled
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        // Null until a parse succeeds.
        return hiddenTokenMap;
    }
}
