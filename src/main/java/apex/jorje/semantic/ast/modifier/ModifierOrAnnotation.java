package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

/**
 * A modifier keyword or an annotation on a type or member. The type is null until resolved.
 */
public abstract class ModifierOrAnnotation implements AstNode {
    private ModifierOrAnnotationTypeInfo type;

    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    protected void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    /**
     * The parameter of that name, or null.
     */
    public abstract AnnotationParameter getParameter(String name);
}
