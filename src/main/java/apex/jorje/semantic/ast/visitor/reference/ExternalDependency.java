/*
 * Double dispatch: accept calls the visitor overload that matches the concrete class, typed or
 * untyped.
 */
package apex.jorje.semantic.ast.visitor.reference;

public interface ExternalDependency {
    <T> T accept(ExternalDependencyVisitor<T> visitor);

    interface ExternalDependencyVisitor<T> {
        T visit(TypedExternalDependency dependency);

        T visit(UntypedExternalDependency dependency);
    }
}
