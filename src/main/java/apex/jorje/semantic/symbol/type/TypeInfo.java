package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

/**
 * A type the compiler knows: a user type, a built-in, a host type, or an unresolved name.
 * Apex names {@code Foo}, {@code Foo.Inner}, {@code ns.Foo} have bytecode names {@code Foo},
 * {@code Foo$Inner}, {@code ns/Foo}.
 */
public interface TypeInfo extends TypeNameProvider {

    String getApexName();

    /**
     * The JVM field descriptor, e.g. {@code Ljava/lang/String;}.
     */
    String getTypeSignature();

    Namespace getNamespace();

    UnitType getUnitType();

    ModifierGroup getModifiers();

    /**
     * Null for a top-level type.
     */
    TypeInfo getEnclosingType();

    CodeUnitDetails getCodeUnitDetails();

    boolean isResolved();

    ParentTable parents();

    MethodTable methods();

    FieldTable fields();

    /**
     * Empty unless the type is generic.
     */
    List<TypeInfo> getTypeArguments();

    <T> T accept(TypeInfoVisitor<T> visitor);
}
