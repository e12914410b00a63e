/*
 * Seven boolean allow-flags, each read through an is-prefixed method with no default.
 */
package apex.jorje.semantic.bcl.validators;

public interface JavaSfdcOnlyAnnotation {
    boolean isAllowOnlyInTesting();

    boolean isAllowOnlyInRealTesting();

    boolean isAllowTesting();

    boolean isAllowInternalSfdc();

    boolean isAllowTrustedApplications();

    boolean isAllowInApexFiles();

    boolean isAllowPrivate();
}
