/*
 * Rule checked when a modifier or annotation appears, with one overload per owner context.
 */
package apex.jorje.semantic.ast.modifier.rule;

public interface AnnotationContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
