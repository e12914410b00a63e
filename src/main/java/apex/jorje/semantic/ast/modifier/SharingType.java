package apex.jorje.semantic.ast.modifier;

/**
 * The sharing mode a type runs in: {@code with sharing}, {@code without sharing}, inherited from
 * the caller, or {@code inherited sharing} written explicitly.
 */
public enum SharingType {
    WITH,
    WITHOUT,
    INHERIT,
    EXPLICIT_INHERIT
}
