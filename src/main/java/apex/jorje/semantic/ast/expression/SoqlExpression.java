/*
 * Checks and emits an inline SOQL query. validate checks the bind expressions first. It then
 * resolves the FROM name and requires a concrete SObject, runs the resolver's query validator, and
 * types the result as List of that SObject. emit pushes the query's text, cut from the defining
 * type's source by the query's offsets. It then pushes an Object array whose slot i holds the
 * value of binds[i], and calls SystemEmitMethods.QUERY. collectBinds is a static helper that walks
 * a WHERE-style condition tree to gather bind expressions.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.Condition;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * [SELECT ... FROM T ...], of type List<T>. The host checks the query; at run time the runtime
 * runs its source text with the values of its :binds, in order.
 */
public class SoqlExpression extends Expression {
    private final Query query;
    private final List<Expression> binds;

    public SoqlExpression(AstNode definingNode, Location loc, Query query, List<Expression> binds) {
        super(definingNode, loc);
        this.query = query;
        this.binds = binds;
    }

    /**
     * Walks the tree depth first, left before right, and appends the expression of each comparison
     * whose value is a bind. Other condition kinds add nothing. For `(a = :x AND b = 1) OR c = :y`
     * the list gains x and then y.
     */
    public static void collectBinds(Condition condition, List<Expr> binds) {
        if (condition instanceof Condition.Comparison c && c.value instanceof QueryValue.BindValue b) {
            binds.add(b.expr);
        } else if (condition instanceof Condition.AndCondition c) {
            collectBinds(c.left, binds);
            collectBinds(c.right, binds);
        } else if (condition instanceof Condition.OrCondition c) {
            collectBinds(c.left, binds);
            collectBinds(c.right, binds);
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                binds.forEach(b -> b.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, binds)) {
            return;
        }
        // The single FROM identifier is wrapped in a list for the identifier-based type lookup.
        TypeInfo type = symbols.lookupTypeInfoIdentifiers(getDefiningType(), ImmutableList.of(query.from));
        // An unresolved FROM name records the errors computed from that type and stops.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        if (!SObjectTypeInfoUtil.isConcreteSObject(type)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.query.object", type));
            return;
        }
        // Each validator error is recorded, but validation goes on, so the node is still typed as
        // a List even when the query has errors.
        for (String error : symbols.getQueryValidator().validate(symbols, getDefiningType(), query)) {
            scope.getErrors().markInvalid(this, error);
        }
        setType(GenericTypeInfoFactory.create(symbols, TypeInfos.LIST, ImmutableList.of(type)));
    }

    @Override
    public void emit(Emitter emitter) {
        // query.loc start and end are used as offsets into this body, so they must refer to this
        // defining type's source text.
        String source = getDefiningType().getCodeUnitDetails().getSource().getBody();
        emitter.push(getLoc(), source.substring(query.loc.getStartIndex(), query.loc.getEndIndex()));
        // The array length equals the bind count, and the new Object array sits above the query
        // text.
        emitter.push(getLoc(), binds.size());
        emitter.emitType(getLoc(), Opcodes.ANEWARRAY, TypeInfos.OBJECT);
        for (int i = 0; i < binds.size(); i++) {
            // DUP keeps the array reference. The stack goes from text, arr, arr, i, value to text,
            // arr after AASTORE.
            emitter.emit(getLoc(), Opcodes.DUP);
            emitter.push(getLoc(), i);
            binds.get(i).emit(emitter);
            emitter.emit(getLoc(), Opcodes.AASTORE);
        }
        // The call finds the query text and the filled array on the stack, in that order.
        emitter.emit(getLoc(), SystemEmitMethods.QUERY);
    }
}
