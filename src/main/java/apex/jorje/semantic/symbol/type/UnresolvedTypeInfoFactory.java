/*
 * Makes placeholder type infos for names that did not resolve; they are marked unresolved yet
 * still built with buildResolved. Also keeps one shared unresolved-annotation descriptor.
 */
package apex.jorje.semantic.symbol.type;

import java.util.List;

public final class UnresolvedTypeInfoFactory {
    /**
     * Both flags are false, unlike ModifierTypeInfo, which always passes true as the second flag.
     */
    private static final ModifierOrAnnotationTypeInfo ANNOTATION =
            new ModifierOrAnnotationTypeInfo("UnresolvedAnnotation", false, false);

    private UnresolvedTypeInfoFactory() {
    }

    /**
     * Example: [a, b] gives the Apex name a.b and the bytecode name a/b.
     */
    public static TypeInfo create(List<String> names) {
        return create(String.join(".", names), String.join("/", names));
    }

    /**
     * Takes a slash-separated name and derives the Apex name by turning slashes into dots; case is
     * kept as given.
     */
    public static TypeInfo create(String lowerCaseFullName) {
        return create(lowerCaseFullName.replace('/', '.'), lowerCaseFullName);
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION;
    }

    private static TypeInfo create(String apexName, String bytecodeName) {
        return StandardTypeInfoImpl.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setUnresolved()
                .buildResolved();
    }
}
