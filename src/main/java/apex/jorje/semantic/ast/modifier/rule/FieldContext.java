/*
 * Empty marker passed to rules when the owner is neither a type nor a method.
 */
package apex.jorje.semantic.ast.modifier.rule;

public class FieldContext {
}
