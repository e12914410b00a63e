package apex.jorje.semantic.ast.visitor.reference;

/**
 * Something outside its code unit that a unit refers to: a type (with the member or DML use), or
 * a metadata item such as a trigger.
 */
public interface ExternalDependency {
    <T> T accept(ExternalDependencyVisitor<T> visitor);

    interface ExternalDependencyVisitor<T> {
        T visit(TypedExternalDependency dependency);

        T visit(UntypedExternalDependency dependency);
    }
}
