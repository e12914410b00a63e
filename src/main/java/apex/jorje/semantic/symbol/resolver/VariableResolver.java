/*
 * Finds the variables a name or dotted chain of names refers to, applying visibility as seen from
 * the referencing type. In an unqualified context a single name tries locals first, then fields of
 * the type and its extended types, then static fields of enclosing types. In a static or instance
 * context only fields of that kind are tried. A chain is resolved name by name, each next name as
 * an instance field of the previous variable's type. lookupStatic handles chains that begin with a
 * type name or a built-in prefix.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class VariableResolver {
    private final SymbolResolver symbols;
    private final TypeInfo referencingType;

    public VariableResolver(SymbolResolver symbols, TypeInfo referencingType) {
        this.symbols = symbols;
        this.referencingType = referencingType;
    }

    public Variable lookup(ReferenceType reference, IdentifierContext context, TypeInfo type, Identifier name) {
        String value = name.getValue();
        switch (context) {
            case STATIC:
                return findField(type, value, FieldTable.LookupMode.STATIC_VARIABLE);
            case INSTANCE:
                return findField(type, value, FieldTable.LookupMode.INSTANCE_VARIABLE);
            default:
                // A local hides any field of the same name.
                Variable local = symbols.variables().get(value);
                if (local != null) {
                    return local;
                }
                // Inside a static scope only static fields are found, so an instance field there
                // reads as missing.
                Variable field = findField(type, value, symbols.staticContext().isStatic()
                    ? FieldTable.LookupMode.STATIC_VARIABLE : FieldTable.LookupMode.ANY);
                // Enclosing types are searched from the nearest outward, and only for static
                // fields.
                for (TypeInfo outer = type.getEnclosingType(); field == null && outer != null;
                        outer = outer.getEnclosingType()) {
                    field = findField(outer, value, FieldTable.LookupMode.STATIC_VARIABLE);
                }
                return field;
        }
    }

    public List<Variable> lookup(ReferenceType reference, IdentifierContext context, TypeInfo initialType,
            List<Identifier> names) {
        List<Variable> variables = new ArrayList<>();
        Variable variable = lookup(reference, context, initialType, names.get(0));
        // Stops at the first name that resolves to nothing, so the list may be shorter than names.
        // For a.b.c with b missing, only a's variable is returned; the list is empty when the
        // first name fails.
        for (int i = 1; variable != null; i++) {
            variables.add(variable);
            variable = i < names.size()
                ? lookup(reference, IdentifierContext.INSTANCE, variable.getType(), names.get(i))
                : null;
        }
        return variables;
    }

    // Foo.x, ns.Foo.x, Label.x, Page.x, Trigger.new: the shortest prefix naming a type with a
    // static field of the next name, and the rest bound; else the first such prefix, bound in part
    public StaticResult lookupStatic(ReferenceType reference, List<Identifier> names) {
        StaticResult partial = null;
        // A type prefix takes at most four names and always leaves at least one name for the
        // field. For ns.Outer.Inner.x, the prefixes ns, ns.Outer and ns.Outer.Inner are tried.
        for (int length = 1; length < names.size() && length <= 4; length++) {
            List<Identifier> prefix = names.subList(0, length);
            Variable first;
            // Trigger and System.Trigger go to the trigger variables; Label and Page, alone or
            // after System, use built-in types; any other prefix resolves as a type name.
            if (isBuiltIn(prefix, "trigger")) {
                first = symbols.getTriggerVariable(referencingType, names.get(length).getValue());
            } else {
                TypeInfo type = isBuiltIn(prefix, "label") ? symbols.getLabelTypeInfo(Namespaces.EMPTY)
                    : isBuiltIn(prefix, "page") ? symbols.getPageTypeInfo()
                    : symbols.lookupTypeInfoIdentifiers(referencingType, prefix, reference);
                // An unresolved prefix yields no field, and the next longer prefix is tried.
                first = type.isResolved()
                    ? findField(type, names.get(length).getValue(), FieldTable.LookupMode.STATIC_VARIABLE)
                    : null;
            }
            if (first != null) {
                List<Variable> rest = length + 1 < names.size()
                    ? lookup(reference, IdentifierContext.INSTANCE, first.getType(), names.subList(length + 1, names.size()))
                    : ImmutableList.of();
                StaticResult result = new StaticResult(length, ImmutableList.<Variable>builder().add(first).addAll(rest).build());
                // A result is full when the prefix, the static field and every later field
                // together cover all names; the first full result returns at once.
                if (length + 1 + rest.size() == names.size()) {
                    return result;
                }
                // Otherwise the first partial result is kept and returned if no longer prefix
                // binds fully; the method returns null if no prefix found a field.
                partial = partial == null ? result : partial;
            }
        }
        return partial;
    }

    private static boolean isBuiltIn(List<Identifier> prefix, String name) {
        // True for the name alone or for System followed by it, in any case; System.Label matches
        // label, but Foo.Label does not.
        return prefix.get(prefix.size() - 1).getValue().equalsIgnoreCase(name)
            && (prefix.size() == 1 || prefix.size() == 2 && prefix.get(0).getValue().equalsIgnoreCase("system"));
    }

    private FieldInfo findField(TypeInfo type, String name, FieldTable.LookupMode mode) {
        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            FieldInfo field = current.fields().get(symbols, referencingType, name, mode);
            // A private field declared outside the referencing type's top-level type is skipped,
            // and the search moves on to the next extended type rather than failing.
            if (field != null && !(field.getModifiers().has(ModifierTypeInfos.PRIVATE)
                    && !TypeInfoUtil.areTopLevelTypesSame(referencingType, field.getDefiningType()))) {
                return field;
            }
        }
        return null;
    }

    public static final class StaticResult {
        private final List<Variable> variables;
        /** The names before the first variable, those of the type. */
        public final int prefix;

        StaticResult(int prefix, List<Variable> variables) {
            this.prefix = prefix;
            this.variables = variables;
        }

        public List<Variable> getVariables() {
            return variables;
        }
    }
}
