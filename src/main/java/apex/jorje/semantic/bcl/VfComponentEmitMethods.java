/*
 * Builds INVOKEVIRTUAL calls to facet and expression getters and setters on a component type,
 * whose bytecode name is the owner. Each descriptor comes from SignatureFactory with the listed
 * return and parameter types.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import org.objectweb.asm.Opcodes;

public final class VfComponentEmitMethods {
    private VfComponentEmitMethods() {
    }

    public static AsmMethod getFacet(TypeInfo component) {
        return invoke(component, "getFacet", InternalTypeInfos.APEX_PAGES_COMPONENT, TypeInfos.STRING);
    }

    public static AsmMethod setFacet(TypeInfo component) {
        return invoke(component, "setFacet", TypeInfos.VOID, InternalTypeInfos.APEX_PAGES_COMPONENT, TypeInfos.STRING);
    }

    public static AsmMethod getExpression(TypeInfo component) {
        return invoke(component, "getExpression", TypeInfos.STRING, TypeInfos.STRING);
    }

    public static AsmMethod setExpression(TypeInfo component) {
        return invoke(component, "setExpression", TypeInfos.VOID, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * The varargs hold only parameter types and come after the return type; e.g. setFacet gets two
     * parameters, a component and a String, and a void return.
     */
    private static AsmMethod invoke(TypeInfo component, String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return new AsmMethod(Opcodes.INVOKEVIRTUAL, component.getBytecodeName(), name,
            SignatureFactory.create(name, returnType, parameterTypes).getDescriptor());
    }
}
