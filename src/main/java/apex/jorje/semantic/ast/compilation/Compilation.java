/*
 * Base for the semantic nodes of whole compiled units, holding the output that emission produces.
 * INVALID is returned for a unit that could not be built. It visits, validates and emits nothing,
 * its type is null and its location is Locations.NONE.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public abstract class Compilation implements AstNode {
    public static final Compilation INVALID = new Compilation() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public TypeInfo getDefiningType() {
            return null;
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }
    };

    /**
     * Null until emit has run for this unit; CompilationSupport.emit sets it through setOutput.
     */
    private CompilationOutput output;

    public CompilationOutput getOutput() {
        return output;
    }

    protected void setOutput(CompilationOutput output) {
        this.output = output;
    }
}
