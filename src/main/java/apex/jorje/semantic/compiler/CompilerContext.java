/*
 * Holds what a compilation's stages share: the compiler, a symbol resolver and an emitter built
 * from it, and local-variable, static and field context objects. All fields are final, so every
 * caller gets the same instances for the whole life of the context.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.StaticContext;

public final class CompilerContext {
    private final ApexCompiler compiler;
    private final StandardSymbolResolver symbolResolver;
    private final Emitter emitter;
    /**
     * Created with the context and never replaced, so any state they hold carries from one use to
     * the next.
     */
    private final LocalVariableTable variables = new LocalVariableTable();
    private final StaticContext staticContext = new StaticContext();
    private final FieldContext fieldContext = new FieldContext();

    public CompilerContext(ApexCompiler compiler) {
        this.compiler = compiler;
        this.symbolResolver = new StandardSymbolResolver(compiler);
        this.emitter = new Emitter(compiler);
    }

    public ApexCompiler getCompiler() {
        return compiler;
    }

    public StandardSymbolResolver getSymbolResolver() {
        return symbolResolver;
    }

    public Emitter getEmitter() {
        return emitter;
    }

    public LocalVariableTable variables() {
        return variables;
    }

    public StaticContext staticContext() {
        return staticContext;
    }

    public FieldContext fieldContext() {
        return fieldContext;
    }
}
