package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * A resolved method or constructor: its location, kind, return type, parameters and signatures.
 */
public interface MethodInfo extends Member {
    Location getLoc();

    Generated getGenerated();

    boolean isConstructor();

    boolean isStatic();

    TypeInfo getReturnType();

    List<Parameter> getParameters();

    Signature getSignature();

    /**
     * Can differ from getSignature() in name and return type. StandardMethodInfo keeps the same
     * parameter types.
     */
    Signature getEmitSignature();

    /**
     * True when the emit signature returns a wider type, so a caller casts the result.
     */
    boolean isDuckTyped();
}
