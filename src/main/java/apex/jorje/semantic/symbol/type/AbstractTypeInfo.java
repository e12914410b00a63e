/*
 * Implements the state that type descriptors share: names, signature, namespace, kind, modifiers,
 * enclosing type, code unit details, resolution flags, parents and member tables. Subclasses
 * supply a self-typed Builder whose create() calls this constructor, and the constructor fills in
 * defaults for anything the builder left unset. A builder is filled either from a parsed
 * compilation unit through setViaSource, which derives names, kind and modifiers, or field by
 * field through the setters. build() leaves the parents unresolved unless they were set, while
 * buildResolved() defaults them to none.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.details.NameMatcher;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Member tables are made on first use, so built-in types can name each other in them.
 */
public abstract class AbstractTypeInfo implements TypeInfo {
    /**
     * Put in front of both trigger names by the trigger overload of setViaSource.
     */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger";

    private final String apexName;
    private final String bytecodeName;
    private final String typeSignature;
    private final Namespace namespace;
    private final UnitType unitType;
    private final ModifierGroup modifiers;
    private final TypeInfo enclosingType;
    private final CodeUnitDetails codeUnitDetails;
    private final boolean resolved;
    private final boolean placeholder;
    private final ParentTable parents;
    private final Supplier<MethodTable> methods;
    private final Supplier<FieldTable> fields;

    protected AbstractTypeInfo(Builder<?, ?> builder) {
        this.apexName = builder.apexName;
        this.bytecodeName = builder.bytecodeName;
        // Without an explicit signature, one is derived from the bytecode name as a JVM object
        // descriptor, so "a/B" becomes "La/B;".
        this.typeSignature = builder.typeSignature != null ? builder.typeSignature : "L" + bytecodeName + ";";
        this.namespace = builder.namespace;
        this.unitType = builder.unitType;
        this.modifiers = builder.modifiers;
        this.enclosingType = builder.enclosingType;
        // Types not built from source get non-source details tied to this instance.
        this.codeUnitDetails = builder.codeUnitDetails != null
                ? builder.codeUnitDetails
                : CodeUnitDetailsProvider.NonSourceCodeUnitDetails.builder(this).build();
        this.resolved = builder.resolved;
        this.placeholder = builder.placeholder;
        // Only build() reaches this default, because buildResolved() has already replaced a null
        // parent table with ParentTable.NONE.
        this.parents = builder.parents != null ? builder.parents : ParentTable.unresolved(this);
        // The initializers are read into locals so that the memoized lambdas hold them but not the
        // builder; each table is built once, with this type passed in, on the first call of
        // methods() or fields().
        Initializer<MethodTable, TypeInfo> methodsInit = builder.methods;
        Initializer<FieldTable, TypeInfo> fieldsInit = builder.fields;
        this.methods = Suppliers.memoize(() -> methodsInit.get(this));
        this.fields = Suppliers.memoize(() -> fieldsInit.get(this));
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnitDetails;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    @Override
    public ParentTable parents() {
        return parents;
    }

    @Override
    public MethodTable methods() {
        return methods.get();
    }

    @Override
    public FieldTable fields() {
        return fields.get();
    }

    /**
     * Only GenericTypeInfo overrides this; other types report no type arguments.
     */
    @Override
    public List<TypeInfo> getTypeArguments() {
        return ImmutableList.of();
    }

    @Override
    public String toString() {
        return apexName;
    }

    /**
     * B is the concrete builder type, so each setter can return (B) this and chained calls keep
     * the subclass's own methods; the unchecked cast holds only when a subclass declares itself as
     * B.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends TypeInfo, B extends Builder<T, B>> {
        private String apexName;
        private String bytecodeName;
        private String typeSignature;
        /**
         * Defaults are an empty namespace, a class, no modifiers, resolved, not a placeholder, and
         * initializers that make a fresh empty table for each type.
         */
        private Namespace namespace = Namespaces.EMPTY;
        private UnitType unitType = UnitType.CLASS;
        private ModifierGroup modifiers = ModifierGroups.NONE;
        private TypeInfo enclosingType;
        private CodeUnitDetails codeUnitDetails;
        private boolean resolved = true;
        private boolean placeholder;
        private ParentTable parents;
        private Initializer<MethodTable, TypeInfo> methods = type -> new MethodTable();
        private Initializer<FieldTable, TypeInfo> fields = type -> new FieldTable();

        protected Builder() {
        }

        protected abstract T create();

        /**
         * Fills everything except the parents and member tables from a parsed unit; the simple
         * name comes from the unit through NameMatcher.
         */
        public B setViaSource(SourceFile source, TypeInfo enclosingType, CompilationUnit unit) {
            String name = unit.match(NameMatcher.get());
            this.enclosingType = enclosingType;
            this.namespace = source.getNamespace();
            // Any unit that is not one of the four named declaration kinds is treated as
            // anonymous.
            this.unitType = unit instanceof CompilationUnit.ClassDeclUnit ? UnitType.CLASS
                    : unit instanceof CompilationUnit.InterfaceDeclUnit ? UnitType.INTERFACE
                    : unit instanceof CompilationUnit.EnumDeclUnit ? UnitType.ENUM
                    : unit instanceof CompilationUnit.TriggerDeclUnit ? UnitType.TRIGGER : UnitType.ANONYMOUS;
            this.codeUnitDetails = new CodeUnitDetailsProvider.SourceCodeUnitDetails(source, unit);
            // Only class, interface and enum bodies carry declared modifiers; triggers and other
            // units get an empty list.
            List<Modifier> declared = unit instanceof CompilationUnit.ClassDeclUnit c ? c.body.modifiers
                    : unit instanceof CompilationUnit.InterfaceDeclUnit i ? i.body.modifiers
                    : unit instanceof CompilationUnit.EnumDeclUnit e ? e.body.modifiers : ImmutableList.of();
            this.modifiers = ModifierGroup.builder()
                    .addModifiers(declared)
                    .setLoc(declared.isEmpty() ? unit.getLoc() : Locations.from(declared))
                    .setVersion(source.getVersion())
                    .build()
                    .resolve();
            // An enclosing type takes precedence over the namespace, because its names already
            // carry any namespace: Inner inside Outer becomes "Outer.Inner" and "Outer$Inner".
            if (enclosingType != null) {
                return setNames(enclosingType.getApexName() + "." + name, enclosingType.getBytecodeName() + "$" + name);
            }
            // A top-level unit with no namespace uses its bare name for both names, so Foo stays
            // "Foo" and "Foo".
            return Namespace.isEmptyOrNull(namespace)
                    ? setNames(name, name)
                    : setNames(namespace + "." + name, namespace + "/" + name);
        }

        // named __sfdc_trigger/[ns/]Name so that no source name binds to it
        public B setViaSource(SourceFile source, CompilationUnit.TriggerDeclUnit unit) {
            // Runs the general overload with no enclosing type first, then prefixes the names it
            // set; Foo with no namespace ends with the Apex name "__sfdc_trigger.Foo".
            setViaSource(source, null, unit);
            return setNames(TRIGGER_PREFIX + "." + apexName, TRIGGER_PREFIX + "/" + bytecodeName);
        }

        private B setNames(String apexName, String bytecodeName) {
            this.apexName = apexName;
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

        B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        public B setParents(ParentTable parents) {
            this.parents = parents;
            return (B) this;
        }

        /**
         * Package-private, like setUnresolved and setTypeSignature, so only code in this package
         * can mark a type as a placeholder or unresolved.
         */
        B setPlaceholder() {
            this.placeholder = true;
            return (B) this;
        }

        B setUnresolved() {
            this.resolved = false;
            return (B) this;
        }

        /**
         * Every type built from this builder shares this one table instance, unlike the default
         * initializer, which makes a new table for each type.
         */
        public B setMethods(MethodTable methods) {
            this.methods = type -> methods;
            return (B) this;
        }

        public B setMethods(Initializer<MethodTable, TypeInfo> methods) {
            this.methods = methods;
            return (B) this;
        }

        public B setFields(FieldTable fields) {
            this.fields = type -> fields;
            return (B) this;
        }

        public B setFields(Initializer<FieldTable, TypeInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        /**
         * Leaves a null parent table, which the constructor replaces with an unresolved table for
         * the new type.
         */
        public T build() {
            return create();
        }

        public T buildResolved() {
            // Writes NONE into the builder itself, so a later build() from the same builder also
            // gets no parents.
            if (parents == null) {
                parents = ParentTable.NONE;
            }
            return create();
        }
    }
}
