package apex.jorje.semantic.ast.modifier.rule;

/**
 * A type declaration that carries the modifier or annotation under check. No rule of the language
 * needs more than its kind yet.
 */
public class TypeContext {
}
