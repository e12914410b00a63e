package apex.jorje.semantic.symbol.type;

/**
 * The kind of unit a type comes from.
 */
public enum UnitType {
    CLASS,
    INTERFACE,
    ENUM,
    TRIGGER,
    ANONYMOUS
}
