package apex.jorje.semantic.compiler;

/**
 * A package version the host hands in with a source; the compiler only passes it on.
 */
public interface StructuredVersion {
}
