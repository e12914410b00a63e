/*
 * Stores methods keyed by signature, in insertion order. Lookup is by exact signature, or by name
 * ignoring case.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.member.method.signature.Signature;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MethodTable {
    private final Map<Signature, MethodInfo> methods = new LinkedHashMap<>();

    public static MethodTable of(MethodInfo... methods) {
        MethodTable table = new MethodTable();
        for (MethodInfo method : methods) {
            table.add(method);
        }
        return table;
    }

    public boolean add(MethodInfo method) {
        // The first method with a given signature wins. A later method with an equal signature is
        // dropped, and false is returned.
        return methods.putIfAbsent(method.getSignature(), method) == null;
    }

    public MethodInfo get(Signature signature) {
        return methods.get(signature);
    }

    public List<MethodInfo> get(String name) {
        // Scans every method, so the cost grows with the table. All overloads of the name come
        // back in insertion order as an unmodifiable list.
        return methods.values().stream()
            .filter(method -> method.getSignature().getName().equalsIgnoreCase(name)).toList();
    }

    public Collection<MethodInfo> all() {
        // A live view backed by the map.
        return methods.values();
    }

    public boolean hasConstructors() {
        return methods.values().stream().anyMatch(MethodInfo::isConstructor);
    }
}
