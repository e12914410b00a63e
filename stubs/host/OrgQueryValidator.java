package host;

import apex.jorje.data.soql.Condition;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.OrderBy;
import apex.jorje.data.soql.Query;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's query check: the queried object must be an SObject of the org
 * description, and each field the query names (through foreign keys too) one of its fields.
 */
public class OrgQueryValidator implements QueryValidator {
    @Override
    public List<String> validate(SymbolResolver symbols, TypeInfo referencingType, Query query) {
        List<String> errors = new ArrayList<>();
        TypeInfo sobject = symbols.getSymbolProvider().getSObjectType(referencingType, query.from.getValue());
        if (sobject == null) {
            errors.add("sObject type '" + query.from.getValue() + "' is not supported.");
            return errors;
        }
        List<FieldIdentifier> fields = new ArrayList<>(query.select);
        query.where.ifPresent(condition -> collect(condition, fields));
        for (OrderBy orderBy : query.orderBy) {
            fields.add(orderBy.field);
        }
        for (FieldIdentifier field : fields) {
            if (resolve(symbols, referencingType, sobject, field) == null) {
                errors.add("No such column '" + field.field.getValue() + "' on entity '" + sobject.getApexName() + "'.");
            }
        }
        return errors;
    }

    private static void collect(Condition condition, List<FieldIdentifier> fields) {
        condition.match(new Condition.MatchBlock<Void>() {
            @Override
            public Void _case(Condition.Comparison x) {
                fields.add(x.field);
                return null;
            }

            @Override
            public Void _case(Condition.AndCondition x) {
                collect(x.left, fields);
                collect(x.right, fields);
                return null;
            }

            @Override
            public Void _case(Condition.OrCondition x) {
                collect(x.left, fields);
                collect(x.right, fields);
                return null;
            }
        });
    }

    /** The field's type, following each prefix as a foreign key; null when a name is unknown. */
    private static TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType, TypeInfo sobject,
            FieldIdentifier field) {
        TypeInfo owner = field.prefix.isPresent()
            ? resolve(symbols, referencingType, sobject, field.prefix.get())
            : sobject;
        if (owner == null) {
            return null;
        }
        FieldInfo info = owner.fields().get(symbols, referencingType, field.field.getValue(),
            FieldTable.LookupMode.INSTANCE_VARIABLE);
        return info == null ? null : info.getType();
    }
}
