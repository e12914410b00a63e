/*
 * Walks a unit's syntax tree and fills two collections. references holds one external dependency
 * per use, with the variable, DML operation, foreign-key flag and last-in-chain flag. types holds
 * the source-based and SObject types the unit relies on. visitNode dispatches on the node's kind.
 * Headers, triggers, variables, calls, new, SOQL and DML go through add, which fills both
 * collections. Method, field and property types go through depend, which fills only types.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.DmlStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ParentTable;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Collects the types, fields, methods and SObjects of other units and of the host that a validated
 * unit uses, and the types it depends on for error propagation.
 */
class ReferenceVisitor implements AstVisitor<NoopScope> {
    private final TypeInfo unitType;
    private final SymbolResolver symbols;
    /**
     * Kept in visiting order, with one entry per use, so the same type can appear many times.
     */
    final List<ExternalDependency> references = new ArrayList<>();
    /**
     * Keeps first-seen order and drops repeats. It is fed both by add and by depend.
     */
    final Set<TypeInfo> types = new LinkedHashSet<>();

    ReferenceVisitor(TypeInfo unitType, SymbolResolver symbols) {
        this.unitType = unitType;
        this.symbols = symbols;
    }

    private void add(TypeInfo type, Variable variable, DmlOperation dml, boolean viaForeignKey, boolean last) {
        // Drops null types and types whose top-level type is the unit itself. It also drops any
        // type that is neither an SObject nor built from Apex source.
        if (type != null && TypeInfoUtil.getTopLevel(type) != unitType
                && (type instanceof SObjectTypeInfo || type.getCodeUnitDetails().isApexSourceBased())) {
            references.add(new TypedExternalDependency(type,
                    new TypedExternalDependency.ReferenceInfo(variable, dml, viaForeignKey, last)));
            types.add(type);
        }
    }

    private void add(TypeInfo type) {
        // A generic type is first reduced to its root type. The entry carries no variable and no
        // DML operation, and counts as last in its chain.
        add(GenericTypeInfoUtil.getRootType(type), null, null, false, true);
    }

    /** Walks every node, noting the references of those that make them. */
    @Override
    public boolean visitNode(AstNode node, NoopScope scope) {
        // Class and interface headers reference their superclass and each directly implemented
        // interface.
        if (node instanceof UserClass || node instanceof UserInterface) {
            ParentTable parents = node.getDefiningType().parents();
            add(parents.superType());
            parents.immediateInterfaces().forEach(this::add);
        } else if (node instanceof UserTrigger t) {
            add(t.getTargetType());
            // Besides its target type, a trigger depends on the target's metadata. That is looked
            // up by the lower-cased parts of the target name, and Locale.ROOT keeps the
            // lower-casing independent of the default locale.
            ExternalDependency target = symbols.lookupMetadataDependency(unitType,
                    Lists.transform(t.getTargetName(), name -> name.getValue().toLowerCase(Locale.ROOT)),
                    UntypedExternalDependency.DependencyType.TRIGGER);
            // The lookup may find nothing, and then only the typed reference to the target
            // remains.
            if (target != null) {
                references.add(target);
            }
        } else if (node instanceof VariableExpression v) {
            // A dotted chain of variables yields one reference for each field in it.
            addFields(v.getVariables());
        } else if (node instanceof MethodCallExpression c && c.getMethod() != null) {
            add(c.getMethod().getDefiningType());
        } else if (node instanceof NewObjectExpression n) {
            add(n.getType());
        } else if (node instanceof SoqlExpression q) {
            // A query's type is a collection, so its element type is the object being queried.
            add(CollectionTypeInfoUtil.getElementType(q.getType()));
        } else if (node instanceof DmlStatement d) {
            TypeInfo type = d.getExpression().getType();
            // DML on a list records the list's element type, and DML on a single value records
            // that value's type. Either way the operation is attached.
            add(CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type) : type, null,
                    d.getOperation(), false, true);
        } else if (node instanceof Method m) {
            // The return type and every local's type become dependencies but not references.
            depend(m.getMethodInfo().getReturnType());
            m.getLocals().all().forEach(local -> depend(local.getType()));
        } else if (node instanceof Field f) {
            depend(f.getType());
        } else if (node instanceof Property p) {
            depend(p.getInfo().getType());
        }
        return true;
    }

    /** The type of a member, parameter or local: a dependency, though not a reference. */
    private void depend(TypeInfo type) {
        // Peels the type, takes its generic root, then its top-level type, so a use of a nested
        // class records its outermost class. Only source-based results are kept, and the unit's
        // own type is not filtered out here.
        TypeInfo top = TypeInfoUtil.getTopLevel(GenericTypeInfoUtil.getRootType(TypeInfoUtil.peelType(type)));
        if (top.getCodeUnitDetails().isApexSourceBased()) {
            types.add(top);
        }
    }

    /** A field of an SObject reached through a relationship field of another is via a foreign key. */
    private void addFields(List<Variable> variables) {
        for (int i = 0; i < variables.size(); i++) {
            if (variables.get(i) instanceof FieldInfo field) {
                TypeInfo type = field.getDefiningType();
                // Needs both this field's defining type and the previous element's defining type
                // to be SObjects. For example, the chain [local, f1, f2] with SObject fields f1
                // and f2 gives f1 false, because its previous element is not a field, and gives f2
                // true.
                boolean viaForeignKey = i > 0 && type instanceof SObjectTypeInfo
                        && variables.get(i - 1) instanceof FieldInfo previous
                        && previous.getDefiningType() instanceof SObjectTypeInfo;
                // i == size - 1 marks only the final element of the chain as last.
                add(type, field, null, viaForeignKey, i == variables.size() - 1);
            }
        }
    }
}
