/*
 * Validates and emits a DML statement. validate requires the expression to be valid, not the null
 * literal, and of a type assignable to SObject or a list of such a type. emit pushes the records
 * and the run-as mode, then calls the operation's method.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.Locale;

/**
 * insert|update|upsert|delete|undelete [as user|as system] records; of an SObject or a list of
 * SObjects.
 */
public class DmlStatement extends Statement {
    private final DmlOperation operation;
    private final String runAs;
    private final Expression expression;

    public DmlStatement(AstNode definingNode, Stmnt.DmlStmnt dml, Expression expression) {
        super(definingNode, dml.loc);
        // The parser's operation maps to DmlOperation by constant name, so the two enums must keep
        // matching names, or valueOf throws.
        this.operation = DmlOperation.valueOf(dml.op.name());
        // Upper-cased with Locale.ROOT so the result does not depend on the default locale; null
        // when no run-as clause was written.
        this.runAs = dml.runAs.map(mode -> mode.getValue().toUpperCase(Locale.ROOT)).orElse(null);
        this.expression = expression;
    }

    public DmlOperation getOperation() {
        return operation;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                expression.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            // Stops here so the checks below never read the type of an invalid expression.
            return;
        }
        TypeInfo type = expression.getType();
        // Example: List<String> gives record type String, which is not assignable to SObject, so
        // the error names List<String>; a non-list expression is checked as itself.
        TypeInfo recordType = CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type) : type;
        // A null literal is rejected even when its type would pass the assignability check.
        if (expression.isNullLiteral() || !Conversions.isAssignable(TypeInfos.SOBJECT, recordType)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", type));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(getLoc(), false, false);
        expression.emit(emitter);
        // runAs is pushed after the records and may be null; the operation's method receives the
        // two in this order.
        emitter.push(getLoc(), runAs);
        emitter.emit(getLoc(), operation.getMethod());
    }
}
