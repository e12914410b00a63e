package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * A type's super type and directly implemented (or, for an interface, extended) interfaces. Types
 * from source start unresolved; {@link #resolve(SymbolResolver)} binds their declared parents.
 */
public final class ParentTable {
    /**
     * No super type and no interfaces, as for Object.
     */
    public static final ParentTable NONE = of(null);

    private final TypeInfo owner;
    private TypeInfo superType;
    private List<TypeInfo> interfaces;
    private boolean resolved;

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

    /**
     * Binds the declared super type and interfaces of a type from source; a class, enum, trigger or
     * anonymous block without {@code extends} gets {@link InternalTypeInfos#APEX_OBJECT}, an
     * interface none. Names that do not resolve stay as unresolved types for validation to report.
     * Does nothing the second time.
     */
    public void resolve(SymbolResolver symbols) {
        if (resolved) {
            return;
        }
        CodeUnitDetails details = owner.getCodeUnitDetails();
        Optional<TypeRef> superRef = details.getSuperTypeRef();
        if (superRef.isPresent()) {
            superType = symbols.lookupTypeInfo(owner, superRef.get());
        } else if (owner.getUnitType() != UnitType.INTERFACE) {
            superType = InternalTypeInfos.APEX_OBJECT;
        }
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (TypeRef ref : details.getInterfaceTypeRefs()) {
            builder.add(symbols.lookupTypeInfo(owner, ref));
        }
        interfaces = builder.build();
        resolved = true;
    }

    /**
     * Null for Object, interfaces and unresolved types.
     */
    public TypeInfo superType() {
        return superType;
    }

    public List<TypeInfo> immediateInterfaces() {
        return interfaces;
    }

    public boolean isResolved() {
        return resolved;
    }
}
