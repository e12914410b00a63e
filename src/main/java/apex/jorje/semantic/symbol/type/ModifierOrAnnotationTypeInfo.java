/*
 * Describes a modifier or annotation by its Apex name, whether it is resolved and visible in
 * bytecode, and the properties it accepts, indexed by exact name.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public class ModifierOrAnnotationTypeInfo {
    private final String apexName;
    private final boolean resolved;
    private final boolean bytecodeVisible;
    private final Map<String, AnnotationProperty> properties;

    ModifierOrAnnotationTypeInfo(String apexName, boolean resolved, boolean bytecodeVisible,
                                 AnnotationProperty... properties) {
        this.apexName = apexName;
        this.resolved = resolved;
        this.bytecodeVisible = bytecodeVisible;
        // Maps.uniqueIndex builds an immutable map and throws IllegalArgumentException if two
        // properties share a name; lookups by name are case-sensitive.
        this.properties = Maps.uniqueIndex(Arrays.asList(properties), AnnotationProperty::getName);
    }

    public String getApexName() {
        return apexName;
    }

    /**
     * The bytecode name is the Apex name itself, with no path form.
     */
    public String getBytecodeName() {
        return apexName;
    }

    public boolean isResolved() {
        return resolved;
    }

    public boolean isBytecodeVisible() {
        return bytecodeVisible;
    }

    public boolean shouldForceEmitAnnotationString() {
        return false;
    }

    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return apexName;
    }
}
