package apex.jorje.semantic.compiler;

/**
 * A range of package versions the host hands in with a source; the compiler only passes it on.
 */
public interface StructuredVersionRange {
}
