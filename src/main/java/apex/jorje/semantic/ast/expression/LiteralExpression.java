/*
 * Types a source literal and emits code that rebuilds its value. validate maps the literal kind to
 * a type, and emit switches on the same kind. Numbers and booleans break out of the switch to be
 * boxed at the end. Null, strings, decimals and date-like values return early because they already
 * leave an object.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * A literal. Numbers and booleans are pushed and boxed; decimals, dates and times are built from
 * their text at run time.
 */
public class LiteralExpression extends Expression {
    private final LiteralType literalType;
    /**
     * The parsed value; emit casts it to Integer, Long, Double or String according to the kind, or
     * uses its text.
     */
    private final Object value;

    public LiteralExpression(AstNode definingNode, Expr.LiteralExpr literal) {
        super(definingNode, literal.loc);
        this.literalType = literal.type;
        this.value = literal.value;
    }

    @Override
    public boolean isNullLiteral() {
        // Only the null literal answers true, which lets it convert to any type and skip the
        // conversion in emitAs.
        return literalType == LiteralType.NULL;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // A literal has no children, so the result of visit is not needed.
            visitor.visit(this, scope);
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(typeOf(literalType));
    }

    private static TypeInfo typeOf(LiteralType literalType) {
        switch (literalType) {
            case TRUE:
            case FALSE:
                return TypeInfos.BOOLEAN;
            case INTEGER:
                return TypeInfos.INTEGER;
            case LONG:
                return TypeInfos.LONG;
            case DOUBLE:
                return TypeInfos.DOUBLE;
            case DECIMAL:
                return TypeInfos.DECIMAL;
            case STRING:
                return TypeInfos.STRING;
            case DATE:
                return TypeInfos.DATE;
            case DATETIME:
                return TypeInfos.DATETIME;
            case TIME:
                return TypeInfos.TIME;
            default:
                // Null, and any other kind, is typed Object.
                return TypeInfos.OBJECT;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        switch (literalType) {
            case NULL:
                // Null pushes a bare null reference, with nothing to box.
                emitter.emit(getLoc(), Opcodes.ACONST_NULL);
                return;
            case TRUE:
            case FALSE:
                emitter.push(getLoc(), literalType == LiteralType.TRUE);
                break;
            case INTEGER:
                emitter.push(getLoc(), (Integer) value);
                break;
            case LONG:
                emitter.push(getLoc(), (Long) value);
                break;
            case DOUBLE:
                emitter.push(getLoc(), (Double) value);
                break;
            case STRING:
                emitter.push(getLoc(), (String) value);
                return;
            case DECIMAL:
                // NEW then DUP leaves two references: the constructor consumes one and the other
                // is left as the value. Building from the text keeps every digit of the literal.
                emitter.emitType(getLoc(), Opcodes.NEW, getType());
                emitter.emit(getLoc(), Opcodes.DUP);
                emitter.push(getLoc(), value.toString());
                emitter.emit(getLoc(), new AsmMethod(Opcodes.INVOKESPECIAL, getType().getBytecodeName(), "<init>",
                        "(Ljava/lang/String;)V"));
                return;
            default:
                // a date, datetime or time, parsed from its ISO text
                String owner = getType().getBytecodeName();
                // Calls a static parse(CharSequence) on the literal's own runtime class, passing
                // the literal's text.
                emitter.push(getLoc(), value.toString());
                emitter.emit(getLoc(), new AsmMethod(Opcodes.INVOKESTATIC, owner, "parse",
                        "(Ljava/lang/CharSequence;)L" + owner + ";"));
                return;
        }
        // Reached only by the boolean and number kinds.
        emitter.box(getType());
    }
}
