package apex.jorje.semantic.symbol.member.method;

/**
 * How a constructor body starts: with this(...), with super(...), or with neither.
 */
public enum ConstructorCall {
    NONE,
    SUPER,
    THIS
}
