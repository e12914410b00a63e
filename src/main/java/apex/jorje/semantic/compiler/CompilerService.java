package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Map;

/**
 * What the compiler offers the symbol resolver and the host while it runs: units attached on
 * demand, the canonical generic types and the shared type visitors.
 */
public interface CompilerService {
    TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit);

    /** Compiles a source the host found for a type name up to the stage the others have reached. */
    TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower);

    /**
     * Keyed by equivalence wrappers, so equal but distinct TypeInfo objects map to one canonical
     * generic.
     */
    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenerics();

    /**
     * A map kept apart from getCanonicalGenerics, used for query result lists.
     */
    Map<Equivalence.Wrapper<TypeInfo>, GenericTypeInfo> getCanonicalGenericsForQueryResultList();

    TypeInfoVisitor<Boolean> getWebServiceVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor();

    TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor();

    /**
     * Built for one given type, unlike the shared visitors above.
     */
    TypeInfoVisitor<Boolean> getIsDeprecatedVisitor(TypeInfo type);

    CodeUnit getCodeUnit(TypeInfo typeInfo);
}
