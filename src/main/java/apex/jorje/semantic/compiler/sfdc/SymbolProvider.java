/*
 * Lookups that semantic analysis hands to an implementation: types by name relative to a context
 * type, VfComponent, flow interview, SObject and aggregate-result types, page references, quick
 * actions, label fields and dynamic-type namespaces.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface SymbolProvider {

    /**
     * Resolves a name as seen from contextType, with symbols available for any further resolution.
     */
    TypeInfo find(SymbolResolver symbols, TypeInfo contextType, String name);

    /**
     * Finds a dependency on a source item in Metadata.
     *
     * @param dependencyType PageReference, QuickAction, etc.
     * @param lowerCaseFullName e.g. "/apex/HelloPage"
     * @return the ExternalDependency found, or null if it cannot be found
     */
    default ExternalDependency findMetadataDependency(
            SymbolResolver symbols,
            TypeInfo referencingType,
            UntypedExternalDependency.DependencyType dependencyType,
            String lowerCaseFullName
    ) {
        // By default every metadata dependency is treated as not found; implementations that can
        // see metadata override this to return a real dependency.
        return null;
    }

    TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo contextType, Namespace ns, String type);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo contextType, Namespace ns, String flowName);

    TypeInfo getSObjectType(TypeInfo contextType, String sobject);

    TypeInfo getAggregateResultType(TypeInfo contextType);

    String getPageReference(TypeInfo contextType, String name);

    boolean hasLabelField(TypeInfo contextType, Namespace namespace, String field);

    String getQuickAction(TypeInfo contextType, String objectName, String actionName);

    boolean isDynamicTypeNamespace(String namespace);

    /**
     * Overload that also takes a type name, for answers that depend on the type within the
     * namespace and not only on the namespace.
     */
    boolean isDynamicTypeNamespace(String namespace, String typename);
}
