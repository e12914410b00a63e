/*
 * Checks and emits a `new T(args)` expression. validate resolves the named type and checks it,
 * then validates the arguments. It rejects interfaces, enums and abstract types, and binds a
 * constructor into the constructor field. emit depends on that field. It pushes a NEW of the type,
 * duplicates the reference and passes to emitConstructorCall. That call either invokes the bound
 * constructor or falls back to an ObjectEmitMethods constructor built from the argument types. The
 * two static helpers take the node, type and arguments as parameters, so they work for any
 * Expression, not only this class.
 */
package apex.jorje.semantic.ast.expression;

import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.MemberValidator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * new T(args): a class, an exception, an SObject, a PageReference, a component or a List.
 */
public class NewObjectExpression extends Expression {
    private final TypeRef typeRef;
    private final List<Expression> arguments;

    /**
     * Set only by validate. It stays null when validation stops before binding, and when
     * resolveConstructor returns null. emit passes the null on, which picks the fallback path in
     * emitConstructorCall.
     */
    private MethodInfo constructor;

    public NewObjectExpression(AstNode definingNode, Location loc, TypeRef typeRef, List<Expression> arguments) {
        super(definingNode, loc);
        this.typeRef = typeRef;
        this.arguments = arguments;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                arguments.forEach(a -> a.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        MemberValidator.validateType(symbols, scope, this, getLoc(), type);
        // A type that failed validation leaves this node marked, so nothing further is checked or
        // typed.
        if (scope.getErrors().isInvalid(this)) {
            return;
        }
        // Arguments are validated before binding, because resolveConstructor reads their types
        // through argumentTypes.
        if (!validateChildren(symbols, scope, arguments)) {
            return;
        }
        // The type is set before the interface, enum and abstract check, so a rejected `new` still
        // carries its type.
        setType(type);
        if (type.getUnitType() == UnitType.INTERFACE || type.getUnitType() == UnitType.ENUM
                || type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.new.type", type));
            return;
        }
        constructor = resolveConstructor(symbols, scope, this, type, arguments);
    }

    /**
     * The constructor of the type that the arguments bind to. A type with no constructors in its
     * method table (a built-in or host type) has the one its arguments imply: none for a type
     * from source, any for a host type. Null with no error then; null with an error when nothing
     * binds.
     */
    static MethodInfo resolveConstructor(SymbolResolver symbols, ValidationScope scope, Expression node, TypeInfo type,
            List<Expression> arguments) {
        // Returns null with no error when the type is not constructable and either there are no
        // arguments or the type is not from source. A host type with two arguments, or a source
        // type with none, stops here. A non-constructable source type with arguments goes on to
        // the lookup.
        if (!TypeInfoUtil.isConstructable(type)
                && (arguments.isEmpty() || !type.getCodeUnitDetails().isApexSourceBased())) {
            return null;
        }
        // The JVM names every constructor `<init>`, so the constructor is looked up as an instance
        // method of the type, matched by argument types.
        Result<MethodInfo> result = symbols.lookupMethodInfo(node.getDefiningType(), IdentifierContext.INSTANCE, type,
                "<init>", MethodCallExpression.argumentTypes(arguments));
        // The lookup's error message is recorded against the node that was passed in.
        if (result.isError()) {
            scope.getErrors().markInvalid(node, result.getErrorMessage());
            return null;
        }
        return result.get();
    }

    /**
     * Emits the arguments and calls the constructor on the object already on the stack.
     */
    static void emitConstructorCall(Emitter emitter, Location loc, TypeInfo type, MethodInfo constructor,
            List<Expression> arguments) {
        // With no bound constructor the descriptor is built from the arguments themselves. A null
        // literal is typed as OBJECT, so `new T(null, 5)` yields the types {OBJECT, type of 5}.
        if (constructor == null) {
            TypeInfo[] types = arguments.stream()
                    .map(a -> a.isNullLiteral() ? TypeInfos.OBJECT : a.getType())
                    .toArray(TypeInfo[]::new);
            // The arguments are emitted as they are, with no parameter types to emit them against.
            arguments.forEach(a -> a.emit(emitter));
            emitter.emit(loc, ObjectEmitMethods.constructor(type, types));
        } else {
            // Here the bound signature's parameter types are passed along with the arguments.
            MethodCallExpression.emitArguments(emitter, arguments, constructor.getSignature().getParameterTypes());
            // INVOKESPECIAL is the JVM call used to run a constructor on a freshly allocated
            // reference.
            MethodCallExpression.emitInvoke(emitter, loc, constructor, Opcodes.INVOKESPECIAL);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(getLoc(), Opcodes.NEW, getType());
        // The stack holds [ref] and then [ref, ref]. The constructor call consumes one reference
        // and the arguments, which leaves the initialised object as the expression's value.
        emitter.emit(getLoc(), Opcodes.DUP);
        emitConstructorCall(emitter, getLoc(), getType(), constructor, arguments);
    }
}
