/*
 * Describes one named property an annotation accepts and whether it must be given; every property
 * here has no default value and is always emitted.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.services.Version;

public final class AnnotationProperty {
    private final String name;
    private final boolean required;

    AnnotationProperty(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Always false, matching getDefaultValue, which returns null.
     */
    public boolean hasDefaultValue() {
        return false;
    }

    public Initializer<Object, Version> getDefaultValue() {
        return null;
    }

    public boolean shouldEmit() {
        return true;
    }
}
