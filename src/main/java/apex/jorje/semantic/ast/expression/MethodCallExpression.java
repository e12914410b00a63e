/*
 * Binds a method call and emits its invocation. validate checks the receiver and arguments, then
 * looks the name up with the method resolver in a context chosen from the receiver. It retries an
 * unqualified name on the enclosing type and falls back to BuiltInMethods. It stores either method
 * or builtIn, and emit takes the path of whichever is set. The static helpers for argument types,
 * applicability, argument emission and invocation are package-private.
 */
package apex.jorje.semantic.ast.expression;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A call m(args), q.m(args) or target.m(args). The qualifier q may name a value or a type;
 * super.m() calls the super class's method directly. Methods of user types bind through the method
 * resolver, those of built-in types through BuiltInMethods.
 */
public class MethodCallExpression extends Expression {
    private final Optional<Expression> receiver;
    private final String name;
    private final List<Expression> arguments;

    private MethodInfo method;
    private BuiltInMethods.BuiltInMethod builtIn;

    public MethodCallExpression(AstNode definingNode, Location loc, Optional<Expression> target, List<Identifier> names,
            List<Expression> arguments) {
        super(definingNode, loc);
        // A dotted qualifier such as a.b in a.b.m() becomes one VariableExpression over every name
        // but the last, and it may resolve to a value or a type. With a single name, the given
        // target, possibly empty, is the receiver.
        this.receiver = names.size() > 1
                ? Optional.of(new VariableExpression(definingNode, loc, target, names.subList(0, names.size() - 1), true))
                : target;
        // The last identifier is the method name.
        this.name = Iterables.getLast(names).getValue();
        this.arguments = arguments;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                receiver.ifPresent(r -> r.traverse(visitor, scope));
                arguments.forEach(a -> a.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<Expression> children = ImmutableList.builder();
        receiver.ifPresent(children::add);
        if (!validateChildren(symbols, scope, children.addAll(arguments).build())) {
            return;
        }
        // Without a receiver, the method is looked up on the type that contains the call.
        TypeInfo type = receiver.map(Expression::getType).orElse(getDefiningType());
        // An unqualified name gets STATIC in static code and NONE otherwise; a name qualified by a
        // type gets STATIC, and one qualified by a value gets INSTANCE.
        IdentifierContext context = !receiver.isPresent()
                ? symbols.staticContext().isStatic() ? IdentifierContext.STATIC : IdentifierContext.NONE
                : isTypeReceiver() ? IdentifierContext.STATIC : IdentifierContext.INSTANCE;

        // Null-literal arguments are passed as null types, as argumentTypes produces them.
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), context, type, name, argumentTypes(arguments));
        // an inner type calls its outer type's static methods by their simple name
        TypeInfo outer = type.getEnclosingType();
        if (result.isError() && !receiver.isPresent() && outer != null) {
            Result<MethodInfo> outerResult = symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.STATIC, outer,
                    name, argumentTypes(arguments));
            // If the outer lookup also fails, the first error is kept for reporting.
            result = outerResult.isError() ? result : outerResult;
        }
        if (result.isError()) {
            // Built-ins are tried only after both lookups fail, and a STATIC context limits them
            // to System.debug.
            builtIn = BuiltInMethods.find(type, context == IdentifierContext.STATIC, name, arguments.size());
            // find matches on argument count alone, so the arguments are checked against its
            // parameter types here. On failure, the resolver's error is reported, not one about
            // the built-in.
            if (builtIn == null || !isApplicable(builtIn.parameterTypes, arguments)) {
                builtIn = null;
                scope.getErrors().markInvalid(this, result.getErrorMessage());
                return;
            }
            setType(builtIn.returnType);
            return;
        }
        method = result.get();
        // A method the calling type may not see is an error even though it matched.
        if (!Visibility.isMethodVisible(symbols.getAccessEvaluator(), getDefiningType(), method,
                Visibility.ReferencedFromTestMethod.NO)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.not.visible", method));
            return;
        }
        setType(method.getReturnType());
    }

    /** Null for a built-in method. */
    public MethodInfo getMethod() {
        return method;
    }

    private boolean isTypeReceiver() {
        return receiver.isPresent() && receiver.get() instanceof VariableExpression
                && ((VariableExpression) receiver.get()).isType();
    }

    private boolean isSuperReceiver() {
        return receiver.isPresent() && receiver.get() instanceof ThisVariableExpression
                && ((ThisVariableExpression) receiver.get()).isSuper();
    }

    @Override
    public void emit(Emitter emitter) {
        if (builtIn != null) {
            // without a receiver, a built-in is an exception method called on this
            receiver.ifPresentOrElse(r -> r.emit(emitter), () -> emitter.emitVar(getLoc(), Opcodes.ALOAD, 0));
            // The arguments follow the target on the stack and are converted to the built-in's
            // parameter types.
            emitArguments(emitter, arguments, builtIn.parameterTypes);
            emitter.emit(getLoc(), builtIn.method);
            // Casts a List or Map get result from Object to the element or value type.
            if (builtIn.castResult) {
                emitter.emitType(getLoc(), Opcodes.CHECKCAST, getType());
            }
            return;
        }
        if (receiver.isPresent()) {
            receiver.get().emit(emitter);
        } else if (!method.isStatic()) {
            // An instance method with no receiver is called on local 0, this; a static one needs
            // no object on the stack.
            emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
        }
        emitArguments(emitter, arguments, method.getSignature().getParameterTypes());
        // A super receiver uses INVOKESPECIAL, which binds the super class's method directly.
        // Otherwise, static, interface or virtual dispatch follows from the method's own kind and
        // the unit type of its defining type.
        emitInvoke(emitter, getLoc(), method, isSuperReceiver() ? Opcodes.INVOKESPECIAL
                : method.isStatic() ? Opcodes.INVOKESTATIC
                : method.getDefiningType().getUnitType() == UnitType.INTERFACE ? Opcodes.INVOKEINTERFACE
                : Opcodes.INVOKEVIRTUAL);
    }

    /**
     * The argument types for the method resolver, null standing for the null literal.
     */
    static List<TypeInfo> argumentTypes(List<Expression> arguments) {
        // For example, m(null, 1) yields [null, Integer].
        return arguments.stream()
                .map(a -> a.isNullLiteral() ? null : a.getType())
                .collect(Collectors.toList());
    }

    static boolean isApplicable(List<TypeInfo> parameterTypes, List<Expression> arguments) {
        // parameterTypes needs at least as many entries as there are arguments; built-ins are
        // found by argument count, so their sizes match.
        for (int i = 0; i < arguments.size(); i++) {
            if (!Conversions.isAssignable(parameterTypes.get(i), arguments.get(i))) {
                return false;
            }
        }
        return true;
    }

    static void emitArguments(Emitter emitter, List<Expression> arguments, List<TypeInfo> parameterTypes) {
        for (int i = 0; i < arguments.size(); i++) {
            // Each argument is converted to its parameter type, so an Integer passed to a Long
            // parameter is widened.
            arguments.get(i).emitAs(emitter, parameterTypes.get(i));
        }
    }

    /**
     * Invokes the method by its emit signature, casting a duck-typed result to the Apex type.
     */
    static void emitInvoke(Emitter emitter, Location loc, MethodInfo method, int opcode) {
        // The emit signature, not the Apex signature, names the JVM method and descriptor.
        Signature signature = method.getEmitSignature();
        emitter.emit(loc, new AsmMethod(opcode, method.getDefiningType().getBytecodeName(), signature.getName(),
                signature.getDescriptor()));
        // For a duck-typed method, the JVM result is cast to the declared Apex return type.
        if (method.isDuckTyped()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, method.getReturnType());
        }
    }
}
