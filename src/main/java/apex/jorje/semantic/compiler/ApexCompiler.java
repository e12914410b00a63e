/*
 * Compiles a set of Apex source files into code units and drives them through the compiler stages.
 * A Builder fixes the input, the parsers, the hidden-token behavior and the validation settings.
 * The constructor wires a CompilerContext and a CompilerStageProcessor around this instance.
 * compile creates one CodeUnit per source file, runs all of them to the requested stage and keeps
 * them in allUnits, which attachSource, attachCodeUnit, getCodeUnit, getErrors and getReferences
 * later read or extend. allUnits starts null, so compile must run once and before those methods.
 * The generic and deprecation caches live as long as the compiler.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.modifier.rule.IsTypeDeprecated;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Equivalence;
import com.google.common.collect.MoreLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Single entry point to the Apex compiler. */
public class ApexCompiler implements Compiler, CompilerService {
    private final CompilationInput input;
    private final ParserEngine originalParser;
    private final ParserEngine additionalParser;

    private final CompilerContext compilerContext;
    private final CompilerStageProcessor processor;
    /**
     * Returned by reference from getCanonicalGenerics, so every caller that fills it shares one
     * cache for this compiler's lifetime.
     */
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonicalGenerics;
    private final Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> canonicalGenericsForQueryResultList;
    private final TypeInfoVisitor<Boolean> webServiceVisitor;
    private final TypeInfoVisitor<Boolean> remoteActionVisitor;
    private final TypeInfoVisitor<Boolean> remoteActionReturnVisitor;
    /**
     * Filled lazily by getIsDeprecatedVisitor, with one visitor per package-id key, and reused
     * afterwards.
     */
    private final Map<String, TypeInfoVisitor<Boolean>> isDeprecatedVisitor;
    private final ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
    private final ValidationSettings validationSettings;

    /**
     * Stays null until compile runs; the other methods that read or append to it need compile to
     * have run first.
     */
    private List<CodeUnit> allUnits;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        this.additionalParser = builder.additionalParser;
        this.hiddenTokenBehavior = builder.hiddenTokenBehavior;
        this.validationSettings = builder.validationSettings;

        this.canonicalGenerics = new HashMap<>();
        this.canonicalGenericsForQueryResultList = new HashMap<>();
        this.webServiceVisitor = WebServiceContextRule.createVisitor();
        this.remoteActionVisitor = RemoteActionContextRule.createParameterVisitor(input.getAccessEvaluator());
        this.remoteActionReturnVisitor = RemoteActionContextRule.createReturnVisitor(input.getAccessEvaluator());

        // Finally, initialize late bound processing configuration
        this.compilerContext = new CompilerContext(this);
        // The processor is built from the context, so the context has to be created first.
        this.processor = new CompilerStageProcessor(this.compilerContext);
        this.isDeprecatedVisitor = new HashMap<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationInput getInput() {
        return this.input;
    }

    public CompilerContext getCompilerContext() {
        return this.compilerContext;
    }

    /** Compile to EMIT stage, that is, everything. */
    @Override
    public List<CodeUnit> compile() {
        return compile(CompilerStage.EMIT);
    }

    public List<CodeUnit> compile(CompilerStage stage) {
        // With assertions enabled, this limits each compiler to a single compile call.
        assert this.allUnits == null;

        // Sized to the source count, but attachSource and attachCodeUnit can grow the list later.
        this.allUnits = new ArrayList<>(this.input.getSourceFiles().size());
        for (SourceFile sourceFile : this.input.getSourceFiles()) {
            // Units for the original inputs use the configured parser, while attachSource uses
            // additionalParser.
            this.allUnits.add(new CodeUnit(this.originalParser, sourceFile, this.input.getAccessEvaluator()));
        }
        processor.addUnits(allUnits);
        // Advances every added unit until the requested stage is reached.
        processor.processToStage(stage);
        // The shared emitter must hold nothing pending once processing finishes; CodeUnit.emit
        // clears it when an emit fails.
        this.compilerContext.getEmitter().assertEmpty();

        return this.allUnits;
    }

    @Override
    public TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit) {
        // Appends an already built unit without running it through the processor. Its top-level
        // type and each inner output's type are registered so that later symbol lookups can find
        // them.
        this.allUnits.add(codeUnit);
        symbolResolver.add(codeUnit.getType());
        for (CompilationOutput innerOutput : codeUnit.getOutput().getInnerOutputs().values()) {
            symbolResolver.add(innerOutput.getType());
        }
        return codeUnit.getType();
    }

    @Override
    public TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower) {
        // Parsed with additionalParser, which stays the NAMED engine even when setParserType
        // changes the main parser.
        CodeUnit newCodeUnit = new CodeUnit(this.additionalParser, sourceFile, input.getAccessEvaluator());
        this.allUnits.add(newCodeUnit);

        // Run any newCodeUnit to the same stage as the rest of the pipeline
        processor.addUnit(newCodeUnit);
        CompilerStage currentStage = processor.getCurrentStage();
        // Runs the new unit up to the stage the rest of the pipeline has already reached, so it
        // catches up with the others.
        processor.processToStage(currentStage);

        // If at EMIT stage, propagate errors once all units are emitted
        if (currentStage == CompilerStage.EMIT && processor.allUnitsEmitted()) {
            ErrorPropagator.get().propagateErrors(this.allUnits, this.input.getAccessEvaluator().isHammer());
        }

        // A name with no '$' refers to the new unit's top-level type. A name containing '$', for
        // example "outer$inner", is instead looked up in the resolver by its full lowercase name.
        return (fullNameLower.lastIndexOf('$') == -1)
                ? newCodeUnit.getType()
                : symbolResolver.get(fullNameLower);
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics() {
        return this.canonicalGenerics;
    }

    @Override
    public Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList() {
        return this.canonicalGenericsForQueryResultList;
    }

    @Override
    public TypeInfoVisitor<Boolean> getWebServiceVisitor() {
        return webServiceVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor() {
        return remoteActionVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor() {
        return remoteActionReturnVisitor;
    }

    @Override
    public TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(final TypeInfo type) {
        // The key is the type's package id string from getAllPackageId, so types from the same
        // package share one IsTypeDeprecated visitor.
        return this.isDeprecatedVisitor.computeIfAbsent(type.getCodeUnitDetails().getAllPackageId(), IsTypeDeprecated::new);
    }

    @Override
    @SfdcCalled
    public CodeUnit getCodeUnit(final TypeInfo typeInfo) {
        // An inner type is first resolved to its top-level type and then matched against each
        // unit's type by identity (==), not equals. The method returns null when no unit matches.
        final TypeInfo topLevelType =  TypeInfoUtil.getTopLevel(typeInfo);
        for (CodeUnit unit : this.allUnits) {
            if (unit.getType() == topLevelType) {
                return unit;
            }
        }
        return null;
    }

    @SfdcCalled
    public List<CodeUnit> getCodeUnits() {
        return this.allUnits;
    }

    public List<CompilationOutput> compileThrowErrors() {
        // compile runs everything to EMIT, and throwErrorsIfAny throws if any unit has errors.
        // Otherwise the outputs come back as an immutable list in unit order.
        final List<CodeUnit> units = compile();
        throwErrorsIfAny();
        return units.stream()
            .map(CodeUnit::getOutput)
            .collect(MoreLists.toImmutableList(units.size()));
    }

    public List<CompilationException> getErrors() {
        // Presize the result list with the total error count
        final int size = this.allUnits.stream()
                .mapToInt(unit -> unit.getErrors().get().size())
                .reduce((x, y) -> x + y)
                .orElse(0);
        // Errors are flattened unit by unit in allUnits order.
        return this.allUnits
            .stream()
            .map(unit -> unit.getErrors().get())
            .flatMap(Collection::stream)
            .collect(MoreLists.toImmutableList(size));
    }

    @SfdcCalled
    public void throwErrorsIfAny() {
        final List<CompilationException> errors = getErrors();
        if (!errors.isEmpty()) {
            // Only the first error is thrown; the rest remain available through getErrors.
            throw errors.get(0);
        }
    }

    public Map<String, List<ExternalDependency>> getReferences() {
        // Units with no references are skipped. CodeUnit.getReferences throws if a unit's
        // references were never set or were cleared. Collectors.toMap throws IllegalStateException
        // if two units share an Apex name.
        return this.allUnits.stream()
            .filter(unit -> !unit.getReferences().isEmpty())
            .collect(Collectors.toMap(
                unit -> unit.getType().getApexName(),
                CodeUnit::getReferences
            ));
    }

    ParserEngine.HiddenTokenBehavior getHiddenTokenBehavior() {
        return this.hiddenTokenBehavior;
    }

    ValidationSettings getValidationSettings() {
        return this.validationSettings;
    }

    public static class Builder {
        private CompilationInput input;
        private ParserEngine parser;
        private ParserEngine.HiddenTokenBehavior hiddenTokenBehavior;
        private final ParserEngine additionalParser;
        private ValidationSettings validationSettings;

        private Builder() {
            // Both parsers default to the NAMED engine. setParserType replaces only the main
            // parser, and additionalParser is final.
            this.parser = this.additionalParser = ParserEngine.get(ParserEngine.Type.NAMED);
            this.hiddenTokenBehavior = ParserEngine.HiddenTokenBehavior.IGNORE;
            this.validationSettings = ValidationSettings.getServerCompileSettings();
        }

        public ApexCompiler build() {
            // The assert only checks when assertions are enabled. Otherwise a null input reaches
            // the constructor, which fails when it calls input.getAccessEvaluator().
            assert this.input != null : "Cannot build compiler without inputs";
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ParserEngine.Type parserType) {
            this.parser = ParserEngine.get(parserType);
            return this;
        }

        public Builder setHiddenTokenBehavior(ParserEngine.HiddenTokenBehavior hiddenTokenBehavior) {
            this.hiddenTokenBehavior = hiddenTokenBehavior;
            return this;
        }

        public Builder setValidationSettings(ValidationSettings validationSettings) {
            this.validationSettings = validationSettings;
            return this;
        }
    }
}
