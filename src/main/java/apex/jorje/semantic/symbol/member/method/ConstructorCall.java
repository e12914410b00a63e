/*
 * An enum with three values that tells no call apart from a SUPER or a THIS call.
 */
package apex.jorje.semantic.symbol.member.method;

public enum ConstructorCall {
    NONE,
    SUPER,
    THIS
}
