package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Resolves types, methods and variables for the compiler, and owns the table of types compiled in
 * this unit.
 */
public interface SymbolResolver {
    /**
     * @param referencingType Type doing the lookup
     * @param type Qualified type being looked up.
     * @return Resolved type
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type);

    /**
     * @param referencingType Type doing the lookup
     * @param bytecodeName bytecode name of a qualified type. (e.g. System.List becomes System/List)
     * @return Resolved type
     */
    @SfdcCalled
    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName);

    /**
     * @param referencingType Type doing the lookup
     * @param typeRef Unresolved type to look up.
     * @return Resolved type
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    /**
     * @param referencingType Type doing the lookup
     * @param typeRef Unresolved type to look up.
     * @param reference type of reference being resolved
     * @return Resolved type
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef, ReferenceType reference);

    /**
     * @param referencingType Type doing the lookup
     * @param names Unresolved type to look up.
     * @return List of names as a type
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names);

    /**
     *
     * @param referencingType Type doing the lookup
     * @param names type and dependency name
     * @param dependencyType depenencey type
     * @return ExternalDependency object corresponding to the Apex Types
     */
    ExternalDependency lookupMetadataDependency(TypeInfo referencingType, List<String> names, UntypedExternalDependency.DependencyType dependencyType);

    /**
     * @param referencingType Type doing the lookup
     * @param names Unresolved type to look up.
     * @return List of names as a type
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, List<String> names);

    /**
     * @param referencingType Type doing the lookup
     * @param names Unresolved type to look up.
     * @param reference type of reference being resolved
     * @return List of names as a type
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType reference);

    /**
     *
     * @param referencingType Type doing the lookup
     * @param context identifier context
     * @param type the type to look up
     * @param methodName method being looked up on the type
     * @param parameterTypes the method's parameter types
     * @return the MethodInfo that resolved this call
     */
    Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType,
                                              IdentifierContext context,
                                              TypeInfo type,
                                              String methodName,
                                              List<TypeInfo> parameterTypes);

    /**
     *
     * @param referencingType Type doing the lookup
     * @param referenceType type of reference being resolved
     * @param context identifier context
     * @param type the type to look up
     * @param name variable name being looked up on this type
     * @return the Variable that resolved the call
     */
    Variable lookupVariableInfo(TypeInfo referencingType,
                                ReferenceType referenceType,
                                IdentifierContext context,
                                TypeInfo type,
                                Identifier name);

    /**
     *
     * @param referencingType     Type doing the lookup
     * @param referenceType       type of reference being resolved
     * @param context             identifier context
     * @param initialType         the type to start with
     * @param names               all parts of the variable being lookup up
     * @return the Variable that resolved the call
     */
    List<Variable> lookupVariableInfo(TypeInfo referencingType,
                                      ReferenceType referenceType,
                                      IdentifierContext context,
                                      TypeInfo initialType,
                                      List<Identifier> names);

    /**
     *
     * @param referencingType     Type doing the lookup
     * @param referenceType       type of reference being resolved
     * @param names               all parts of the static variable being looked up
     */
    VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType,
                                                           ReferenceType referenceType,
                                                           List<Identifier> names);

    /**
     * @param type Associates the type with the bytecode name in this symbol table.
     * @return import collisions -- false means successful
     */
    boolean add(TypeInfo type);

    /**
     * Finds a type by its lower-cased, bytecode name qualified name or returns null if no such type exists.
     *
     * @param fullNameLower Lower cased bytecode namd qualifier by a namespace, if any (System/Url)
     * @return TypeInfo or null
     */
    TypeInfo get(String fullNameLower);

    /**
     * The local variable table of the current compiler context.
     */
    LocalVariableTable variables();

    StaticContext staticContext();

    FieldContext fields();

    /**
     * External symbol source consulted after locally known types.
     */
    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();

    QueryValidator getQueryValidator();

    /**
     * Access to the compiler that owns this resolver.
     */
    CompilerService getCompilerService();

    /**
     * @param name Name of the field
     * @return Null if the field doesn't exist
     */
    TriggerVariable getTriggerVariable(TypeInfo referencingType, String name);

    /**
     * Label fields for different namespaces are different, so type information for Label needs
     * to be namespace-specific.
     *
     * @return Type info for Label in the given namespace.
     */
    TypeInfo getLabelTypeInfo(Namespace namespace);

    /**
     * The single Page type whose fields are page references resolved by name.
     */
    TypeInfo getPageTypeInfo();
}
