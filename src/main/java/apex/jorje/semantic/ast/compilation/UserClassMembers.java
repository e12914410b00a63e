/*
 * Sorts the members of a class body into separate immutable lists: instance statements, fields and
 * properties, methods, properties alone and inner types. The private Builder is a visitor over
 * BlockMember; create passes each non-null member to it, and each case chooses which list to
 * extend or records an error on the class. Members are built for a top-level class when
 * definingNode is null; only then are static blocks and inner types allowed and a static
 * initializer method made. Every class also gets a generated clone method, appended after its
 * declared methods.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserClassMembers {
    /**
     * Shared by every generated clone method, so each one is global and marked as an explicitly
     * executed statement.
     */
    private static final ModifierGroup CLONE_MODIFIERS = ModifierGroup.builder()
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
        .build();

    private final List<Statement> statements;
    private final List<AstNode> fieldsAndProperties;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    private UserClassMembers(Builder builder) {
        this.statements = builder.statementBuilder.build();
        this.fieldsAndProperties = builder.fieldsAndPropertiesBuilder.build();
        this.methods = builder.methodBuilder.build();
        this.properties = builder.propertyBuilder.build();
        this.innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * Generates a clone whose body loads this from local slot 0, calls the system object-clone
     * helper and returns the result. It is emitted with an Object-returning signature named clone
     * while its declared return type is the class itself, and is flagged duck typed.
     */
    private static Method createClone(UserClass node, TypeInfo classType) {
        final Statement root = new SimpleStatement(node) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, SystemEmitMethods.CLONE_OBJECT);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };
        return MethodFactory.create(node, StandardMethodInfo.builder()
            .setDefiningType(classType)
            .setReturnType(classType)
            .setEmitSignature("clone", TypeInfos.OBJECT)
            .setName("clone")
            .setDuckTyped()
            .setModifiers(CLONE_MODIFIERS)
            .setGenerated(Generated.ANONYMOUS),
            root);
    }

    /**
     * Builds a static initializer named <clinit> around the class's static statements, so
     * traversal, validation and emission of those statements go through one generated method.
     */
    private static Method createClinit(UserClass node, TypeInfo classType,
                                       Location loc, List<Statement> staticStatements) {
        final Statement root = new Statement(node) {
            @Override
            public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                // Traversal and validation just forward to each static statement in order; the
                // method adds no checks of its own.
                for (AstNode node : staticStatements) {
                    node.traverse(visitor, scope);
                }
            }

            @Override
            public final void validate(SymbolResolver symbols, ValidationScope scope) {
                for (AstNode node : staticStatements) {
                    node.validate(symbols, scope);
                }
            }

            @Override
            public void emit(Emitter emitter) {
                // After the static statements a NOP is emitted, so the body has an instruction
                // even when the list is empty.
                final Emit body = e -> {
                    for (Statement statement : staticStatements) {
                        statement.emit(e);
                    }
                    e.emit(Locations.NONE, Opcodes.NOP);
                };
                // The body is wrapped in system-mode emission set up for this class and the
                // emitter's with-sharing-by-default setting.
                SystemModeEmit.emitter()
                    .withType(classType, emitter.getAccessEvaluator().isWithSharingByDefaultEnabled())
                    .withBody(body)
                    .emit(emitter);
            }
        };

        // Static modifier plus a location at the class name, since the method has no source text
        // of its own.
        final ModifierGroup modifiers = ModifierGroup.builder()
            .setLoc(loc)
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
            .build();

        return MethodFactory.create(node, StandardMethodInfo.builder()
            .setDefiningType(classType)
            .setReturnType(TypeInfos.VOID)
            .setName("<clinit>")
            .setModifiers(modifiers)
            .setGenerated(Generated.INTERNAL),
            root);
    }

    public static UserClassMembers create(UserClass node, Errors errors, SourceFile source, AstNode definingNode, TypeInfo classType, ClassDecl body) {
        final Builder builder = new Builder(errors, source, definingNode, node);
        // Null members are dropped before dispatch; each remaining one picks its _case through
        // _switch.
        for (BlockMember member : AstNodes.filterNotNull(body.members)) {
            member._switch(builder);
        }

        // Only a top-level class gets the static initializer; an inner class's static field
        // declarations still reach staticStatementBuilder but are never placed in a method.
        if (definingNode == null) {
            builder.methodBuilder.add(createClinit(node, classType, body.name.getLoc(), builder.staticStatementBuilder.build()));
        }

        // Clone is added after the user methods and after <clinit>, so it is always the last
        // method in the list.
        builder.methodBuilder.add(createClone(node, classType));

        return new UserClassMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("fields", fieldsAndProperties)
                          .add("methods", methods)
                          .add("properties", properties)
                          .add("innerTypes", innerTypes)
                          .toString();
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public List<AstNode> getFieldsAndProperties() {
        return fieldsAndProperties;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Compilation> getInnerTypes() {
        return innerTypes;
    }

    /**
     * Holds one list builder per category while members are dispatched; the UserClassMembers
     * constructor builds all lists at once, so the Builder is used for a single create call.
     */
    private static class Builder implements BlockMember.SwitchBlock {
        private final Errors errors;
        private final SourceFile source;
        private final AstNode definingNode;
        private final UserClass node;

        /**
         * Collects static field declarations, static blocks and inner-class markers for the
         * <clinit> body.
         */
        private final ImmutableList.Builder<Statement> staticStatementBuilder;
        /**
         * Collects instance blocks, instance field declarations and per-property markers, which
         * the class's constructor preamble receives.
         */
        private final ImmutableList.Builder<Statement> statementBuilder;
        private final ImmutableList.Builder<AstNode> fieldsAndPropertiesBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(Errors errors, SourceFile source, AstNode definingNode, UserClass node) {
            this.errors = errors;
            this.source = source;
            this.definingNode = definingNode;
            this.node = node;
            this.staticStatementBuilder = ImmutableList.builder();
            this.statementBuilder = ImmutableList.builder();
            this.fieldsAndPropertiesBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            statementBuilder.add(AstNodes.get().create(node, x.stmnt));
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {
            // Static blocks are accepted only in a top-level class; in an inner class the block is
            // dropped and an error is placed at the statement.
            if (definingNode == null) {
                staticStatementBuilder.add(AstNodes.get().create(node, x.stmnt));
            } else {
                errors.markInvalid(node, Locations.from(x.stmnt), I18nSupport.getLabel("invalid.inner.type.no.static.blocks"));
            }
        }

        @Override
        public void _case(BlockMember.FieldMember field) {
            FieldDeclarationStatements statement = AstNodes.get().create(node, field.variableDecls);
            // The declaration statement goes to the static or instance list by its own static
            // modifier, while the field nodes made below always go to fieldsAndProperties.
            if (statement.getModifiers().has(ModifierTypeInfos.STATIC)) {
                staticStatementBuilder.add(statement);
            } else {
                statementBuilder.add(statement);
            }
            
            fieldsAndPropertiesBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
        }

        @Override
        public void _case(BlockMember.PropertyMember member) {
            // A member with a null property declaration is skipped with no error.
            if (member.propertyDecl != null) {
                final Property property = AstNodes.get().create(errors, node, member.propertyDecl);
                // Only non-static properties add a synthetic marker to the instance statements, at
                // the property name's location; static ones add nothing there.
                if (!property.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    statementBuilder.add(StatementExecuted.createSynthetic(node, member.propertyDecl.name.getLoc(), true, false));
                }
                
                // Each property is put in both fieldsAndProperties and properties.
                fieldsAndPropertiesBuilder.add(property);
                propertyBuilder.add(property);
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember innerClass) {
            // Inner classes are allowed only in a top-level class. Each one adds a synthetic
            // marker to the static statements at its name before its own compilation unit is built
            // with this class as the defining node.
            if (definingNode == null) {
                staticStatementBuilder.add(StatementExecuted.createSynthetic(node, innerClass.body.name.getLoc(), false, false));
                innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._ClassDeclUnit(innerClass.body)));
            } else {
                errors.markInvalid(node, innerClass.body.loc, I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
            // Inner interfaces, like enums below, are compiled as inner types but add no marker to
            // the static statements.
            if (definingNode == null) {
                innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
            } else {
                errors.markInvalid(node, innerInterface.body.loc, I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }

        @Override
        public void _case(BlockMember.InnerEnumMember innerEnum) {
            if (definingNode == null) {
                innerTypesBuilder.add(AstNodes.get().create(errors, source, node, CompilationUnit._EnumDeclUnit(innerEnum.body)));
            } else {
                errors.markInvalid(node, innerEnum.body.loc, I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }
    }
}
