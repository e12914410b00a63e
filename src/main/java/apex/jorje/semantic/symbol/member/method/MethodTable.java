package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.member.method.signature.Signature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The methods a type declares itself, keyed by signature; constructors are named {@code <init>}.
 * Inherited methods are not copied in: MethodResolver walks the parents.
 */
public final class MethodTable {
    private final Map<Signature, MethodInfo> methods = new LinkedHashMap<>();

    public static MethodTable of(MethodInfo... methods) {
        MethodTable table = new MethodTable();
        for (MethodInfo method : methods) {
            table.add(method);
        }
        return table;
    }

    /**
     * @return false, leaving the table as it was, when a method with the same signature is present
     */
    public boolean add(MethodInfo method) {
        return methods.putIfAbsent(method.getSignature(), method) == null;
    }

    /**
     * Null when the type declares no such method.
     */
    public MethodInfo get(Signature signature) {
        return methods.get(signature);
    }

    /**
     * The overloads with this name, in declaration order.
     */
    public List<MethodInfo> get(String name) {
        List<MethodInfo> result = new ArrayList<>();
        for (MethodInfo method : methods.values()) {
            if (method.getSignature().getName().equalsIgnoreCase(name)) {
                result.add(method);
            }
        }
        return result;
    }

    public boolean hasConstructors() {
        return methods.values().stream().anyMatch(MethodInfo::isConstructor);
    }
}
