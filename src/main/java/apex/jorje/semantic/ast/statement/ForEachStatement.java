/*
 * Validates a for-each loop over a list and compiles it into an index-counting loop. validate
 * resolves the declared variable type, requires a valid list expression whose element type is
 * assignable to it, and only then creates the loop variable that emit relies on. emit stores the
 * list and a counter in hidden locals, then repeats the size check, element fetch, body and
 * increment.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.MemberValidator;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * for (T x : list) statement: runs the statement with x set to each element of the list in turn.
 * The list and the index live in locals of their own.
 */
public class ForEachStatement extends Statement {
    private static final String LIST = TypeInfos.LIST.getBytecodeName();
    /**
     * size returns a boxed Integer and get takes one, so emit unboxes and boxes around these
     * calls.
     */
    private static final AsmMethod SIZE = new AsmMethod(Opcodes.INVOKEVIRTUAL, LIST, "size", "()Ljava/lang/Integer;");
    private static final AsmMethod GET = new AsmMethod(Opcodes.INVOKEVIRTUAL, LIST, "get",
            "(Ljava/lang/Integer;)Ljava/lang/Object;");

    private final TypeRef typeRef;
    private final String name;
    private final Location nameLoc;
    private final Expression iterable;
    private final Statement body;
    /**
     * Hidden locals with empty names that hold the evaluated list and the counter; validate never
     * adds them to the variable table.
     */
    private final LocalInfo list = new LocalInfo("", TypeInfos.LIST);
    private final LocalInfo index = new LocalInfo("", TypeInfos.INTEGER);
    /**
     * Set by validate only when every check before the body passes; emit reads its type, so emit
     * needs a successful validate.
     */
    private LocalInfo variable;

    public ForEachStatement(AstNode definingNode, Stmnt.ForEachLoop loop, Expression iterable, Statement body) {
        super(definingNode, loop.loc);
        this.typeRef = loop.type;
        this.name = loop.name.getValue();
        this.nameLoc = loop.name.getLoc();
        this.iterable = iterable;
        this.body = body;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                iterable.traverse(visitor, scope);
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        MemberValidator.validateType(symbols, scope, this, typeRef.getLoc(), type);
        // validateType may have marked this node invalid; stop before the iterable is validated.
        if (errors.isInvalid(this)) {
            return;
        }
        iterable.validate(symbols, scope);
        if (errors.isInvalid(iterable)) {
            errors.markInvalid(this);
            return;
        }
        TypeInfo iterableType = iterable.getType();
        // Any non-list type fails here with the loop-type error.
        if (!CollectionTypeInfoUtil.isList(iterableType)) {
            errors.markInvalid(this, iterable.getLoc(), I18nSupport.getLabel("invalid.loop.type", iterableType));
            return;
        }
        // Example: Object over a List<String> passes, since String is assignable to Object; String
        // over a List<Object> fails with the loop-variable error.
        if (!Conversions.isAssignable(type, CollectionTypeInfoUtil.getElementType(iterableType))) {
            errors.markInvalid(this, nameLoc, I18nSupport.getLabel("invalid.loop.variable", iterableType, type));
            return;
        }
        variable = new LocalInfo(name, type);
        // The variable lives in a new block, so only the body sees it; a duplicate name is
        // reported but the body is still validated.
        symbols.variables().pushBlock();
        try {
            if (!symbols.variables().add(variable)) {
                errors.markInvalid(this, nameLoc, I18nSupport.getLabel("duplicate.variable", name));
            }
            body.validate(symbols, scope);
        } finally {
            symbols.variables().popBlock();
        }
        if (errors.isInvalid(body)) {
            errors.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Location loc = getLoc();
        Label start = new Label();
        Label end = new Label();
        // Only the index local's slot is used; the counter it holds is a primitive int, handled
        // with ILOAD and ISTORE rather than as an Integer.
        int indexSlot = index.getPosition(emitter);
        emitter.emitStatementExecuted(loc, false, false);
        iterable.emit(emitter);
        list.emitStore(emitter, loc);
        emitter.push(loc, 0);
        emitter.emitVar(loc, Opcodes.ISTORE, indexSlot);

        emitter.emit(start);
        emitter.emitVar(loc, Opcodes.ILOAD, indexSlot);
        list.emitLoad(emitter, loc);
        // size is called on every pass, so the bound follows the list if the body changes it.
        emitter.emit(loc, SIZE);
        emitter.unbox(TypeInfos.INTEGER);
        // Exits when index >= size; example: with two elements the body runs for 0 and 1 and the
        // jump is taken at 2, and an empty list exits at once.
        emitter.emitJump(loc, Opcodes.IF_ICMPGE, end);

        list.emitLoad(emitter, loc);
        emitter.emitVar(loc, Opcodes.ILOAD, indexSlot);
        // get takes a boxed Integer, so the int counter is boxed first.
        emitter.box(TypeInfos.INTEGER);
        emitter.emit(loc, GET);
        TypeInfo element = CollectionTypeInfoUtil.getElementType(iterable.getType());
        // get returns Object, so the cast to the element type comes before the conversion to the
        // variable's declared type, which may be wider.
        emitter.emitType(loc, Opcodes.CHECKCAST, element);
        Conversions.emitConversion(emitter, loc, element, variable.getType());
        variable.emitStore(emitter, loc);
        body.emit(emitter);

        // Adds 1 to the counter and jumps back to the size check.
        emitter.emitVar(loc, Opcodes.ILOAD, indexSlot);
        emitter.push(loc, 1);
        emitter.emit(loc, Opcodes.IADD);
        emitter.emitVar(loc, Opcodes.ISTORE, indexSlot);
        emitter.emitJump(loc, Opcodes.GOTO, start);
        emitter.emit(end);
    }
}
