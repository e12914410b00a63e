/*
 * Builds the semantic node for one parsed class declaration and drives its traversal, validation
 * and bytecode emission. The constructor first derives the class's TypeInfo, then hands it to
 * UserClassMembers to sort the body into statements, fields, methods and inner types, and wraps
 * those in the constructor preamble, generated helper methods, bridge methods and extra info. The
 * traverse, validate and emit methods each walk these same parts, but in different orders, and
 * each keeps the class pushed on its scope or type stack while the children run. Emission stores
 * the finished bytes through setOutput.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

public class UserClass extends Compilation {
    /**
     * Built before members, since UserClassMembers and the generated methods all take it as their
     * defining type.
     */
    private final TypeInfo classType;

    private final UserClassMembers members;
    /**
     * Generated methods for the class: UserExceptionMethods when the Apex name counts as an
     * exception, otherwise UserClassMethods.
     */
    private final AstNode additionalMethods;
    private final AstNode bridgeMethods;
    private final AstNode preamble;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    private final Identifier name;
    private final Location bodyLoc;

    /**
     * Starts as an empty list and is swapped wholesale by the setter, so callers share whatever
     * list was last set.
     */
    private List<ExternalDependency> testForTypeReferences;

    public UserClass(
            Errors errors,
            SourceFile source, 
            AstNode definingNode,
            CompilationUnit.ClassDeclUnit compilationUnit) {
        final ClassDecl body = compilationUnit.body;

        this.name = compilationUnit.body.name;

        List<TypeInfo> typeArguments = ArgumentTypeCalculator.get().toArgumentTypes(errors, this, compilationUnit.body.typeArguments);

        // A declaration with no type arguments gets a plain type; any argument at all makes it a
        // generic type that carries the computed argument list.
        AbstractTypeInfo.Builder<?, ?> builder = typeArguments.isEmpty() ? StandardTypeInfoImpl.builder() : GenericTypeInfo.builder().setTypeArguments(typeArguments);
        
        this.classType = builder.setViaSource(source, AstNodes.getDefiningType(definingNode), compilationUnit)
                .build();

        // Members must be built before the preamble and additionalInfo, which read its statements,
        // inner types and properties.
        this.members = UserClassMembers.create(this, errors, source, definingNode, classType, compilationUnit.body);
        // The preamble takes only the instance statements; static statements go to the generated
        // static initializer inside members.
        this.preamble = new ConstructorPreamble(this, members.getStatements());

        this.additionalMethods = TypeNameUtil.isException(classType.getApexName()) 
                               ? new UserExceptionMethods(this, body.loc)
                               : new UserClassMethods(this, name.getLoc());
        this.bridgeMethods = new BridgeMethodCreator(this);
        this.additionalInfo = AdditionalInfo.builder()
                                            .setDefiningNode(this)
                                            .setInnerTypes(members.getInnerTypes())
                                            .setProperties(members.getProperties())
                                            .build();
        this.modifiers = new ModifierNode(this, classType.getModifiers());
        this.bodyLoc = compilationUnit.body.loc;
        this.testForTypeReferences = new ArrayList<>();
    }

    public List<Statement> getStatements() {
        return members.getStatements();
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }
    
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Popping in finally keeps the scope balanced even when a child visitor throws.
        scope.push(this);
        try {
            // A false from visit skips every child, but visitEnd below still runs.
            if (visitor.visit(this, scope)) {
                // Modifiers come first here, while validate handles them last.
                modifiers.traverse(visitor, scope);
                for (Compilation innerType : members.getInnerTypes()) {
                    innerType.traverse(visitor, scope);
                }
                for (AstNode field : members.getFieldsAndProperties()) {
                    field.traverse(visitor, scope);
                }
                preamble.traverse(visitor, scope);
                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }
                additionalMethods.traverse(visitor, scope);
                bridgeMethods.traverse(visitor, scope);
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            Errors errors = scope.getErrors();
            // Top-level modifier and identifier checks run before any child, so their errors are
            // recorded even when validation stops early.
            errors.addIfError(this, CompilationUtil.validateHasTopLevelModifiers(this));
            errors.addIfError(this, name.getLoc(), 
                IdentifierValidator.get().validate(classType, name.getValue(), 
                    IdentifierValidator.Type.CLASS, 
                    TypeInfoUtil.isTopLevel(classType), 
                    false
                ));
            // Under BREAK_ON_FIRST_ERROR an invalid header ends validation here, without touching
            // members; other behaviours go on and collect further errors.
            if (errors.isInvalid(this) && scope.getBehavior() == ValidationSettings.ValidationBehavior.BREAK_ON_FIRST_ERROR) {
                return;
            }

            // An oversized class is marked invalid and none of its members are validated.
            if (ScriptTooLargeValidator.isScriptTooLarge(classType, symbols.getAccessEvaluator())) {
                scope.getErrors().markInvalid(this, ScriptTooLargeValidator.createScriptTooLargeError(classType.getCodeUnitDetails().getSource()));
                return;
            }

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }          
            for (AstNode field : members.getFieldsAndProperties()) {
                field.validate(symbols, scope);
            }
            preamble.validate(symbols, scope);
            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }
            
            additionalMethods.validate(symbols, scope);
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);
            modifiers.validate(symbols, scope);
        } finally {
            // Runs on every exit, including both early returns.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The output builder gathers inner types during the loop and receives bytes and line data
        // in the finally block.
        CompilationOutput.Builder output = CompilationOutput.builder(classType);
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                                       .setType(classType)
                                       .build();
        // The type context owns the class writer that every member below writes into.
        emitter.getTypeStack().push(clazz);
        try {    
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // their annotations land on the class itself; unset stops later members from writing
            // there.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter()); 
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();

            additionalInfo.emitAnnotation(emitter);
            additionalMethods.emit(emitter);
            // Methods are emitted in the order set by EmitOrder, not in declaration order.
            members.getMethods().stream().sorted(EmitOrder.get()).forEach(method -> method.emit(emitter));
            for (AstNode field : members.getFieldsAndProperties()) {
                field.emit(emitter);
            }          
            for (Compilation innerType : members.getInnerTypes()) { 
                innerType.emit(emitter);
                // Each inner type is emitted and also recorded in this class's output.
                output.addInnerType(innerType);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // Because this sits in finally, bytes are taken, the stack popped and output set even
            // when emission throws; the helper records a too-large error against this node instead
            // of returning bytes when the writer cannot produce them.
            final byte[] bytes = CompilationUtil.getBytesOrAddTooLargeError(clazz.getClassWriter(), this, emitter.getCodeUnit().getErrors());
            emitter.getTypeStack().pop();

            setOutput(output
                .setBytes(bytes)
                .setLines(clazz.getKnownCodeLocations())
                .build());
        } 
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }
    
    public Location getBodyLoc() {
        return bodyLoc;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("classType", classType)
                          .add("members", members)
                          .toString();
    }

    public List<ExternalDependency> getTestForTypeReferences() {
        return testForTypeReferences;
    }

    public void setTestForTypeReferences(List<ExternalDependency> testForTypeReferences) {
        this.testForTypeReferences = testForTypeReferences;
    }
}
