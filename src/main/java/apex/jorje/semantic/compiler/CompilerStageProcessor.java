/*
 * Keeps a growing list of code units and, for each, the last stage it started, so processToStage
 * can bring any lagging unit up to date. Each finished stage of a unit is reported to the input's
 * progress callback. Once all units have started EMIT, the units go to ErrorPropagator. Stages
 * call unit methods or the private visitors below.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Runs the units through the compiler stages: each stage over every unit before the next one, and
 * a unit attached later through the stages it missed.
 */
class CompilerStageProcessor {
    private final CompilerContext context;
    /**
     * Units are kept in order of addition; within a stage they run in this order, and units added
     * during a run append at the end.
     */
    private final List<CodeUnit> units = new ArrayList<>();
    /** The last stage each unit has started; absent before parsing. */
    private final Map<CodeUnit, CompilerStage> reached = new HashMap<>();
    /** Units in a stage not yet done: a nested call (a unit attached meanwhile) leaves them to the outer one. */
    private final Set<CodeUnit> running = new HashSet<>();
    /**
     * Highest stage any call has reached; it only grows, even when a later call asks for an
     * earlier stage.
     */
    private CompilerStage currentStage = CompilerStage.PARSE;

    CompilerStageProcessor(CompilerContext context) {
        this.context = context;
    }

    void addUnits(List<CodeUnit> newUnits) {
        units.addAll(newUnits);
        context.getCompiler().getInput().getProgressCallback().addUnits(newUnits);
    }

    void addUnit(CodeUnit unit) {
        units.add(unit);
        context.getCompiler().getInput().getProgressCallback().addUnit(unit);
    }

    CompilerStage getCurrentStage() {
        return currentStage;
    }

    /**
     * Counts a unit mid-EMIT as emitted, since reached is set when a stage starts; an empty list
     * gives true.
     */
    boolean allUnitsEmitted() {
        return units.stream().allMatch(unit -> reached.get(unit) == CompilerStage.EMIT);
    }

    /**
     * Runs each stage in declaration order up to the requested one, over every unit that has not
     * started it; e.g. VALIDATE runs PARSE, ADD_TYPES, RESOLVE_TYPES and VALIDATE.
     */
    void processToStage(CompilerStage stage) {
        for (CompilerStage next : CompilerStage.values()) {
            if (next.compareTo(stage) > 0) {
                break;
            }
            if (next.compareTo(currentStage) > 0) {
                currentStage = next;
            }
            // Indexed, since a unit attached while a stage runs joins the list.
            for (int i = 0; i < units.size(); i++) {
                CodeUnit unit = units.get(i);
                CompilerStage done = reached.get(unit);
                // The && short-circuits, so running.add happens only for units that still need
                // this stage. A unit already in running, e.g. one mid-ADD_TYPES in an outer call,
                // is skipped by a nested call and left for an outer call that goes that far.
                if ((done == null || done.compareTo(next) < 0) && running.add(unit)) {
                    // Set before process runs, so a call nested in it sees the stage as started
                    // and does not repeat it.
                    reached.put(unit, next);
                    process(unit, next);
                    // If process throws, this line is skipped and the exception leaves
                    // processToStage with the unit still in running.
                    running.remove(unit);
                    context.getCompiler().getInput().getProgressCallback().reportProgress(unit, next.name());
                }
            }
        }
        // Requires an EMIT request and every unit, including any attached during this call, to be
        // past the start of EMIT.
        if (stage == CompilerStage.EMIT && allUnitsEmitted()) {
            ErrorPropagator.get().propagateErrors(units, context.getCompiler().getInput().getAccessEvaluator().isHammer());
        }
    }

    /**
     * Runs one stage on one unit, either by calling the unit directly or by traversing it with a
     * visitor and a new AdditionalPassScope on the unit's own Errors.
     */
    private void process(CodeUnit unit, CompilerStage stage) {
        ApexCompiler compiler = context.getCompiler();
        SymbolResolver symbols = context.getSymbolResolver();
        switch (stage) {
            case PARSE:
                unit.parse(compiler.getHiddenTokenBehavior());
                break;
            case ADD_TYPES:
                unit.traverse(new AddTypesVisitor(symbols), new AdditionalPassScope(unit.getErrors()));
                break;
            case RESOLVE_TYPES:
                unit.traverse(new ResolveVisitor(symbols), new AdditionalPassScope(unit.getErrors()));
                break;
            case VALIDATE:
                unit.validate(symbols, compiler.getValidationSettings());
                break;
            case ADDITIONAL_VALIDATE:
                break;
            case REFERENCES:
                // Built even when the traversal is skipped, so a unit with errors still has its
                // references set, from a visitor that did not run.
                ReferenceVisitor references = new ReferenceVisitor(unit.getType(), symbols);
                if (unit.getErrors().isEmpty()) {
                    unit.traverse(references, NoopScope.get());
                }
                unit.setReferences(references.references);
                unit.setReferencesForErrorPropagation(references.types);
                break;
            case EMIT:
                unit.emit(context.getEmitter());
                break;
        }
    }

    /** Puts every type of a unit, inner types too, in the symbol table. */
    private static class AddTypesVisitor implements AstVisitor<AdditionalPassScope> {
        private final SymbolResolver symbols;

        AddTypesVisitor(SymbolResolver symbols) {
            this.symbols = symbols;
        }

        /**
         * Registers each Compilation's defining type and goes on into it; every other node returns
         * false, so nothing below it is visited.
         */
        @Override
        public boolean visitNode(AstNode node, AdditionalPassScope scope) {
            if (node instanceof Compilation) {
                symbols.add(node.getDefiningType());
                return true;
            }
            return false;
        }
    }

    /**
     * Resolves field, property and method signatures, adds the methods to their type's table, and
     * creates the generated methods once the declared ones are known.
     */
    private static class ResolveVisitor implements AstVisitor<AdditionalPassScope> {
        private final SymbolResolver symbols;

        ResolveVisitor(SymbolResolver symbols) {
            this.symbols = symbols;
        }

        /** A type's super types and interfaces resolve first: its members and generated methods may need them. */
        @Override
        public boolean visitNode(AstNode node, AdditionalPassScope scope) {
            if (!(node instanceof Compilation)) {
                return false;
            }
            TypeInfo type = node.getDefiningType();
            type.parents().resolve(symbols);
            CodeUnitDetails details = type.getCodeUnitDetails();
            // Looks up each declared super type and interface ref from this type; each one left
            // unresolved marks the node invalid at that ref's location.
            Stream.concat(details.getSuperTypeRef().stream(), details.getInterfaceTypeRefs().stream())
                .forEach(ref -> checkResolved(node, ref, symbols.lookupTypeInfo(type, ref), scope));
            return true;
        }

        private static void checkResolved(AstNode node, TypeRef ref, TypeInfo type, AdditionalPassScope scope) {
            if (!type.isResolved()) {
                scope.getErrors().markInvalid(node, ref.getLoc(), UnresolvedErrorCalculator.getErrors(type));
            }
        }

        /**
         * Runs the Compilation handling first, so the type's parents are resolved before the
         * exception check reads them.
         */
        @Override
        public boolean visit(UserClass node, AdditionalPassScope scope) {
            visitNode(node, scope);
            TypeInfo type = node.getDefiningType();
            // The name test and the ancestry must agree: a class whose name the test accepts but
            // which does not descend from EXCEPTION, or the other way round, is marked invalid. A
            // node already invalid, e.g. from an unresolved super type ref, is not checked.
            if (!scope.getErrors().isInvalid(node)
                    && TypeNameUtil.isException(type.getApexName()) != TypeInfoUtil.isAncestor(type, TypeInfos.EXCEPTION)) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.exception.name", type));
            }
            return true;
        }

        @Override
        public boolean visit(Field node, AdditionalPassScope scope) {
            node.resolve(symbols);
            return false;
        }

        @Override
        public boolean visit(Property node, AdditionalPassScope scope) {
            node.resolve(symbols);
            return true;
        }

        @Override
        public boolean visit(Method node, AdditionalPassScope scope) {
            node.resolve(symbols);
            if (node.getMethodInfo().getGenerated().isUserDefined()) {
                checkResolved(node, node.getReturnTypeRef(), node.getMethodInfo().getReturnType(), scope);
            }
            // Every method, generated or user-defined, is added after resolve, so the table gets
            // its MethodInfo in resolved form.
            node.getDefiningType().methods().add(node.getMethodInfo());
            return false;
        }

        @Override
        public boolean visit(UserClassMethods node, AdditionalPassScope scope) {
            node.createMethods();
            return true;
        }

        @Override
        public boolean visit(UserExceptionMethods node, AdditionalPassScope scope) {
            node.createMethods(scope.getErrors());
            return true;
        }
    }
}
