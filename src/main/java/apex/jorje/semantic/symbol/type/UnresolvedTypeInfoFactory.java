package apex.jorje.semantic.symbol.type;

import java.util.List;

/**
 * Stand-ins for names that bind to nothing. They answer {@code isResolved() == false}, so
 * validation reports them (see UnresolvedErrorCalculator).
 */
public final class UnresolvedTypeInfoFactory {
    private static final ModifierOrAnnotationTypeInfo ANNOTATION =
            new ModifierOrAnnotationTypeInfo("UnresolvedAnnotation", false, false);

    private UnresolvedTypeInfoFactory() {
    }

    /**
     * For a name as written, e.g. {@code [Foo, Bar]} for {@code Foo.Bar}.
     */
    public static TypeInfo create(List<String> names) {
        return create(String.join(".", names), String.join("/", names));
    }

    /**
     * For a bytecode name such as {@code ns/foo}.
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
