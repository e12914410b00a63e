/*
 * Names a method by its name, return type and parameter types, and gives it a JVM-style descriptor
 * and an Apex-style display form. Equality ignores the return type and the case of the name, and
 * compares parameter types with TypeInfoEquivalence. So two overloads that differ only in return
 * type count as the same signature.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class Signature {
    private final String name;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;

    Signature(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        this.name = name;
        this.returnType = returnType;
        // The list is copied into an immutable one, so later changes to the caller's list never
        // reach the signature.
        this.parameterTypes = ImmutableList.copyOf(parameterTypes);
    }

    public String getName() {
        return name;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public String getDescriptor() {
        // The parameter signatures are concatenated with no separator inside parentheses, and the
        // return type's signature is appended after them, in the JVM method descriptor layout.
        return parameterTypes.stream().map(TypeInfo::getTypeSignature).collect(Collectors.joining("", "(", ")"))
            + returnType.getTypeSignature();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Signature other && name.equalsIgnoreCase(other.name)
            && TypeInfoEquivalence.isEquivalent(parameterTypes, other.parameterTypes);
    }

    @Override
    public int hashCode() {
        // Only the lower-cased name and the parameter count are hashed. Equivalent parameter types
        // need not hash alike, so this keeps signatures that are equal under equals in one bucket.
        return Objects.hash(name.toLowerCase(), parameterTypes.size());
    }

    @Override
    public String toString() {
        return parameterTypes.stream().map(TypeInfo::getApexName).collect(Collectors.joining(", ", name + "(", ")"));
    }
}
