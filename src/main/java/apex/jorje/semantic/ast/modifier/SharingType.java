/*
 * Four sharing modes as plain constants with no data or behavior.
 */
package apex.jorje.semantic.ast.modifier;

public enum SharingType {
    WITH,
    WITHOUT,
    INHERIT,
    EXPLICIT_INHERIT
}
