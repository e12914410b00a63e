/*
 * Holds a trigger's members, which are a single execute method built from the trigger's
 * statements; the accessors for inner types, properties and fields always return empty immutable
 * lists.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The members of a trigger: only the method that runs its statements.
 */
public class UserTriggerMembers {
    private final List<Method> methods;

    private UserTriggerMembers(List<Method> methods) {
        this.methods = methods;
    }

    public static UserTriggerMembers create(UserTrigger node, Errors errors, SourceFile source, TypeInfo triggerType,
                                            CompilationUnit.TriggerDeclUnit unit) {
        // The trigger type, the unit's location and its statements go to `ExecuteMethod.create`,
        // and the one resulting method is wrapped in an immutable one-element list.
        return new UserTriggerMembers(ImmutableList.of(ExecuteMethod.create(node, triggerType, unit.loc, unit.stmnts)));
    }

    public List<Compilation> getInnerTypes() {
        return ImmutableList.of();
    }

    public List<Property> getProperties() {
        return ImmutableList.of();
    }

    public Iterable<Field> getFields() {
        return ImmutableList.of();
    }

    public Iterable<Method> getMethods() {
        // Returns that one-element list, so callers iterating methods see exactly the execute
        // method.
        return methods;
    }
}
