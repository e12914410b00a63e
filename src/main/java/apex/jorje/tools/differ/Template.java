package apex.jorje.tools.differ;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts constant pool values in place of the constant references in an annotation line, so that
 * annotations compare by value whatever their pool indexes.
 */
class Template {
    private final Map<String, String> constantPool;
    private final Pattern constantRef;

    Template(Map<String, String> constantPool, Pattern constantRef) {
        this.constantPool = constantPool;
        this.constantRef = constantRef;
    }

    String match(String line) {
        // References missing from the pool stay as written. quoteReplacement keeps any $ or \ in a
        // pool value literal.
        return constantRef.matcher(line)
                .replaceAll(ref -> Matcher.quoteReplacement(constantPool.getOrDefault(ref.group(), ref.group())));
    }
}
