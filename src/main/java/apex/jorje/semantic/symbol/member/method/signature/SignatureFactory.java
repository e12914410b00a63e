/*
 * Creates Signature objects for code outside this package, because the Signature constructor is
 * package-private. The varargs form wraps its array as a list, which the constructor then copies.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.List;

public final class SignatureFactory {
    private SignatureFactory() {
    }

    public static Signature create(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return create(name, returnType, Arrays.asList(parameterTypes));
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        return new Signature(name, returnType, parameterTypes);
    }
}
