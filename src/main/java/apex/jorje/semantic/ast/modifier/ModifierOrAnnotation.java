/*
 * Base for AST nodes that carry a modifier-or-annotation type, which subclasses set through
 * setType and which is null until set; subclasses also answer parameter lookups by name.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

public abstract class ModifierOrAnnotation implements AstNode {
    private ModifierOrAnnotationTypeInfo type;

    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    protected void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    public abstract AnnotationParameter getParameter(String name);
}
