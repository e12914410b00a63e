/*
 * Dependency known only by kind and name, with no TypeInfo; TRIGGER is the only kind. Instances
 * are immutable, and accept hands them to the untyped overload of the visitor.
 */
package apex.jorje.semantic.ast.visitor.reference;

public final class UntypedExternalDependency implements ExternalDependency {
    public enum DependencyType {
        TRIGGER
    }

    private final DependencyType dependencyType;
    private final String name;

    public UntypedExternalDependency(DependencyType dependencyType, String name) {
        this.dependencyType = dependencyType;
        this.name = name;
    }

    public DependencyType getDependencyType() {
        return dependencyType;
    }

    public String getName() {
        return name;
    }

    @Override
    public <T> T accept(ExternalDependencyVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
