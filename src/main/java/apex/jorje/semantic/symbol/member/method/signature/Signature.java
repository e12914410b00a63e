package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A method's name, return type and parameter types. Two signatures are equal when their names
 * match without regard to case and their parameter types are equivalent; the return type does not
 * count, since overloads cannot differ by it alone.
 */
public final class Signature {
    private final String name;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;

    Signature(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        this.name = name;
        this.returnType = returnType;
        this.parameterTypes = ImmutableList.copyOf(parameterTypes);
    }

    public String getName() {
        return name;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    /**
     * The JVM method descriptor, e.g. {@code (Ljava/lang/String;)V}.
     */
    public String getDescriptor() {
        return parameterTypes.stream().map(TypeInfo::getTypeSignature).collect(Collectors.joining("", "(", ")"))
            + returnType.getTypeSignature();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Signature)) {
            return false;
        }
        Signature other = (Signature) o;
        if (!name.equalsIgnoreCase(other.name) || parameterTypes.size() != other.parameterTypes.size()) {
            return false;
        }
        for (int i = 0; i < parameterTypes.size(); i++) {
            if (!TypeInfoEquivalence.isEquivalent(parameterTypes.get(i), other.parameterTypes.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name.toLowerCase(), parameterTypes.size());
    }

    @Override
    public String toString() {
        return parameterTypes.stream().map(TypeInfo::getApexName).collect(Collectors.joining(", ", name + "(", ")"));
    }
}
