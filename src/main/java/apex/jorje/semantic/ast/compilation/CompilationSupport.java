/*
 * Shared steps for compilation nodes: header checks, a limit on source size, and the emission
 * sequence. That sequence pushes a type context, writes modifiers, annotations, members and inner
 * types into its class writer, and stores the produced output on the node. The bytes are
 * collected, the context popped and the output set in a finally block.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import java.util.List;

final class CompilationSupport {
    private CompilationSupport() {
    }

    /**
     * Returns false when validation should stop. That happens after header errors under
     * BREAK_ON_FIRST_ERROR, or when the source is too large. Under any other behavior, header
     * errors are recorded and the size check still runs.
     */
    static boolean validateHeader(Compilation node, Identifier name, SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = node.getDefiningType();
        Errors errors = scope.getErrors();
        errors.addIfError(node, CompilationUtil.validateHasTopLevelModifiers(node));
        errors.addIfError(node, name.getLoc(), IdentifierValidator.get().validate(type, name.getValue(),
            IdentifierValidator.Type.CLASS, TypeInfoUtil.isTopLevel(type), false));
        if (errors.isInvalid(node) && scope.getBehavior() == ValidationSettings.ValidationBehavior.BREAK_ON_FIRST_ERROR) {
            return false;
        }
        return validateSize(node, symbols, scope);
    }

    /**
     * Marks the node invalid and returns false when the source exceeds its limit, so callers skip
     * member validation.
     */
    static boolean validateSize(Compilation node, SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = node.getDefiningType();
        if (ScriptTooLargeValidator.isScriptTooLarge(type, symbols.getAccessEvaluator())) {
            scope.getErrors().markInvalid(node,
                ScriptTooLargeValidator.createScriptTooLargeError(type.getCodeUnitDetails().getSource()));
            return false;
        }
        return true;
    }

    static void emit(Compilation node, ModifierNode modifiers, AdditionalInfo additionalInfo,
                     List<Compilation> innerTypes, Emitter emitter, Emit members) {
        CompilationOutput.Builder output = CompilationOutput.builder(node.getDefiningType());
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(node.getDefiningType()).build();
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers are
            // emitted, and is unset before anything else emits.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            additionalInfo.emitAnnotation(emitter);
            members.emit(emitter);
            // Each inner type is emitted while this type's context is still on the stack, and is
            // added to this output only after its own emit has set its output.
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                output.addInnerType(innerType);
            }
            additionalInfo.emit(emitter);
        } finally {
            // Runs even when a member's emit throws, so the type stack is popped and the node
            // still gets an output.
            byte[] bytes = CompilationUtil.getBytesOrAddTooLargeError(clazz.getClassWriter(), node,
                emitter.getCodeUnit().getErrors());
            emitter.getTypeStack().pop();
            node.setOutput(output.setBytes(bytes).setLines(clazz.getKnownCodeLocations()).build());
        }
    }
}
