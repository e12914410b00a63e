/*
 * Builds the semantic node for an anonymous block. Its top-level statements become a public static
 * method named execute. Its declared methods and inner classes, interfaces and enums become
 * members, and any other member kind is marked invalid. Traversal visits inner types before
 * methods, validation of members runs only when the size check passes, and emission writes methods
 * in a fixed sorted order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class AnonymousClass extends Compilation {
    private final TypeInfo type;
    private final Location loc;
    private final List<Method> methods;
    private final List<Compilation> innerTypes;
    private final ModifierNode modifiers;
    private final AdditionalInfo additionalInfo;

    public AnonymousClass(Errors errors, SourceFile source, CompilationUnit.AnonymousBlockUnit unit) {
        this.loc = unit.loc;
        // The type is assigned before any member is built, since ExecuteMethod receives it and the
        // members receive this node, whose getDefiningType returns it.
        this.type = StandardTypeInfoImpl.builder().setViaSource(source, null, unit).build();
        ImmutableList.Builder<Method> methods = ImmutableList.builder();
        ImmutableList.Builder<Compilation> innerTypes = ImmutableList.builder();
        // The execute method is added first, so it leads the list that traverse and validate walk;
        // emit sorts the list itself.
        methods.add(ExecuteMethod.create(this, type, unit.loc, unit.stmnts));
        // Null members are skipped by the filtering view rather than reported.
        for (BlockMember member : AstNodes.filterNotNull(unit.members)) {
            if (member instanceof BlockMember.MethodMember x) {
                methods.add(MethodFactory.createUserMethod(this, x.methodDecl));
            } else if (member instanceof BlockMember.InnerClassMember x) {
                // Inner declarations are wrapped back into compilation units so the shared factory
                // builds them with this node as their definer. Because that definer is non-null,
                // they are built even when errors already exist.
                innerTypes.add(AstNodes.get().create(errors, source, this, CompilationUnit._ClassDeclUnit(x.body)));
            } else if (member instanceof BlockMember.InnerInterfaceMember x) {
                innerTypes.add(AstNodes.get().create(errors, source, this, CompilationUnit._InterfaceDeclUnit(x.body)));
            } else if (member instanceof BlockMember.InnerEnumMember x) {
                innerTypes.add(AstNodes.get().create(errors, source, this, CompilationUnit._EnumDeclUnit(x.body)));
            } else {
                // Only methods and inner types are accepted in an anonymous block; any other
                // member is recorded as an error at its own location.
                errors.markInvalid(this, member.getLoc(), I18nSupport.getLabel("invalid.anonymous.member"));
            }
        }
        this.methods = methods.build();
        this.innerTypes = innerTypes.build();
        this.modifiers = new ModifierNode(this, type.getModifiers());
        // Built last because it takes the finished inner-type list.
        this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).setInnerTypes(this.innerTypes).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // If the visitor declines this node, its children are skipped, but visitEnd still
            // runs.
            if (visitor.visit(this, scope)) {
                for (Compilation innerType : innerTypes) {
                    innerType.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
            }
            visitor.visitEnd(this, scope);
        });
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        AstNodes.traverse(this, scope, () -> {
            // An oversized script stops here: its inner types, methods and additional info are not
            // validated.
            if (CompilationSupport.validateSize(this, symbols, scope)) {
                for (Compilation innerType : innerTypes) {
                    innerType.validate(symbols, scope);
                }
                for (Method method : methods) {
                    method.validate(symbols, scope);
                }
                additionalInfo.validate(symbols, scope);
            }
        });
    }

    @Override
    public void emit(Emitter emitter) {
        // Methods are sorted by emit name and descriptor, so output does not depend on declaration
        // order.
        CompilationSupport.emit(this, modifiers, additionalInfo, innerTypes, emitter,
            e -> methods.stream().sorted(EmitOrder.get()).forEach(method -> method.emit(e)));
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
