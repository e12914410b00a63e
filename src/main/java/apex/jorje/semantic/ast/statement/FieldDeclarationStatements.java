/*
 * Validates and emits the initializers of a field declaration group. The constructor keeps only
 * declarations that have an assignment and builds one initializer expression per kept declaration,
 * so decls and initializers are parallel lists. validate looks each field up on the defining type,
 * checks its initializer against the field's type and records the field in fields. emit walks
 * fields, so it emits nothing unless validate has run first.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Conversions;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The initializers of fields declared together: the class's static initializer runs those of
 * static fields, each constructor those of instance fields. The fields themselves are separate
 * nodes.
 */
public class FieldDeclarationStatements extends Statement {
    private final ModifierGroup modifiers;
    private final List<VariableDecl> decls;
    /**
     * Same order and length as decls: index i of one matches index i of the other.
     */
    private final List<Expression> initializers;
    /**
     * Filled by validate in decls order, possibly only a prefix when a lookup fails; emit uses its
     * indexes into decls and initializers.
     */
    private final List<FieldInfo> fields = new ArrayList<>();

    public FieldDeclarationStatements(AstNode definingNode, VariableDecls decls) {
        super(definingNode, decls.loc);
        this.modifiers = ModifierGroup.builder().addModifiers(decls.modifiers).setLoc(decls.loc).build();
        // Example: Integer a = 1, b; keeps only a, so b gets no initializer statement.
        this.decls = decls.decls.stream().filter(d -> d.assignment.isPresent()).collect(ImmutableList.toImmutableList());
        this.initializers = this.decls.stream()
                .map(d -> AstNodes.get().create(definingNode, d.assignment.get()))
                .collect(ImmutableList.toImmutableList());
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            if (visitor.visit(this, scope)) {
                initializers.forEach(e -> e.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        for (int i = 0; i < decls.size(); i++) {
            FieldInfo field = getDefiningType().fields().get(symbols, getDefiningType(), decls.get(i).name.getValue(),
                    FieldTable.LookupMode.ANY);
            Expression value = initializers.get(i);
            if (field == null) {
                // the field node reports why the field was not declared
                errors.markInvalid(this);
                // Later declarations are left unvalidated and unrecorded.
                return;
            }
            // The field stays pushed on the resolver's field stack only while its initializer
            // validates, and is popped even if validation throws.
            symbols.fields().push(field);
            try {
                value.validate(symbols, scope);
            } finally {
                symbols.fields().pop();
            }
            if (errors.isInvalid(value)) {
                errors.markInvalid(this);
            } else if (!Conversions.isAssignable(field.getType(), value)) {
                // The error is placed at the initializer's location; example: a String initializer
                // for an Integer field names both types.
                errors.markInvalid(this, value.getLoc(),
                        I18nSupport.getLabel("illegal.assignment", value.getType(), field.getType()));
            }
            // Recorded even after an error, so emit still covers it.
            fields.add(field);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (int i = 0; i < fields.size(); i++) {
            FieldInfo field = fields.get(i);
            // Each initializer is marked executed at its own declaration's location, not at the
            // location of the whole group.
            emitter.emitStatementExecuted(decls.get(i).loc, false, false);
            if (!field.isStatic()) {
                // Instance stores need the receiver from local slot 0 below the value; static
                // fields take no receiver.
                emitter.emitVar(getLoc(), Opcodes.ALOAD, 0);
            }
            // emitAs converts the value to the field's type before the store.
            initializers.get(i).emitAs(emitter, field.getType());
            field.emitStore(emitter, getLoc());
        }
    }
}
