/*
 * Turns a parsed type reference into a TypeInfo, given the resolver, the referencing type and the
 * reference kind.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

@FunctionalInterface
public interface TypeRefResolver {
    TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType, TypeRef typeRef, ReferenceType reference);
}
