package apex.jorje.semantic.bcl;

import java.util.Locale;

/**
 * A DML statement's operation. Each runs the host's runtime method of its lower-cased name, which
 * takes the record or list and the run-as mode ("USER", "SYSTEM" or null).
 */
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
