/*
 * Records a type's super type and its directly implemented interfaces, in one of three forms. of()
 * fixes them at construction; unresolved() followed by resolve() reads them from the owner's
 * source declaration; substituted() copies them lazily from a root table through a substitution.
 * superType, immediateInterfaces and isResolved each first attempt that lazy copy, so a
 * substituted table fills itself as soon as its root resolves. Until then it answers null, an
 * empty list and false.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public final class ParentTable {
    /**
     * Shared table with no super type and no interfaces, already resolved.
     */
    public static final ParentTable NONE = of(null);

    /**
     * Non-null only for tables made by unresolved(), which are the only tables whose declarations
     * resolve() reads.
     */
    private final TypeInfo owner;
    private TypeInfo superType;
    private List<TypeInfo> interfaces;
    private boolean resolved;
    // a parameterized type's: its root type's parents and the type arguments' substitution
    private ParentTable root;
    private UnaryOperator<TypeInfo> substitution;

    private ParentTable(TypeInfo owner, TypeInfo superType, List<TypeInfo> interfaces, boolean resolved) {
        this.owner = owner;
        this.superType = superType;
        this.interfaces = interfaces;
        this.resolved = resolved;
    }

    public static ParentTable of(TypeInfo superType, TypeInfo... interfaces) {
        return new ParentTable(null, superType, ImmutableList.copyOf(interfaces), true);
    }

    static ParentTable unresolved(TypeInfo owner) {
        return new ParentTable(owner, null, ImmutableList.of(), false);
    }

    /** A parameterized type's parents: its root type's, with the type arguments put in once those resolve. */
    static ParentTable substituted(ParentTable root, UnaryOperator<TypeInfo> substitution) {
        ParentTable table = new ParentTable(null, null, ImmutableList.of(), false);
        table.root = root;
        table.substitution = substitution;
        return table;
    }

    // a missing or unresolved super type (the stage processor reports it) gives APEX_OBJECT
    public void resolve(SymbolResolver symbols) {
        if (resolved) {
            return;
        }
        CodeUnitDetails details = owner.getCodeUnitDetails();
        Optional<TypeRef> superRef = details.getSuperTypeRef();
        if (superRef.isPresent()) {
            superType = symbols.lookupTypeInfo(owner, superRef.get());
        }
        // Interfaces have no implicit parent, so they keep a null or unresolved super type; every
        // other unit type falls back to the default. Example: an interface with no super reference
        // stays null, while an enum with none gets APEX_OBJECT.
        if ((superType == null || !superType.isResolved()) && owner.getUnitType() != UnitType.INTERFACE) {
            superType = InternalTypeInfos.APEX_OBJECT;
        }
        // Each interface reference is looked up against the owner and kept as returned, whether
        // resolved or not; unlike the super type, nothing is replaced.
        interfaces = details.getInterfaceTypeRefs().stream().map(ref -> symbols.lookupTypeInfo(owner, ref))
            .collect(ImmutableList.toImmutableList());
        // Set last, so the early return at the top skips every later call.
        resolved = true;
    }

    public TypeInfo superType() {
        substitute();
        return superType;
    }

    public List<TypeInfo> immediateInterfaces() {
        substitute();
        return interfaces;
    }

    public boolean isResolved() {
        substitute();
        return resolved;
    }

    private void substitute() {
        // Runs at most once, because setting resolved makes this test fail afterwards. Calling
        // root.isResolved() may first trigger the root's own substitution, so chains of
        // substituted tables fill in order.
        if (!resolved && root != null && root.isResolved()) {
            // A null root super type, as in NONE, stays null instead of passing through the
            // substitution.
            superType = root.superType() != null ? substitution.apply(root.superType()) : null;
            interfaces = root.immediateInterfaces().stream().map(substitution).collect(ImmutableList.toImmutableList());
            resolved = true;
        }
    }
}
