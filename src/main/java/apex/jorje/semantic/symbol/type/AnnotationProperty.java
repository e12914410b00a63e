package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.services.Version;

/**
 * A named property of an annotation type, e.g. {@code SeeAllData} of {@code @IsTest}.
 */
public final class AnnotationProperty {
    private final String name;
    private final boolean required;
    private final Initializer<Object, Version> defaultValue;

    /**
     * @param defaultValue the default for a version, or null if the property has none
     */
    AnnotationProperty(String name, boolean required, Initializer<Object, Version> defaultValue) {
        this.name = name;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public Initializer<Object, Version> getDefaultValue() {
        return defaultValue;
    }

    public boolean shouldEmit() {
        return true;
    }
}
