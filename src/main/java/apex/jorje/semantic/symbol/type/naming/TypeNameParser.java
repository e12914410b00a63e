/*
 * Recursive-descent parser that turns a bytecode name with encoded type arguments into a tree of
 * TypeName nodes. One parser instance walks a single string with a moving position, and
 * parseBytecodeName checks that the whole input was consumed.
 */
package apex.jorje.semantic.symbol.type.naming;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Reads bytecode names with type arguments: {@code root$$larg1$$carg2$$r}.
 */
public final class TypeNameParser {
    private static final String OPEN = "$$l";
    private static final String COMMA = "$$c";
    private static final String CLOSE = "$$r";

    private final String text;
    /**
     * Index of the next unread character, shared across recursive parse calls.
     */
    private int pos;

    private TypeNameParser(String text) {
        this.text = text;
    }

    public static TypeName parseBytecodeName(String bytecodeName) {
        TypeNameParser parser = new TypeNameParser(bytecodeName);
        TypeName name = parser.parse();
        // A stray close or comma marker at the top level stops parse early and leaves pos short of
        // the end. Example: a$$rb stops at position 1 of 5 and throws here.
        if (parser.pos != bytecodeName.length()) {
            throw new IllegalArgumentException("Unbalanced type arguments in " + bytecodeName);
        }
        return name;
    }

    private TypeName parse() {
        int start = pos;
        // A name runs until any of the three markers or the end of the text; an empty name is
        // allowed.
        while (pos < text.length() && !text.startsWith(OPEN, pos) && !text.startsWith(COMMA, pos)
                && !text.startsWith(CLOSE, pos)) {
            pos++;
        }
        String name = text.substring(start, pos);
        ImmutableList.Builder<TypeName> arguments = ImmutableList.builder();
        if (text.startsWith(OPEN, pos)) {
            // The first argument follows OPEN and later ones follow COMMA. Each argument is parsed
            // recursively, so arguments can nest. Example: Map$$lString$$cList$$lInteger$$r$$r
            // gives Map with the arguments String and List<Integer>.
            String separator = OPEN;
            while (text.startsWith(separator, pos)) {
                pos += separator.length();
                arguments.add(parse());
                separator = COMMA;
            }
            // Input that ends inside an argument list, such as a$$lb, reaches this throw.
            if (!text.startsWith(CLOSE, pos)) {
                throw new IllegalArgumentException("Unbalanced type arguments in " + text);
            }
            pos += CLOSE.length();
        }
        return new TypeName(name, arguments.build());
    }

    public static final class TypeName {
        private final String name;
        private final List<TypeName> arguments;

        private TypeName(String name, List<TypeName> arguments) {
            this.name = name;
            this.arguments = arguments;
        }

        public String getName() {
            return name;
        }

        public List<TypeName> getArguments() {
            return arguments;
        }
    }
}
