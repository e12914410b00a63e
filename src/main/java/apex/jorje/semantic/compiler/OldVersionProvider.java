package apex.jorje.semantic.compiler;

/**
 * Supplied by the host with a source; the compiler only passes it on.
 */
public interface OldVersionProvider {
}
