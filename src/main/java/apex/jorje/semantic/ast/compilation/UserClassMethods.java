/*
 * Supplies a generated no-argument constructor for a class that TypeInfoUtil does not report as
 * constructable. Nothing is made at construction; createMethods builds the constructor, and until
 * it runs traverse, validate and emit all find the field null and do nothing. The generated body
 * calls the superclass constructor in system mode, then runs the constructor preamble statement
 * and returns.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import org.objectweb.asm.Opcodes;

public class UserClassMethods implements AstNode {
    private final TypeInfo definingType;
    private final Location loc;

    /**
     * Stays null when the type is constructable or createMethods has not run.
     */
    private Method emptyConstructor;

    UserClassMethods(AstNode definingNode,
                     Location loc) {
        // Only the defining type is kept; the node passed in is not stored.
        this.definingType = definingNode.getDefiningType();
        this.loc = loc;
    }
    
    private Method createInit() {
        // A preamble statement with a no-op body: its emit adds the superclass call before the
        // preamble's own code.
        final Statement root = new ConstructorPreambleStatement(this, loc, Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {
                final Emit body = x -> {
                    // Loads this from local slot 0 and calls the constructor of the defining
                    // type's direct superclass.
                    x.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    x.emit(Locations.NONE, ObjectEmitMethods.constructor(UserClassMethods.this.definingType.parents().superType()));
                };
                SystemModeEmit.emitter()
                    .withType(UserClassMethods.this.definingType, emitter.getAccessEvaluator().isWithSharingByDefaultEnabled())
                    .withBody(body)
                    .emit(emitter);
                // The inherited preamble code runs after the superclass call and before RETURN, so
                // field setup sees a constructed parent.
                super.emit(emitter);
                emitter.emit(Locations.NONE, Opcodes.RETURN);
            }
        };
     
        final ModifierGroup modifiers = ModifierGroup.builder()
            .setLoc(definingType.getModifiers().getLoc())
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
            .build();
        
        return MethodFactory.create(this, StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setConstructor()
            .setName("<init>")
            .setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED),
            root);
    }

    public void createMethods() {
        // A constructor is generated only when isConstructable returns false; calling this more
        // than once replaces the earlier one.
        if (!TypeInfoUtil.isConstructable(definingType)) {
            this.emptyConstructor = createInit();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visitEnd runs even when visit returns false and the constructor is skipped.
        if (visitor.visit(this, scope)) {
            if (emptyConstructor != null) {
                emptyConstructor.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (emptyConstructor != null) {
            emptyConstructor.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (emptyConstructor != null) {
            emptyConstructor.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        // loc only places the generated constructor; the node itself has none, so any call throws.
        throw new UnexpectedCodePathException();
    }
}
