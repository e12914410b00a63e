/*
 * Checks a proposed identifier in two steps: its shape first, then the reserved-word list. It
 * returns an error result with the matching label, or an empty success. The result depends only on
 * the name and the double-underscore flag; the defining type, kind and top-level flag are not
 * read.
 */
package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

public final class IdentifierValidator {
    public enum Type {
        CLASS,
        TRIGGER,
        METHOD,
        VARIABLE
    }

    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    /**
     * All entries are lower case. validate lower-cases the name before the lookup, so matching
     * ignores case.
     */
    private static final ImmutableSet<String> RESERVED = ImmutableSet.of(
        "abstract", "and", "as", "asc", "break", "by", "catch", "class", "continue", "default", "delete",
        "desc", "do", "else", "enum", "extends", "false", "final", "finally", "for", "from", "global",
        "goto", "if", "implements", "import", "insert", "instanceof", "interface", "like", "limit",
        "new", "not", "null", "on", "or", "override", "package", "private", "protected", "public",
        "return", "select", "static", "super", "switch", "testmethod", "this", "throw", "transient",
        "trigger", "true", "try", "undelete", "update", "upsert", "virtual", "void", "webservice",
        "when", "where", "while");

    private IdentifierValidator() {
    }

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean isTopLevel,
            boolean allowDoubleUnderscore) {
        if (!isWellFormed(name, allowDoubleUnderscore)) {
            return VoidResult.error(I18nSupport.getLabel("invalid.identifier", name));
        }
        // Runs only on well-formed names. For example, "Class" gets the reserved label, while
        // "1class" gets the plain invalid label.
        if (RESERVED.contains(name.toLowerCase())) {
            return VoidResult.error(I18nSupport.getLabel("invalid.identifier.reserved", name));
        }
        return VoidResult.of();
    }

    private static boolean isWellFormed(String name, boolean allowDoubleUnderscore) {
        // The name must be non-empty, start with an ASCII letter, not end with "_", and contain no
        // "__" unless that is allowed. For example, "a__b" passes only with the flag set, and
        // "ab_" always fails.
        if (name.isEmpty() || !isAsciiLetter(name.charAt(0)) || name.endsWith("_")
                || (!allowDoubleUnderscore && name.contains("__"))) {
            return false;
        }
        // Later characters may only be ASCII letters, digits or underscores. Any other character,
        // an accented letter included, fails.
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!isAsciiLetter(c) && !(c >= '0' && c <= '9') && c != '_') {
                return false;
            }
        }
        return true;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
