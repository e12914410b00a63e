/*
 * A mutable builder for StandardMethodInfo. Each setter fills a package-visible field that the
 * StandardMethodInfo constructor reads directly, and returns the builder for chaining. The
 * defaults give a user-defined method with no location, a void return and no parameters. Each call
 * to build makes a new method from the current settings.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public final class StandardMethodInfoBuilder {
    TypeInfo definingType;
    Location loc = Locations.NONE;
    String name;
    ModifierGroup modifiers;
    Generated generated = Generated.USER_DEFINED;
    boolean constructor;
    /**
     * Wrapped in a TypeReference so the return type can come from a syntax TypeRef.
     * StandardMethodInfo requires it to resolve when built.
     */
    TypeReference returnType = new TypeReference(TypeInfos.VOID);
    /**
     * Leading parameter types that enter the signature but have no Parameter of their own.
     */
    List<TypeInfo> hiddenParameterTypes = ImmutableList.of();
    List<Parameter> parameters = ImmutableList.of();
    /**
     * There are two ways to set the emit signature: a name plus a return type, or a whole
     * Signature. If both are set, the whole Signature wins.
     */
    String emitName;
    TypeInfo emitReturnType;
    Signature emitSignature;
    boolean duckTyped;

    StandardMethodInfoBuilder() {
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public StandardMethodInfoBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        this.modifiers = modifiers;
        return this;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        this.generated = generated;
        return this;
    }

    /**
     * One-way, because no setter clears it.
     */
    public StandardMethodInfoBuilder setConstructor() {
        this.constructor = true;
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        this.returnType = new TypeReference(returnType);
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeRef returnType) {
        this.returnType = new TypeReference(returnType);
        return this;
    }

    public StandardMethodInfoBuilder setHiddenParameterTypes(TypeInfo... types) {
        // ImmutableList.copyOf takes a snapshot and throws on null elements.
        this.hiddenParameterTypes = ImmutableList.copyOf(types);
        return this;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        return setParameters(Arrays.asList(parameters));
    }

    public StandardMethodInfoBuilder setParameters(List<Parameter> parameters) {
        // A snapshot, so later changes to the caller's list do not reach the builder.
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    public StandardMethodInfoBuilder setEmitSignature(String name, TypeInfo returnType) {
        // No parameter types are given here, so the emit signature reuses the built signature's
        // types, hidden ones included.
        this.emitName = name;
        this.emitReturnType = returnType;
        return this;
    }

    public StandardMethodInfoBuilder setEmitSignature(Signature emitSignature) {
        this.emitSignature = emitSignature;
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped() {
        this.duckTyped = true;
        return this;
    }

    public Identifier getName() {
        // Makes a new Identifier on each call from the current location and name.
        return Identifiers.newIdentifier(loc, name);
    }

    public Location getLoc() {
        return loc;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public MethodInfo build() {
        // Validation and signature building happen in the StandardMethodInfo constructor, so a
        // missing defining type or an unresolved return type fails at this call.
        return new StandardMethodInfo(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
