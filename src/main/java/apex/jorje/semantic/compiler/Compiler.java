package apex.jorje.semantic.compiler;

import java.util.List;

/**
 * Compiles the sources of one input to class files.
 */
public interface Compiler {
    List<CodeUnit> compile();
}
