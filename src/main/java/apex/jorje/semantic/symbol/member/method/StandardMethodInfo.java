/*
 * An immutable method description built from a StandardMethodInfoBuilder. The constructor resolves
 * the return type and builds the signature from the hidden parameter types followed by the
 * declared parameter types. It then picks the emit signature; the other members just return the
 * stored values.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class StandardMethodInfo implements MethodInfo {
    private final TypeInfo definingType;
    private final Location loc;
    private final String name;
    private final ModifierGroup modifiers;
    private final Generated generated;
    private final boolean constructor;
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final Signature signature;
    private final Signature emitSignature;
    private final boolean duckTyped;

    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        // A defining type is required, and a builder without one fails here with a
        // NullPointerException.
        this.definingType = Preconditions.checkNotNull(builder.definingType);
        this.loc = builder.loc;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.generated = builder.generated;
        this.constructor = builder.constructor;
        // The builder's TypeReference must already resolve. An unresolved one fails with this
        // message.
        this.returnType = Preconditions.checkNotNull(builder.returnType.get(), "return type not resolved");
        this.parameters = builder.parameters;
        this.duckTyped = builder.duckTyped;

        ImmutableList.Builder<TypeInfo> parameterTypes = ImmutableList.builder();
        // Hidden types come first. For example, hidden type H and parameter p give the signature
        // parameter types (H, type of p).
        parameterTypes.addAll(builder.hiddenParameterTypes);
        for (Parameter parameter : parameters) {
            parameterTypes.add(parameter.getType());
        }
        // Constructors are keyed as "<init>" whatever their declared name, so in a MethodTable two
        // constructors clash only on parameter types.
        this.signature = SignatureFactory.create(constructor ? "<init>" : name, returnType, parameterTypes.build());
        // A whole emit signature from the builder wins. Otherwise, with no emit name, the emit
        // signature is the signature itself. Otherwise a new signature is made from the emit name
        // and emit return type over the same parameter types, hidden ones included.
        this.emitSignature = builder.emitSignature != null ? builder.emitSignature : builder.emitName == null ? signature
            : SignatureFactory.create(builder.emitName, builder.emitReturnType, signature.getParameterTypes());
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public boolean isConstructor() {
        return constructor;
    }

    @Override
    public boolean isStatic() {
        // Reads the modifiers, so a method built without setModifiers throws here.
        return modifiers.has(ModifierTypeInfos.STATIC);
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public boolean isDuckTyped() {
        return duckTyped;
    }

    @Override
    public String toString() {
        // Removes the signature's name from the front of its string form and keeps whatever
        // follows. A constructor then prints as the type name plus that rest, and a method as
        // type.name plus that rest.
        String params = signature.toString().substring(signature.getName().length());
        return definingType.getApexName() + (constructor ? "" : "." + name) + params;
    }
}
