/*
 * Turns an interface declaration into a type, which is generic when the declaration has type
 * arguments, and into a list of method nodes. Any member that is not a method is reported and
 * dropped. Traversal and validation handle the modifiers and the methods in source order;
 * validation also checks the additional info, and does so only after the header passes. Emission
 * hands the methods to CompilationSupport in EmitOrder instead of source order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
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
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserInterface extends Compilation {
    private final TypeInfo interfaceType;
    private final Identifier name;
    private final List<Method> methods;
    private final ModifierNode modifiers;
    private final AdditionalInfo additionalInfo;

    public UserInterface(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.InterfaceDeclUnit unit) {
        this.name = unit.body.name;
        List<TypeInfo> typeArguments = ArgumentTypeCalculator.get().toArgumentTypes(errors, this, unit.body.typeArguments);
        // An empty argument list builds a plain type. Otherwise a generic type carrying the
        // computed arguments is built, for example one argument for a declaration with a single
        // type parameter.
        AbstractTypeInfo.Builder<?, ?> builder = typeArguments.isEmpty() ? StandardTypeInfoImpl.builder()
            : GenericTypeInfo.builder().setTypeArguments(typeArguments);
        this.interfaceType = builder
            .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
            .build();
        ImmutableList.Builder<Method> methods = ImmutableList.builder();
        // Null members are skipped. Every other member that is not a method is marked invalid at
        // its own location and left out, so `methods` holds only method nodes, in source order.
        for (BlockMember member : AstNodes.filterNotNull(unit.body.members)) {
            if (member instanceof BlockMember.MethodMember method) {
                methods.add(MethodFactory.createUserMethod(this, method.methodDecl));
            } else {
                errors.markInvalid(this, member.getLoc(), I18nSupport.getLabel("invalid.interface.member"));
            }
        }
        this.methods = methods.build();
        this.modifiers = new ModifierNode(this, interfaceType.getModifiers());
        this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        AstNodes.traverse(this, scope, () -> {
            // Modifiers and then each method are visited only when `visit` returns true;
            // `visitEnd` runs in either case.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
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
            // Methods are validated before the additional info and the modifiers. When the header
            // fails, none of them is validated.
            if (CompilationSupport.validateHeader(this, name, symbols, scope)) {
                for (Method method : methods) {
                    method.validate(symbols, scope);
                }
                additionalInfo.validate(symbols, scope);
                modifiers.validate(symbols, scope);
            }
        });
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationSupport.emit(this, modifiers, additionalInfo, ImmutableList.of(), emitter,
            e -> methods.stream().sorted(EmitOrder.get()).forEach(method -> method.emit(e)));
    }

    @Override
    public TypeInfo getDefiningType() {
        return interfaceType;
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
}
