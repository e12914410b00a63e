package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.common.base.VoidResult;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

/**
 * Checks the names users give to types, triggers, methods and variables: an ASCII letter, then
 * letters, digits and single underscores, not ending in an underscore, and not a reserved word.
 */
public final class IdentifierValidator {
    public enum Type {
        CLASS,
        TRIGGER,
        METHOD,
        VARIABLE
    }

    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    /**
     * Keywords of the language and of SOQL that may not name anything.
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

    /**
     * The same rules hold for every kind of name; definingType, type and isTopLevel are part of the
     * callers' convention but do not change the result.
     *
     * @param allowDoubleUnderscore whether the name may contain "__", as compiler-made names do
     */
    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean isTopLevel,
            boolean allowDoubleUnderscore) {
        if (!isWellFormed(name, allowDoubleUnderscore)) {
            return VoidResult.error(I18nSupport.getLabel("invalid.identifier", name));
        }
        if (RESERVED.contains(name.toLowerCase())) {
            return VoidResult.error(I18nSupport.getLabel("invalid.identifier.reserved", name));
        }
        return VoidResult.of();
    }

    private static boolean isWellFormed(String name, boolean allowDoubleUnderscore) {
        if (name.isEmpty() || !isAsciiLetter(name.charAt(0)) || name.endsWith("_")
                || (!allowDoubleUnderscore && name.contains("__"))) {
            return false;
        }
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
