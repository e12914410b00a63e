/*
 * Checks that permission strings map to placeholders by exact, case-sensitive match: the exact
 * string gives PRIVATE_API, while the lowercased one throws UnsupportedOperationException.
 */
package apex.jorje.semantic.compiler.sfdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PlaceholderOrgPermTest {
    @Test
    void looksUpPermissionStringsExactly() {
        assertEquals(PlaceholderOrgPerm.PRIVATE_API,
                PlaceholderOrgPerm.getPlaceholderFromPermString("OrgPermissions.PrivateApi"));
        assertThrows(UnsupportedOperationException.class,
                () -> PlaceholderOrgPerm.getPlaceholderFromPermString("orgpermissions.privateapi"));
    }
}
