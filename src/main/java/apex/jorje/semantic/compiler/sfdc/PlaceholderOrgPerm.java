/*
 * Lists the org permissions that AccessEvaluator.hasPermission takes, each bound to a dotted
 * permission string. A static map built at class load turns a string back into its constant, and
 * toString gives the string back, so the two directions round-trip.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.common.SfdcCalled;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum PlaceholderOrgPerm {
    ENHANCED_FUTURES("OrgPermissions.EnhancedFutures"),
    HEAP_LIMIT_501MB("OrgPermissions.FutureHeapLimit501MB"),
    VISUAL_FORCE_APEX_TESTING("OrgPermissions.VisualForceApexTesting"),
    PRIVATE_API("OrgPermissions.PrivateApi"),
    PERSON_ACCOUNT_ENABLED("OrgPermissions.PersonAccountApiEnabled"),
    APEX_REST_ROCS("OrgPermissions.ApexRESTROCSPilot"),
    FLOW_COMPLEX_LIT_TRANSLATION("OrgPermissions.FlowComplexLitTranslation"),
    B2C_SOBJECT_TREE_UPDATE("OrgPermissions.B2CsObjectTreeUpdate"),
    APEX_TREE_SAVE_SUPPORT("OrgPermissions.ApexTreeSaveSupport"),
    APEX_INTEGRATION_TESTS("OrgPermissions.ApexIntegrationTests");

    private final String permission;

    /**
     * Filled in the static block below, which runs after all constants exist, because enum
     * constants are created before the class's other static initializers; ImmutableMap's builder
     * throws on duplicate keys, so two constants sharing a string would fail class initialization.
     */
    private static final Map<String, PlaceholderOrgPerm> PERM_STRING_TO_PLACE_HOLDER;

    static {
        ImmutableMap.Builder<String, PlaceholderOrgPerm> mapBuilder = ImmutableMap.builder();
        for (PlaceholderOrgPerm placeholderOrgPerm : PlaceholderOrgPerm.values()) {
            mapBuilder.put(placeholderOrgPerm.permission, placeholderOrgPerm);
        }
        PERM_STRING_TO_PLACE_HOLDER = mapBuilder.build();
    }

    PlaceholderOrgPerm(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    @SfdcCalled
    public static PlaceholderOrgPerm getPlaceholderFromPermString(String permString) {
        PlaceholderOrgPerm placeholderOrgPerm = PERM_STRING_TO_PLACE_HOLDER.get(permString);
        if (placeholderOrgPerm == null) {
            throw new UnsupportedOperationException("Unsupported permission string: " + permString);
        }

        return placeholderOrgPerm;
    }
}
