/*
 * Resolves a call on a built-in type to a fixed bytecode target when the method resolver finds
 * none. find builds a key from the lowercased name and the argument count. It returns a
 * BuiltInMethod whose parameter types drive argument checks and conversion, whose return type
 * becomes the call's type, and whose castResult tells the caller to CHECKCAST an Object result.
 * Static lookups match only System.debug with one argument; instance lookups cover List add, get
 * and size, Map get, and four exception methods.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * The methods of built-in types that have no method table: System.debug, List add, get and size, Map get,
 * and the methods every exception has.
 */
final class BuiltInMethods {
    private static final String OBJECT = "Ljava/lang/Object;";
    private static final String STRING = "Ljava/lang/String;";

    /**
     * One built-in method; a result cast is needed where the JVM returns Object.
     */
    static final class BuiltInMethod {
        final TypeInfo returnType;
        final List<TypeInfo> parameterTypes;
        final AsmMethod method;
        /**
         * True for List and Map get, whose JVM descriptors return Object while the Apex type is
         * the element or value type.
         */
        final boolean castResult;

        private BuiltInMethod(TypeInfo returnType, List<TypeInfo> parameterTypes, AsmMethod method, boolean castResult) {
            this.returnType = returnType;
            this.parameterTypes = parameterTypes;
            this.method = method;
            this.castResult = castResult;
        }
    }

    private BuiltInMethods() {
    }

    /**
     * Null when the type has no built-in method of that name and argument count.
     */
    static BuiltInMethod find(TypeInfo type, boolean isStatic, String name, int argumentCount) {
        // Matching ignores case: getMessage() and GETMESSAGE() both give the key getmessage/0, and
        // a wrong argument count matches nothing.
        String key = name.toLowerCase() + "/" + argumentCount;
        if (isStatic) {
            return Conversions.is(type, TypeInfos.SYSTEM) && key.equals("debug/1")
                    ? new BuiltInMethod(TypeInfos.VOID, ImmutableList.of(TypeInfos.OBJECT), SystemEmitMethods.DEBUG, false)
                    : null;
        }
        // Every instance method is invoked virtually on the receiver's own bytecode class.
        String owner = type.getBytecodeName();
        if (CollectionTypeInfoUtil.isList(type)) {
            TypeInfo element = CollectionTypeInfoUtil.getElementType(type);
            switch (key) {
                case "add/1":
                    // The Apex parameter is the element type, so the argument is converted to it
                    // before being passed as Object.
                    return instance(TypeInfos.VOID, ImmutableList.of(element), owner, "add", "(" + OBJECT + ")V", false);
                case "get/1":
                    return instance(element, ImmutableList.of(TypeInfos.INTEGER), owner, "get",
                            "(Ljava/lang/Integer;)" + OBJECT, true);
                case "size/0":
                    return instance(TypeInfos.INTEGER, ImmutableList.of(), owner, "size", "()Ljava/lang/Integer;", false);
                default:
                    return null;
            }
        }
        // The root check accepts any Map. Its first type argument is the key parameter and its
        // second is the result, so for Map<String, Integer> get takes a String and yields an
        // Integer.
        if (GenericTypeInfoUtil.getRootType(type) == TypeInfos.MAP && key.equals("get/1")) {
            List<TypeInfo> arguments = type.getTypeArguments();
            return instance(arguments.get(1), arguments.subList(0, 1), owner, "get", "(" + OBJECT + ")" + OBJECT, true);
        }
        // An exception type or any of its descendants gets these four methods.
        if (Conversions.is(type, TypeInfos.EXCEPTION) || TypeInfoUtil.isAncestor(type, TypeInfos.EXCEPTION)) {
            String exception = TypeInfos.EXCEPTION.getTypeSignature();
            switch (key) {
                case "getmessage/0":
                    return instance(TypeInfos.STRING, ImmutableList.of(), owner, "getMessage", "()" + STRING, false);
                case "gettypename/0":
                    return instance(TypeInfos.STRING, ImmutableList.of(), owner, "getTypeName", "()" + STRING, false);
                case "getcause/0":
                    // getCause is typed as the base Exception whatever the receiver's type.
                    return instance(TypeInfos.EXCEPTION, ImmutableList.of(), owner, "getCause", "()" + exception, false);
                case "initcause/1":
                    return instance(TypeInfos.VOID, ImmutableList.of(TypeInfos.EXCEPTION), owner, "initCause",
                            "(" + exception + ")V", false);
                default:
                    return null;
            }
        }
        return null;
    }

    private static BuiltInMethod instance(TypeInfo returnType, List<TypeInfo> parameterTypes, String owner, String name,
            String descriptor, boolean castResult) {
        return new BuiltInMethod(returnType, parameterTypes,
                new AsmMethod(Opcodes.INVOKEVIRTUAL, owner, name, descriptor), castResult);
    }
}
