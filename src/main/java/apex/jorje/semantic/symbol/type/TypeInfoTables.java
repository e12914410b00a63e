/*
 * Builds read-only lookup maps of the built-in types at class load: by lower-cased bytecode name,
 * by lower-cased Apex name (also without a leading system.), for the value wrapper types, and a
 * case-insensitive annotation map. Callers must lower-case keys before calling get on the first
 * three maps; only the annotation map ignores case by itself.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MoreMaps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TypeInfoTables {
    /**
     * Both the bytecode-name index and the Apex-name index are built from this one list, so a type
     * added here appears in both.
     */
    private static final List<TypeInfo> BUILT_INS = ImmutableList.of(
            TypeInfos.OBJECT, TypeInfos.VOID, TypeInfos.STRING, TypeInfos.BOOLEAN, TypeInfos.INTEGER,
            TypeInfos.LONG, TypeInfos.DOUBLE, TypeInfos.DECIMAL, TypeInfos.DATE, TypeInfos.DATETIME,
            TypeInfos.TIME, TypeInfos.ID, TypeInfos.EXCEPTION, TypeInfos.SOBJECT, TypeInfos.SYSTEM,
            TypeInfos.LIST, InternalTypeInfos.APEX_OBJECT, InternalTypeInfos.APEX_EXCEPTION,
            InternalTypeInfos.THROWABLE, InternalTypeInfos.SYSTEM_PAGE_REFERENCE,
            InternalTypeInfos.APEX_PAGES_COMPONENT, InternalTypeInfos.SFDC_ADDITIONAL_TYPE);

    public static final Map<String, TypeInfo> TYPES_BY_BYTECODE_NAME = index(BUILT_INS, false);
    public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME = index(BUILT_INS, true);
    public static final Map<String, TypeInfo> WRAPPER_TYPES = index(ImmutableList.of(
            TypeInfos.STRING, TypeInfos.BOOLEAN, TypeInfos.INTEGER, TypeInfos.LONG, TypeInfos.DOUBLE,
            TypeInfos.DECIMAL, TypeInfos.DATE, TypeInfos.DATETIME, TypeInfos.TIME), false);
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES = annotations(
            AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.TEST_SETUP, AnnotationTypeInfos.TEST_VISIBLE,
            AnnotationTypeInfos.INTEGRATION_TEST, AnnotationTypeInfos.TEAR_DOWN, AnnotationTypeInfos.DEPRECATED,
            AnnotationTypeInfos.NAMESPACE_ACCESSIBLE, AnnotationTypeInfos.SFDC_ONLY,
            AnnotationTypeInfos.PRIVATE_API, AnnotationTypeInfos.ALLOW_CERTIFIED_APEX, AnnotationTypeInfos.REST_RESOURCE);

    private TypeInfoTables() {
    }

    /**
     * Keys are lower-cased, and putIfAbsent keeps the first type in list order when two types
     * share a key after lower-casing.
     */
    private static Map<String, TypeInfo> index(List<TypeInfo> types, boolean byApexName) {
        Map<String, TypeInfo> map = new HashMap<>();
        for (TypeInfo type : types) {
            String key = (byApexName ? type.getApexName() : type.getBytecodeName()).toLowerCase();
            map.putIfAbsent(key, type);
            // An Apex name such as system.foo also gets the short key foo, again without replacing
            // an earlier entry. Only the Apex-name index does this.
            if (byApexName && key.startsWith("system.")) {
                map.putIfAbsent(key.substring("system.".length()), type);
            }
        }
        return ImmutableMap.copyOf(map);
    }

    private static Map<String, ModifierOrAnnotationTypeInfo> annotations(ModifierOrAnnotationTypeInfo... types) {
        // Lookups here need no lower-casing. A later entry with the same name replaces an earlier
        // one, unlike index().
        Map<String, ModifierOrAnnotationTypeInfo> map = MoreMaps.newCaseInsensitiveMap();
        for (ModifierOrAnnotationTypeInfo type : types) {
            map.put(type.getApexName(), type);
        }
        return Collections.unmodifiableMap(map);
    }
}
