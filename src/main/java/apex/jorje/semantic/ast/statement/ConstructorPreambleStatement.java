/*
 * Synthetic statement placed at the start of a constructor. It emits the super constructor call,
 * implicit or written, then runs the class initializer statements inside a system-mode wrapper.
 * validate must run before emit, because it fills the classStatements and call fields that emit
 * reads. It also reports a missing or invisible no-argument super constructor. Which call the body
 * makes is found by GET_CONSTRUCTOR_CALL, which looks only at the body's first statement.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Synthetic first statement of a constructor: calls the super constructor, implicitly or as
 * written, then runs the class initializer statements unless the body delegates with this(...).
 */
public class ConstructorPreambleStatement extends Statement {
    /**
     * No-argument constructor signature, looked up on the supertype when the body makes no
     * explicit this(...) or super(...) call.
     */
    private static final Signature EMPTY_CONSTRUCTOR =
            SignatureFactory.create("<init>", TypeInfos.VOID);
    /**
     * Finally action that pops the transparent frame pushed by the init preamble, so the frame is
     * removed on every exit from the wrapped block.
     */
    private static final Emit FINALLY_EMIT =
            emitter -> emitter.emit(Locations.NONE, SystemEmitMethods.POP_TRANSPARENT_FRAME);
    /**
     * Classifies the constructor body: only its first statement is traversed, and a super(...) or
     * this(...) call found there sets SUPER or THIS. Anything else leaves the caller's default.
     */
    private static final AstVisitor<ValueScope<ConstructorCall>> GET_CONSTRUCTOR_CALL =
            new AstVisitor<ValueScope<ConstructorCall>>() {
                @Override
                public void visitEnd(BlockStatement node, ValueScope<ConstructorCall> scope) {
                    // An empty block falls back to NOOP, so nothing is visited and the value stays
                    // at its default.
                    MoreIterables.getFirst(node.getStatements(), NOOP).traverse(this, scope);
                }

                @Override
                public void visitEnd(SuperMethodCallExpression node, ValueScope<ConstructorCall> scope) {
                    scope.setValue(ConstructorCall.SUPER);
                }

                @Override
                public void visitEnd(ThisMethodCallExpression node, ValueScope<ConstructorCall> scope) {
                    scope.setValue(ConstructorCall.THIS);
                }

                @Override
                public boolean visit(ExpressionStatement node, ValueScope<ConstructorCall> scope) {
                    // Returning true descends into the expression statement, so a this/super call
                    // wrapped in it reaches the visitEnd handlers above.
                    return true;
                }
            };

    /**
     * Constructor body; when it is NOOP, emit writes no constructor call at all, only the
     * initializers.
     */
    private final Statement root;
    private final Location loc;

    /**
     * Filled by validate from the validation scope and replayed by emit; emit relies on validate
     * having run first.
     */
    private List<Statement> classStatements;
    private ConstructorCall call;

    public ConstructorPreambleStatement(
            AstNode definingNode, Location loc, Statement root) {
        super(definingNode);
        this.loc = loc;
        this.root = root;
        setReturnable();
    }

    /**
     * Builds the body that SystemModeEmit wraps. For example, a V178 unit gets no frame and no
     * default-value pass, while a V174 unit gets both.
     */
    private static Emit createInitPreamble(List<Statement> classStatements) {
        return emitter -> {
            TypeStack.TypeContext context = emitter.getTypeStack().peek();
            // versions before V178 wrap the initializer code in a transparent frame
            boolean pushTransparentFrame = context.getCodeUnitDetails().getVersion().isLessThan(Version.V178);
            // The try block is opened after the frame push and closed before the finally entry is
            // popped. This keeps every class statement inside the region whose finally pops the
            // frame.
            if (pushTransparentFrame) {
                emitter.emit(Locations.NONE, SystemEmitMethods.PUSH_TRANSPARENT_FRAME);

                emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                emitter.getTryCatchFinallyStack().startTryBlock();
            }

            // Reads as "version is at most V174", so only those units first set default values for
            // names used before they are defined.
            if (Version.V174.isGreaterThanOrEqual(context.getCodeUnitDetails().getVersion())) {
                EmitScope emitContext = new EmitScope(emitter);
                // initialize default values for variables that may be used before they are defined
                for (Statement statement : classStatements) {
                    statement.traverse(InitializeUseBeforeDefinedVisitor.get(), emitContext);
                }
            }

            for (Statement statement : classStatements) {
                statement.emit(emitter);
            }

            // An empty class leaves the wrapped body with no instructions, so a single NOP is
            // emitted to give it one.
            if (classStatements.isEmpty()) {
                // emit a NOP so the preamble body is never empty
                emitter.emit(Locations.NONE, Opcodes.NOP);
            }

            // Closes the try region and removes FINALLY_EMIT, passing NOOP for the pop.
            if (pushTransparentFrame) {
                emitter.getTryCatchFinallyStack().endBlock();

                emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
            }
        };
    }

    private static ConstructorCall getConstructorCall(Statement statement) {
        // Falls back to NONE when the first statement is neither a this(...) nor a super(...)
        // call.
        return ValueScope.evaluate(statement, GET_CONSTRUCTOR_CALL, ConstructorCall.NONE);
    }

    /**
     * Visitor passes over the constructor body do not reach root or the class statements through
     * this node.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // not visitable
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();
        Errors errors = scope.getErrors();

        // An invalid class initializer makes the preamble invalid too, since it emits those
        // statements.
        if (errors.isInvalid(classStatements)) {
            errors.markInvalid(this);
        }

        // Kept as a field because emit uses it to decide whether to emit the initializers.
        call = getConstructorCall(root);

        TypeInfo definingType = getDefiningType();
        // Only the implicit case is checked here; explicit this/super calls are validated as their
        // own expressions.
        if (call == ConstructorCall.NONE) {
            TypeInfo superType = definingType.parents().superType();
            if (superType == null) {
                // no super type, so no implicit super constructor to validate
                return;
            }

            MethodInfo defaultConstructor = superType.methods().get(EMPTY_CONSTRUCTOR);
            if (defaultConstructor == null) {
                // APEX_EXCEPTION itself is exempt from needing a no-argument super constructor;
                // any other type without one is marked invalid at this statement's location.
                if (!TypeInfoEquivalence.isEquivalent(definingType, InternalTypeInfos.APEX_EXCEPTION)) {
                    errors.markInvalid(
                            this,
                            loc,
                            I18nSupport.getLabel(
                                    "invalid.default.constructor", superType));
                }
            } else {
                // Visibility is judged from the defining type, never as if referenced from a test
                // method.
                if (!Visibility.isMethodVisible(
                        symbols.getAccessEvaluator(),
                        definingType,
                        defaultConstructor,
                        Visibility.ReferencedFromTestMethod.NO)) {
                    errors.markInvalid(
                            this,
                            loc,
                            I18nSupport.getLabel(
                                    "method.not.visible",
                                    defaultConstructor));
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TypeStack.TypeContext context = emitter.getTypeStack().peek();
        if (root != NOOP) {
            emitConstructorCall(emitter, context);
        }

        // Only THIS skips initializers; with SUPER or NONE they run after the super constructor call.
        if (call != ConstructorCall.THIS) {
            // Marks the statement as executed at the type's location before the initializers run.
            emitter.emitStatementExecuted(context.getLoc(), false, false);

            // Initializers run in system mode for the current type, using the with-sharing default
            // from the access evaluator.
            SystemModeEmit.emitter()
                    .withType(
                            context.getType(), emitter.getAccessEvaluator().isWithSharingByDefaultEnabled())
                    .withBody(createInitPreamble(classStatements))
                    .emit(emitter);
        }
    }

    private void emitConstructorCall(Emitter emitter, TypeStack.TypeContext context) {
        // The implicit super call is attributed to the enclosing constructor's location rather
        // than to this statement's own loc.
        Location loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();

        TypeInfo parentType = context.getType().parents().superType();
        if (call == ConstructorCall.NONE) {
            // Applies to a non-file-based exception type whose direct parent is APEX_EXCEPTION. It
            // calls Exception(String) with a fixed message, then stores the default message
            // through UserExceptionMethods.
            if (ExceptionTypeInfoUtil.isException(emitter)
                    && !emitter.getType().getCodeUnitDetails().isFileBased()
                    && TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION)) {
                // need to construct Exception(string)
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.push(Locations.NONE, "Script-thrown exception");
                emitter.emit(
                        Locations.NONE,
                        ObjectEmitMethods.constructor(TypeInfos.EXCEPTION, TypeInfos.STRING));

                // also store the default message
                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else {
                // Other parents get their no-argument constructor invoked on this (ALOAD 0). An
                // APEX_OBJECT parent is emitted without a source location.
                if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.emit(loc, ObjectEmitMethods.constructor(parentType));
                } else {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.emit(Locations.NONE, ObjectEmitMethods.constructor(InternalTypeInfos.APEX_OBJECT));
                }
            }
        } else {
            // emit the explicit this(...) or super(...) call
            root.traverse(
                    new AstVisitor<Scope>() {
                        // The explicit call is the block's first statement, the one
                        // GET_CONSTRUCTOR_CALL classified, so only that statement is emitted here.
                        @Override
                        public void visitEnd(BlockStatement node, Scope scope) {
                            node.emitFirstStatement(emitter);
                        }
                    },
                    NoopScope.get());
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
