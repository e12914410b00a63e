/*
 * DML operations, each bound to a static runtime call named by its lower-cased name; e.g. UPSERT
 * calls upsert.
 */
package apex.jorje.semantic.bcl;

import java.util.Locale;

public enum DmlOperation {
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    UNDELETE;

    private final AsmMethod method =
        SystemEmitMethods.call(name().toLowerCase(Locale.ROOT), "(Ljava/lang/Object;Ljava/lang/String;)V");

    public AsmMethod getMethod() {
        return method;
    }
}
