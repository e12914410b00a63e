/*
 * AST node for one method parameter, holding its name, location and a type reference that resolve
 * fills in against the defining type. Parsed parameters come from create, and synthetic ones come
 * from the builder with no source location. It has no children and emits nothing itself; the
 * enclosing method's emission uses its LocalInfo. Type-reading calls such as getType, getLocalInfo
 * and validate expect resolve to have run.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.ParameterDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;

public class Parameter implements AstNode {
    private final TypeInfo definingType;
    private final Location loc;
    private final String name;
    private final TypeReference type;
    /**
     * Created on the first getLocalInfo call and then reused, so every caller shares one
     * LocalInfo.
     */
    private LocalInfo local;

    private Parameter(TypeInfo definingType, Location loc, String name, TypeReference type) {
        this.definingType = definingType;
        this.loc = loc;
        this.name = name;
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    static Parameter create(AstNode definingNode, ParameterDecl decl) {
        // The type starts as an unresolved reference to the parsed type; resolve completes it.
        return new Parameter(definingNode.getDefiningType(), decl.loc, decl.name.getValue(), new TypeReference(decl.type));
    }

    public TypeInfo getType() {
        return type.get();
    }

    public LocalInfo getLocalInfo() {
        // Built once, from the type current at that moment; later calls return the same instance.
        if (local == null) {
            local = new LocalInfo(name, getType());
        }
        return local;
    }

    public void resolve(SymbolResolver symbols) {
        type.resolve(symbols, definingType);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The name is checked as a variable identifier, then the type, and both errors point at
        // the parameter's location.
        scope.getErrors().addIfError(this, loc,
            IdentifierValidator.get().validate(definingType, name, IdentifierValidator.Type.VARIABLE, false, false));
        MemberValidator.validateType(symbols, scope, this, loc, getType());
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static final class Builder {
        private String name;
        private TypeInfo type;
        private TypeInfo definingType;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        /**
         * Builder-made parameters have no source location (Locations.NONE); any field left unset
         * stays null.
         */
        public Parameter build() {
            return new Parameter(definingType, Locations.NONE, name, new TypeReference(type));
        }
    }
}
