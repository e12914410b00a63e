/*
 * Common view of a type, used by resolution and visibility checks, that joins its names with its
 * declaration details and member tables. accept lets callers branch on the concrete kind through
 * TypeInfoVisitor. The bytecode name comes from TypeNameProvider.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

public interface TypeInfo extends TypeNameProvider {

    String getApexName();

    String getTypeSignature();

    Namespace getNamespace();

    UnitType getUnitType();

    ModifierGroup getModifiers();

    TypeInfo getEnclosingType();

    CodeUnitDetails getCodeUnitDetails();

    boolean isResolved();

    ParentTable parents();

    MethodTable methods();

    FieldTable fields();

    /**
     * Empty for non-generic types; GenericTypeInfoUtil.isGenericType tests exactly that.
     */
    List<TypeInfo> getTypeArguments();

    <T> T accept(TypeInfoVisitor<T> visitor);
}
