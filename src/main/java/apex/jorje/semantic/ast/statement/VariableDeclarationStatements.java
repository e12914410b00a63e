/*
 * Models a declaration of one or more locals of a single type. The constructor builds an
 * initializer node for each declarator, validate resolves the type and then, declarator by
 * declarator, checks the initializer and registers the local, and emit stores each initial value,
 * or null, into its local. emit iterates the locals that validate registered, so it must run after
 * validate; emitDefaults is an extra entry that only nulls those locals.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.MemberValidator;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Type a = 1, b; declares locals. Each local is visible from its own declaration on, and starts as
 * null when it has no initializer.
 */
public class VariableDeclarationStatements extends Statement {
    private final TypeRef typeRef;
    /**
     * Parallel to initializers and locals: index i in each refers to the same declarator.
     */
    private final List<VariableDecl> decls;
    /**
     * Built once in the constructor and immutable; an empty Optional marks a declarator with no =
     * value.
     */
    private final List<Optional<Expression>> initializers;
    /**
     * Filled by validate; it stays empty when the type fails to resolve, and emit then writes
     * nothing.
     */
    private final List<LocalInfo> locals = new ArrayList<>();
    private TypeInfo type;

    public VariableDeclarationStatements(AstNode definingNode, VariableDecls decls) {
        super(definingNode, decls.loc);
        this.typeRef = decls.type;
        this.decls = decls.decls;
        // Each declarator's assignment, when present, becomes an expression node created for the
        // same defining node.
        this.initializers = decls.decls.stream()
                .map(decl -> decl.assignment.map(e -> AstNodes.get().create(definingNode, e)))
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                initializers.forEach(i -> i.ifPresent(e -> e.traverse(visitor, scope)));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        MemberValidator.validateType(symbols, scope, this, typeRef.getLoc(), type);
        // With an invalid type no initializer is checked and no local is registered.
        if (errors.isInvalid(this)) {
            return;
        }
        for (int i = 0; i < decls.size(); i++) {
            VariableDecl decl = decls.get(i);
            Optional<Expression> initializer = initializers.get(i);
            // The initializer is validated before its own local is added, so it cannot see the
            // variable being declared; in Integer a = 1, b = a; the loop validates 1, adds a, and
            // only then validates b's initializer, which finds a.
            if (initializer.isPresent()) {
                Expression value = initializer.get();
                value.validate(symbols, scope);
                if (errors.isInvalid(value)) {
                    // A failed initializer marks this node invalid with no extra message; a type
                    // mismatch is reported at the initializer's location.
                    errors.markInvalid(this);
                } else if (!Conversions.isAssignable(type, value)) {
                    errors.markInvalid(this, value.getLoc(),
                            I18nSupport.getLabel("illegal.assignment", value.getType(), type));
                }
            }
            LocalInfo local = new LocalInfo(decl.name.getValue(), type);
            // A repeated name is reported at that declarator, but the local is still appended
            // below so that locals stays aligned with decls and initializers.
            if (!symbols.variables().add(local)) {
                errors.markInvalid(this, decl.name.getLoc(),
                        I18nSupport.getLabel("duplicate.variable", decl.name.getValue()));
            }
            locals.add(local);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (int i = 0; i < locals.size(); i++) {
            // Each declarator records its own line, so Type a = 1, b = 2; split over two lines
            // reports both.
            emitter.emitStatementExecuted(decls.get(i).loc, false, false);
            Optional<Expression> initializer = initializers.get(i);
            if (initializer.isPresent()) {
                initializer.get().emitAs(emitter, type);
            } else {
                // A declarator with no initializer stores null.
                emitter.emit(getLoc(), Opcodes.ACONST_NULL);
            }
            locals.get(i).emitStore(emitter, getLoc());
        }
    }

    /**
     * Sets the locals to null ahead of the code, for code that may read them before it runs their
     * declaration.
     */
    public void emitDefaults(Emitter emitter) {
        // Stores null into every registered local, without recording any line as executed.
        for (LocalInfo local : locals) {
            emitter.emit(getLoc(), Opcodes.ACONST_NULL);
            local.emitStore(emitter, getLoc());
        }
    }
}
