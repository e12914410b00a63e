/*
 * AST node for one name=value parameter of an annotation. It matches the name, ignoring case,
 * against the properties of the owning annotation's type, and validation reports an error when
 * nothing matches. Emission writes the value as a constant to the emitter's current annotation
 * visitor. The key is the annotation type's bytecode name, then "@", then the property's declared
 * name. Emission reads getProperty().getName(), so it relies on a match existing.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

public class AnnotationParameter implements AstNode {
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR =
        Comparator.comparing(parameter -> parameter.name.toLowerCase());

    private final Annotation owner;
    private final Location loc;
    private final String name;
    private final AnnotationValue value;

    private AnnotationParameter(Annotation owner, Location loc, String name, AnnotationValue value) {
        this.owner = owner;
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    public static AnnotationParameter create(Annotation owner, Location loc, String name, AnnotationValue value) {
        return new AnnotationParameter(owner, loc, name, value);
    }

    public static AnnotationParameter createDefault(Annotation owner, Location loc, String name, AnnotationValue value) {
        // Default parameters are built exactly like written ones.
        return create(owner, loc, name, value);
    }

    public AnnotationProperty getProperty() {
        // Linear scan in which the first case-insensitive match wins; returns null when none
        // matches.
        for (AnnotationProperty property : owner.getType().getProperties().values()) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (getProperty() == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.annotation.property", name, owner));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The key uses the property's declared spelling, not the written one; for example, writing
        // Value for a property declared value gives a key ending in "@value".
        emitter.getAnnotationVisitor().get().getAnnotationVisitor()
            .visit(owner.getType().getBytecodeName() + "@" + getProperty().getName(), toConstant());
    }

    private Object toConstant() {
        return value.match(new AnnotationValue.MatchBlock<Object>() {
            @Override
            public Object _case(AnnotationValue.StringAnnotationValue x) {
                return x.value;
            }

            @Override
            public Object _case(AnnotationValue.BooleanAnnotationValue x) {
                return x.value;
            }

            @Override
            public Object _case(AnnotationValue.NumberAnnotationValue x) {
                // Integer, Long and Double values are passed through boxed; any other Number is
                // passed as its string form.
                return x.value instanceof Integer || x.value instanceof Long || x.value instanceof Double
                    ? x.value : x.value.toString();
            }

            @Override
            public Object _case(AnnotationValue.IdentifierAnnotationValue x) {
                // Identifier values are passed as their text.
                return x.value.getValue();
            }
        });
    }

    @Override
    public TypeInfo getDefiningType() {
        return owner.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
