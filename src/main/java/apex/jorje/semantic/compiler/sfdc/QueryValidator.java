package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.data.soql.Query;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * The host's check of a SOQL query against its schema: that the object exists and has the fields
 * the query names.
 */
public interface QueryValidator {
    /**
     * @return the error messages, empty when the query is valid
     */
    List<String> validate(SymbolResolver symbols, TypeInfo referencingType, Query query);
}
