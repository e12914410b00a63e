/*
 * Represents one method declaration in the semantic tree, built from a StandardMethodInfoBuilder
 * and the method's root statement. resolve must run before validate, emit or getMethodInfo,
 * because the resolved MethodInfo stays null until then. traverse walks the modifiers, the
 * parameters and the body in that order. validate checks the name, the return type's visibility,
 * the parameters, the modifiers, the constructor name and the body's shape. emit builds a body
 * lambda that adds test-context checks and a sharing-mode wrapper, then hands it with the
 * MethodInfo to MethodEmit.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.common.IdeCalled;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import org.objectweb.asm.Opcodes;

import java.util.Optional;

public class Method implements AstNode {
    /**
     * Limit on parameter count: with 33 parameters validate marks the method invalid and skips the
     * remaining checks, while 32 passes.
     */
    public static final int MAX_PARAMETERS = 32;

    /**
     * Taken once from the defining node in the constructor and never recomputed.
     */
    private final TypeInfo definingType;
    private final StandardMethodInfoBuilder builder;
    private final ModifierNode modifiers;
    private final LocalVariableScope locals;
    private final MethodBlockStatement body;
    private final ModifierGroup modifiersInfo;

    /**
     * Null until resolve builds it; validate, emit and toString's resolved branch all depend on
     * it, so resolve must run first.
     */
    private MethodInfo methodInfo;

    Method(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
        this.definingType = definingNode.getDefiningType();
        this.builder = builder;
        // The node and modifiersInfo share the same ModifierGroup: the node is traversed and
        // validated, while the group is queried for flags such as ABSTRACT.
        this.modifiers = new ModifierNode(this, builder.getModifiers());
        this.modifiersInfo = builder.getModifiers();
        // Each method owns a fresh scope; emit assigns a position to every variable registered
        // here.
        this.locals = new LocalVariableScope();
        this.body = new MethodBlockStatement(this, root);
    }

    /**
     * Used by the IDE.
     */
    @IdeCalled
    public Location getBodyLocation() {
        return body.getLoc();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushed before visiting and popped in finally, so the scope stays balanced even if a
        // visitor throws.
        scope.push(this);
        try {
            // When visit returns false the children are skipped, but visitEnd is still called.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                // Parameters come from the builder rather than methodInfo, so traversal works
                // before resolve.
                for (Parameter parameter : builder.getParameters()) {
                    parameter.traverse(visitor, scope);
                }
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        try {
            // Only user-defined methods that are not constructors get the identifier check;
            // generated methods and constructors skip it.
            if (methodInfo.getGenerated().isUserDefined() && !methodInfo.isConstructor()) {

                scope.getErrors().addIfError(
                    this,
                    methodInfo.getLoc(),
                    IdentifierValidator.get().validate(
                        getDefiningType(),
                        MethodUtil.getNameForValidation(methodInfo),
                        IdentifierValidator.Type.METHOD,
                        false,
                        false
                    )
                );
            }

            // A return type not visible from the defining type, generic type arguments included,
            // marks the method invalid but validation continues.
            if (!Visibility.isTypeVisible(
                symbols.getAccessEvaluator(),
                getDefiningType(),
                methodInfo.getReturnType(),
                Visibility.ReferencedFromTestMethod.NO,
                Visibility.CheckGenericTypeArguments.YES)
            ) {
                scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel("type.not.visible", methodInfo.getReturnType())
                );
            }

            // Parameters are validated before the count check, so each parameter's own errors are
            // still reported when there are too many.
            for (Parameter parameter : methodInfo.getParameters()) {
                parameter.validate(symbols, scope);
            }

            if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
                scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel("invalid.number.parameters", MAX_PARAMETERS)
                );
                // Returning here skips modifier, constructor-name and body validation; the finally
                // block still pops the scope.
                return;
            }

            modifiers.validate(symbols, scope);

            if (MethodUtil.isIllegalConstructorName(definingType, methodInfo)) {
                scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel("invalid.constructor.name", builder.getName().getValue())
                );
                return;
            }

            // Non-abstract methods must have a body and abstract ones must not; only non-abstract
            // bodies are validated.
            if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {
                body.validate(symbols, scope);

                if (!body.hasBody()) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.must.have.body"));
                }

                // A non-void method that can fall off its end is an error only from Version.V146
                // on; emit covers older versions by returning null.
                if (!body.isReturnable() && MethodUtil.returnsNonVoid(methodInfo)
                    && VersionUtil.get(this).isGreaterThanOrEqual(Version.V146)) {
                    scope.getErrors().markInvalid(
                        this,
                        I18nSupport.getLabel("invalid.return.non.void", methodInfo.getReturnType())
                    );
                }
            } else {
                if (body.hasBody()) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("abstract.methods.cannot.have.body"));
                }
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter myEmitter) {
        assert methodInfo.getGenerated().isEmitted() : "method should not be emitted";

        Emit body = emitter -> {
            // Read when MethodEmit runs the lambda, so the context is whatever type is on top of
            // the stack at that moment.
            TypeStack.TypeContext context = emitter.getTypeStack().peek();

            // Assign positions to all local variables of the method up front.
            for (LocalInfo variable : locals.all()) {
                // Called only for its side effect of fixing the position; the returned value is
                // discarded.
                variable.getPosition(emitter);
            }

            // Abstract methods emit nothing inside the lambda, though MethodEmit still receives
            // it.
            if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {
                // Test and test-setup methods never get the additional code location.
                if (!modifiersInfo.isTestOrTestSetup() && methodInfo.getGenerated().isEmitAdditionalCodeLocations()) {
                    emitter.emitAdditionalCodeLocation(methodInfo.getLoc(), context.getType().getBytecodeName());
                }

                // Pushes whether the method itself is marked as a test, boxes it and passes it to
                // ENSURE_TEST_CONTEXT; a user method in a test class without the test modifier
                // pushes false.
                if ((TypeInfoUtil.isInTestClass(methodInfo) || modifiersInfo.isTest())
                    && methodInfo.getGenerated().isUserDefined()) {
                    emitter.push(Locations.NONE, modifiersInfo.isTest());
                    emitter.box(TypeInfos.BOOLEAN);
                    emitter.emit(Locations.NONE, SystemEmitMethods.ENSURE_TEST_CONTEXT);
                }

                // Same pattern for integration tests, pushing whether the method itself carries
                // the INTEGRATION_TEST annotation.
                if ((TypeInfoUtil.isIntegrationTestClass(methodInfo.getDefiningType()) || modifiersInfo.has(AnnotationTypeInfos.INTEGRATION_TEST))
                    && methodInfo.getGenerated().isUserDefined()) {
                    emitter.push(Locations.NONE, modifiersInfo.has(AnnotationTypeInfos.INTEGRATION_TEST));
                    emitter.box(TypeInfos.BOOLEAN);
                    emitter.emit(Locations.NONE, SystemEmitMethods.ENSURE_TEST_CONTEXT);
                }

                // User-defined bodies are wrapped by SystemModeEmit with the sharing type resolved
                // from the class, and test limits are set up only for non-constructors; generated
                // bodies are emitted bare.
                if (methodInfo.getGenerated().isUserDefined()) {
                    SystemModeEmit.emitter()
                        .withType(context.getType(), emitter.getAccessEvaluator().isWithSharingByDefaultEnabled())
                        .withBody(this.body)
                        .withSetupTestLimits(!methodInfo.isConstructor())
                        .emit(emitter);
                } else {
                    this.body.emit(emitter);
                }

                // For a body that can fall off its end, void methods get RETURN and non-void
                // methods before Version.V146 return null; from Version.V146 on nothing is added,
                // since validate already rejected that case.
                if (!this.body.isLastStatementReturnable()) {
                    if (MethodUtil.returnsVoid(methodInfo)) {
                        emitter.emit(Locations.NONE, Opcodes.RETURN);
                    } else if (VersionUtil.get(emitter).isLessThan(Version.V146)) {
                        // Older versions return null when a non-void method falls off its end.
                        emitter.emit(Locations.NONE, Opcodes.ACONST_NULL);
                        emitter.emit(Locations.NONE, Opcodes.ARETURN);
                    }
                }
            }
        };

        // The lambda runs inside MethodEmit, not here, so locals and the type context are only
        // touched then.
        new MethodEmit(methodInfo, body).emit(myEmitter);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return builder.getLoc();
    }

    public MethodInfo getMethodInfo() {
        // The assertion only fires when assertions are enabled; otherwise null is returned before
        // resolve.
        assert methodInfo != null : "method hasn't been resolved: " + builder.getName();
        return methodInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // Resolution runs once; later calls keep the first MethodInfo.
        if (this.methodInfo != null) {
            return;
        }

        // The return type and parameters are resolved before build so the built MethodInfo sees
        // resolved types.
        builder.getReturnType().resolve(symbols, getDefiningType());
        for (Parameter parameter : builder.getParameters()) {
            parameter.resolve(symbols);
        }

        this.methodInfo = builder.build();
    }

    public TypeRef getReturnTypeRef() {
        return builder.getReturnType().getRef();
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    public MethodBlockStatement getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Before resolve, falls back to the builder's text.
        return Optional.ofNullable(methodInfo).map(Object::toString).orElse(this.builder.toString());
    }
}
