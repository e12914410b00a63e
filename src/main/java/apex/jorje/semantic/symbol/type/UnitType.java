/*
 * Kinds of compilation unit; ParentTable uses INTERFACE to skip the APEX_OBJECT fallback.
 */
package apex.jorje.semantic.symbol.type;

public enum UnitType {
    CLASS,
    INTERFACE,
    ENUM,
    TRIGGER,
    ANONYMOUS
}
