package apex.jorje.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void ordersByDeclarationAndLooksUpInternalNumbers() {
        assertTrue(Version.V150_1.isGreaterThan(Version.V150));
        assertTrue(Version.V150_1.isLessThan(Version.V152));
        assertTrue(Version.V196.isBetween(Version.V196, Version.V198));
        assertFalse(Version.V194.isBetween(Version.V196, Version.V198));
        assertEquals(Version.V150_1, Version.fromInternal(150.1));
        assertEquals(67.0, Version.fromInternal(262.0).getExternal());
        assertNull(Version.fromInternal(263.0));
    }
}
