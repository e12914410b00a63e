package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * A resolved method or constructor: what calls bind to and what the emitter writes.
 */
public interface MethodInfo extends Member {
    Location getLoc();

    Generated getGenerated();

    boolean isConstructor();

    boolean isStatic();

    TypeInfo getReturnType();

    /**
     * The declared parameters; hidden parameters of generated constructors have no node.
     */
    List<Parameter> getParameters();

    /**
     * The Apex signature: the name ({@code <init>} for a constructor) and all parameter types,
     * hidden ones first. Method tables are keyed by it.
     */
    Signature getSignature();

    /**
     * The JVM name, return type and parameter types, which differ from the Apex ones where the
     * builder set an emit signature.
     */
    Signature getEmitSignature();

    /**
     * True when the emit signature returns a wider type, so a caller casts the result.
     */
    boolean isDuckTyped();
}
