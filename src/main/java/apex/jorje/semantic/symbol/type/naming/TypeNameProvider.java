package apex.jorje.semantic.symbol.type.naming;

/**
 * Anything with a bytecode name, such as a type.
 */
public interface TypeNameProvider {
    String getBytecodeName();
}
