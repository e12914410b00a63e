/*
 * Supplies a type's bytecode name, the key that TypeInfoEquivalence compares by and TypeInfoTables
 * indexes by.
 */
package apex.jorje.semantic.symbol.type.naming;

public interface TypeNameProvider {
    String getBytecodeName();
}
