package apex.jorje.semantic.bcl.validators;

/**
 * The sfdc-only restrictions a built-in method declares: who, besides sfdc code, may call it.
 */
public final class JavaSfdcOnlyAnnotation {
    private final boolean allowOnlyInTesting;
    private final boolean allowOnlyInRealTesting;
    private final boolean allowTesting;
    private final boolean allowInternalSfdc;
    private final boolean allowTrustedApplications;
    private final boolean allowInApexFiles;
    private final boolean allowPrivate;

    public JavaSfdcOnlyAnnotation(boolean allowOnlyInTesting, boolean allowOnlyInRealTesting,
                                  boolean allowTesting, boolean allowInternalSfdc,
                                  boolean allowTrustedApplications, boolean allowInApexFiles,
                                  boolean allowPrivate) {
        this.allowOnlyInTesting = allowOnlyInTesting;
        this.allowOnlyInRealTesting = allowOnlyInRealTesting;
        this.allowTesting = allowTesting;
        this.allowInternalSfdc = allowInternalSfdc;
        this.allowTrustedApplications = allowTrustedApplications;
        this.allowInApexFiles = allowInApexFiles;
        this.allowPrivate = allowPrivate;
    }

    public boolean isAllowOnlyInTesting() {
        return allowOnlyInTesting;
    }

    public boolean isAllowOnlyInRealTesting() {
        return allowOnlyInRealTesting;
    }

    public boolean isAllowTesting() {
        return allowTesting;
    }

    public boolean isAllowInternalSfdc() {
        return allowInternalSfdc;
    }

    public boolean isAllowTrustedApplications() {
        return allowTrustedApplications;
    }

    public boolean isAllowInApexFiles() {
        return allowInApexFiles;
    }

    public boolean isAllowPrivate() {
        return allowPrivate;
    }
}
