/*
 * Keyword modifier node whose type is fixed at construction, with no children and nothing to
 * validate. emit writes the modifier as a bytecode annotation when its type is bytecode-visible,
 * and a test method also gets three property entries set to false. Equality and hashing depend
 * only on location and modifier type, so two nodes of the same type at different locations are
 * unequal.
 */
package apex.jorje.semantic.ast.modifier;

import apex.common.base.ObjectHash;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Objects;

/**
 * AST node for an Apex modifier backed by a {@link ModifierTypeInfo}.
 *
 * @see ModifierTypeInfos
 */
public class Modifier extends ModifierOrAnnotation {
    private final Location loc;
    private final ModifierTypeInfo type;

    /**
     * The type is kept in a field and also passed to setType, so getType() and getModifierType()
     * return the same object.
     */
    Modifier(Location loc, ModifierTypeInfo type) {
        this.loc = loc;

        this.type = type;
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // No-op.
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {

    }

    @Override
    public void emit(Emitter emitter) {
        if (type.isBytecodeVisible()) {
            emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getType().getBytecodeName(), true);

            // testMethod also emits its test properties, all set to false.
            if (type == ModifierTypeInfos.TEST_METHOD) {
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit("testMethod@isParallel", false);
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit("testMethod@onInstall", false);
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit("testMethod@seeAllData", false);
            }
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        // A modifier has no defining type, so any call here throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Location getLoc()  {
        return loc;
    }

    public ModifierTypeInfo getModifierType() {
        return type;
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Modifiers carry no parameters, so every name gives null.
        return null;
    }

    @Override
    public String toString() {
        return type.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hashCode and equals
        // consistent.
        return ObjectHash.hash(type, loc);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Modifier)) {
            return false;
        }

        Modifier modifier = (Modifier) o;
        return Objects.equals(loc, modifier.loc) && Objects.equals(type, modifier.type);
    }

}
