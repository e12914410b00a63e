package apex.jorje.semantic.ast.modifier.rule;

/**
 * A rule for where a modifier or annotation may stand, checked once per kind of member it is on.
 */
public interface AnnotationContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
