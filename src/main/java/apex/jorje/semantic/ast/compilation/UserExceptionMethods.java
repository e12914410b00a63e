/*
 * Generates the constructors and helper methods that every user-defined exception type receives,
 * as an AST node attached to that type's definition. The constructor records the defining type and
 * whether it is the base Apex exception. That flag picks the cause type handed to super
 * constructors, decides whether the detail message field is written, and decides whether initCause
 * and getCause are generated. createMethods must run before validate or emit, because both iterate
 * the method list directly. Each generated method holds an anonymous Emit or statement that writes
 * JVM instructions through the Emitter, and emit on this node forwards to every generated method
 * in list order.
 */
package apex.jorje.semantic.ast.compilation;

import static apex.jorje.data.JadtFactory.annotation;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.OVERRIDE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.VIRTUAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Annotations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.bcl.ThrowableEmitMethods;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import java.util.List;
import java.util.Objects;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Class that constructs all of the required auto-generated methods for any user
 * defined exception. Every single user exception must have these constructors
 * and methods.
 */
public class UserExceptionMethods implements AstNode {

  /**
   * Passed to the parent's String constructor by the no-argument and cause-only constructors, and
   * stored by PUT_DEFAULT_MESSAGE in the detail message field of the base Apex exception.
   */
  public static final String DEFAULT_MESSAGE = "Script-thrown exception";

  /**
   * No argument constructor.
   */
  private static final Signature NONE = SignatureFactory.create("<init>", VOID);

  /**
   * Message only constructor.
   */
  private static final Signature MESSAGE = SignatureFactory.create(
      "<init>", VOID, STRING);

  /**
   * Cause only constructor.
   */
  private static final Signature CAUSE = SignatureFactory.create("<init>", VOID,
      TypeInfos.EXCEPTION);

  /**
   * Message and cause constructor.
   */
  private static final Signature MESSAGE_CAUSE = SignatureFactory.create ("<init>",
      VOID, STRING, TypeInfos.EXCEPTION);

  /**
   * Name of the detail message field.
   */
  private static final String EXCEPTION_DETAIL_MESSAGE_FIELD_NAME = "sfdc_detailMessage";
  /**
   * Stores the default detail message into the detail message field.
   */
  public static final Emit PUT_DEFAULT_MESSAGE = createPutMessage(false);

  /**
   * Stores the passed message into the detail message field.
   */
  private static final Emit PUT_MESSAGE = createPutMessage(true);

  /**
   * The type of the parent cause. Different for Apex than other exceptions.
   */
  private final TypeInfo parentCauseType;

  /**
   * If the defining type is an ApexException.
   */
  private final boolean isApexBaseException;

  /**
   * The defining location.
   */
  private final Location loc;

  /**
   * The defining type.
   */
  private final TypeInfo definingType;

  /**
   * The list of generated methods.
   */
  private List<Method> methods;

  /**
   * Constructor.
   */
  UserExceptionMethods(AstNode node, Location loc) {
    // Every generated method is defined on this type, and each super constructor call targets this
    // type's direct supertype.
    definingType = node.getDefiningType();
    this.loc = loc;

    // The match is on Apex name rather than on TypeInfo identity, so any type whose Apex name
    // equals the internal Apex exception's name is treated as the base.
    isApexBaseException = Objects.equals(
        InternalTypeInfos.APEX_EXCEPTION.getApexName(),
        definingType.getApexName());
    // This type appears only in the super constructor descriptors of the two cause constructors:
    // (String, Throwable) for the base Apex exception, (String, Exception) for every other
    // exception.
    parentCauseType =
        isApexBaseException ? InternalTypeInfos.THROWABLE : TypeInfos.EXCEPTION;
  }

  /**
   * Loads this from slot 0, then either argument slot 1 or the default message, and PUTFIELDs the
   * pair into sfdc_detailMessage typed as String. When hasMessage is true it relies on slot 1
   * holding a String, which is the case for the message and message-cause constructors.
   */
  private static Emit createPutMessage(final boolean hasMessage) {
    return new Emit() {
      @Override
      public void emit(Emitter emitter) {
        // Apex Emit time location doesn't matter here
        Location loc = Locations.NONE;
        // The field owner is the emitter's current type at emit time, not definingType, so the two
        // static instances can serve any type being emitted.
        TypeInfo type = emitter.getType();

        // this
        emitter.emitVar(loc, Opcodes.ALOAD, 0);

        if (hasMessage) {
          emitter.emitVar(loc, Opcodes.ALOAD, 1);
        } else {
          emitter.push(loc, DEFAULT_MESSAGE);
        }

        emitter.emitField(
            loc,
            Opcodes.PUTFIELD,
            type.getBytecodeName(),
            EXCEPTION_DETAIL_MESSAGE_FIELD_NAME,
            STRING.getTypeSignature());
      }
    };
  }

  /**
   * Emits the given super-call body first, then the inherited constructor preamble, then the
   * detail message store (base Apex exception only), then a void RETURN. hasMessage must match
   * whether the constructor's slot 1 holds the String message.
   */
  private Statement createStatement(final Emit body, boolean hasMessage) {
    return new ConstructorPreambleStatement(this, loc, Statement.NOOP) {
      @Override
      public void emit(Emitter emitter) {
        // For ordinary exceptions, SystemModeEmit wraps the super call using the defining type and
        // the access evaluator's sharing default. The base Apex exception emits the super call
        // unwrapped.
        if (!isApexBaseException) {
          SystemModeEmit.emitter()
              .withType(
                  definingType,
                  emitter.getAccessEvaluator().isWithSharingByDefaultEnabled())
              .withBody(body).emit(emitter);
        } else {
          body.emit(emitter);
        }

        // constructor preamble
        super.emit(emitter);

        // if the type is Apex Exception - set the detail message
        if (isApexBaseException) {
          // For example, a message constructor call with "boom" stores "boom", while the
          // no-argument and cause constructors store DEFAULT_MESSAGE.
          if (hasMessage) {
            PUT_MESSAGE.emit(emitter);
          } else {
            PUT_DEFAULT_MESSAGE.emit(emitter);
          }
        }

        // return
        // Apex Emit time location doesn't matter here
        emitter.emit(Locations.NONE, Opcodes.RETURN);
      }
    };
  }

  /**
   * Even the no-argument form reaches the parent through the parent's (String) constructor,
   * passing DEFAULT_MESSAGE. It declares no parameters, and like the other three constructors its
   * info is built as a constructor named <init> with Generated.ANONYMOUS_PROXIED.
   */
  private Method noneConstructor(ModifierGroup modifiers) {
    Statement root = createStatement(
        new Emit() {
          @Override
          public void emit(Emitter emitter) {
            // Apex Emit time location doesn't matter here
            Location loc = Locations.NONE;

            // this
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            // Load up message
            emitter.push(loc, DEFAULT_MESSAGE);
            // Call super constructor
            emitter.emit(
                loc,
                ObjectEmitMethods
                    .constructor(definingType.parents().superType(), STRING));
          }
        }, false);
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setConstructor().setName("<init>").setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED), root);
  }

  /**
   * Forwards argument slot 1 unchanged to the parent's (String) constructor. The String parameter
   * is given through setHiddenParameterTypes, whereas initCause declares a named parameter through
   * setParameters.
   */
  private Method messageConstructor(ModifierGroup modifiers) {
    Statement root = createStatement(
        new Emit() {
          @Override
          public void emit(Emitter emitter) {
            // Apex Emit time location doesn't matter here
            Location loc = Locations.NONE;

            // this
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            // message
            emitter.emitVar(loc, Opcodes.ALOAD, 1);
            // Call super constructor
            emitter.emit(
                loc,
                ObjectEmitMethods
                    .constructor(definingType.parents().superType(), STRING));
          }
        }, true);
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setConstructor().setHiddenParameterTypes(STRING).setName("<init>")
            .setModifiers(modifiers).setGenerated(Generated.ANONYMOUS_PROXIED),
        root);
  }

  /**
   * Passes DEFAULT_MESSAGE together with the cause from slot 1 to the parent's (String,
   * parentCauseType) constructor. The declared parameter type is always Exception, even when the
   * super descriptor's cause type is Throwable.
   */
  private Method causeConstructor(ModifierGroup modifiers) {
    Statement root = createStatement(
        new Emit() {
          @Override
          public void emit(Emitter emitter) {
            // Apex Emit time location doesn't matter here
            Location loc = Locations.NONE;

            // this
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            // Load up message
            emitter.push(loc, DEFAULT_MESSAGE);
            // Load up cause
            emitter.emitVar(loc, Opcodes.ALOAD, 1);
            // Call super constructor
            emitter.emit(
                loc,
                ObjectEmitMethods.constructor(definingType.parents()
                    .superType(), STRING, parentCauseType));
          }
        }, false);
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setConstructor().setHiddenParameterTypes(TypeInfos.EXCEPTION)
            .setName("<init>").setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED), root);
  }

  /**
   * Pushes this, message (slot 1) and cause (slot 2) in that order, so the stack lines up with the
   * (String, parentCauseType) descriptor. Swapping the loads would hand the cause to the String
   * parameter.
   */
  private Method messageCauseConstructor(ModifierGroup modifiers) {
    Statement root = createStatement(
        new Emit() {
          @Override
          public void emit(Emitter emitter) {
            // Apex Emit time location doesn't matter here
            Location loc = Locations.NONE;

            // this
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            // message
            emitter.emitVar(loc, Opcodes.ALOAD, 1);
            // cause
            emitter.emitVar(loc, Opcodes.ALOAD, 2);
            // Call super constructor
            emitter.emit(
                loc,
                ObjectEmitMethods.constructor(definingType.parents()
                    .superType(), STRING, parentCauseType));
          }
        }, true);
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setConstructor()
            .setHiddenParameterTypes(STRING, TypeInfos.EXCEPTION)
            .setName("<init>").setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED), root);
  }

  /**
   * Reads the existing cause. If it is null, the code jumps to the label and sets the cause from
   * argument 1. If it is non-null, execution runs THROW_CAUSE_ALREADY_SET before reaching the
   * label. The Apex method returns void, and unlike the getters it declares a named parameter
   * "cause" of type Exception.
   */
  private Method initCause(ModifierGroup methodModifiers) {
    Statement root = new SimpleStatement(this, SimpleStatement.Returnable.YES) {
      @Override
      public void emit(Emitter emitter) {
        // Apex Emit time location doesn't matter here
        Location loc = Locations.NONE;

        // Jump to here to emit success
        Label branch = new Label();

        // Get this.cause
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // GET_CAUSE leaves the current cause on the stack, and the IFNULL below consumes it, so
        // the stack is empty again at the label.
        emitter.emit(loc, ThrowableEmitMethods.GET_CAUSE);

        // branch to success if this is null.
        emitter.emitJump(loc, Opcodes.IFNULL, branch);

        // Throw platform error
        emitter.emit(loc, SystemEmitMethods.THROW_CAUSE_ALREADY_SET);

        // anchor for the null branch
        emitter.emit(branch);

        // this
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // cause
        emitter.emitVar(loc, Opcodes.ALOAD, 1);

        // INIT_CAUSE leaves a return value on the stack, which the POP below discards because the
        // generated method is void.
        emitter.emit(loc, ThrowableEmitMethods.INIT_CAUSE);

        // pop return value
        emitter.emit(loc, Opcodes.POP);

        // return
        emitter.emit(loc, Opcodes.RETURN);
      }
    };
    return MethodFactory.create(this,
        StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setReturnType(VOID)
            .setParameters(
                Parameter
                    .builder()
                    .setName("cause")
                    .setType(TypeInfos.EXCEPTION)
                    .setDefiningType(definingType)
                    .build())
            .setName("initCause").setModifiers(methodModifiers)
            .setGenerated(Generated.ANONYMOUS), root);
  }

  /**
   * Returns whatever GET_CAUSE yields, declared as Exception. It is generated only for the base
   * Apex exception, alongside initCause.
   */
  private Method getCause(ModifierGroup methodModifiers) {
    Statement root = new SimpleStatement(this) {
      @Override
      public void emit(Emitter emitter) {
        // Apex Emit time location doesn't matter here
        Location loc = Locations.NONE;

        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        emitter.emit(loc, ThrowableEmitMethods.GET_CAUSE);
        emitter.emit(loc, Opcodes.ARETURN);
      }
    };
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setReturnType(TypeInfos.EXCEPTION).setName("getCause")
            .setModifiers(methodModifiers).setGenerated(Generated.ANONYMOUS),
        root);
  }

  /**
   * The returned String is a constant taken from the defining type's Apex name when the method is
   * emitted, so each exception type reports its own name rather than a runtime lookup.
   */
  private Method getTypeName(ModifierGroup methodModifiers) {
    Statement root = new SimpleStatement(this) {
      @Override
      public void emit(Emitter emitter) {
        // Apex Emit time location doesn't matter here
        Location loc = Locations.NONE;

        emitter.push(loc, definingType.getApexName());
        emitter.emit(loc, Opcodes.ARETURN);
      }
    };
    return MethodFactory.create(
        this,
        StandardMethodInfo.builder().setDefiningType(definingType)
            .setReturnType(STRING).setName("getTypeName")
            .setModifiers(methodModifiers).setGenerated(Generated.ANONYMOUS),
        root);
  }

  /**
   * Each of the four constructor signatures is looked up among the methods the type already
   * declares. A missing one is generated. An existing one is reported as already defined, unless
   * the code unit is file-based, in which case the declared constructor is kept silently and
   * nothing is generated for that shape. The list is rebuilt on every call.
   */
  public void createMethods(Errors errors) {
    Builder<Method> builder = ImmutableList.builder();
    // Generated constructors are always GLOBAL, whatever the type's own visibility, and are
    // located at the type's modifiers.
    ModifierGroup constructorModifiers = ModifierGroup.builder()
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, GLOBAL)
        .setLoc(definingType.getModifiers().getLoc()).build();
    // Affects only whether a user-declared constructor with a reserved signature is reported, not
    // whether it is replaced.
    boolean isFileBased = definingType.getCodeUnitDetails().isFileBased();
    MethodInfo method = definingType.methods().get(NONE);
    if (method == null) {
      builder.add(noneConstructor(constructorModifiers));
    } else if (!isFileBased) {
      errors.markInvalid(
          this,
          method.getLoc(),
          I18nSupport.getLabel(
              "invalid.exception.constructor.already.defined", NONE));
    }
    method = definingType.methods().get(MESSAGE);
    if (method == null) {
      builder.add(messageConstructor(constructorModifiers));
    } else if (!isFileBased) {
      errors.markInvalid(this, method.getLoc(),
          I18nSupport.getLabel(
              "invalid.exception.constructor.already.defined", MESSAGE));
    }
    method = definingType.methods().get(CAUSE);
    if (method == null) {
      builder.add(causeConstructor(constructorModifiers));
    } else if (!isFileBased) {
      errors.markInvalid(
          this,
          method.getLoc(),
          I18nSupport.getLabel(
              "invalid.exception.constructor.already.defined", CAUSE));
    }
    method = definingType.methods().get(MESSAGE_CAUSE);
    if (method == null) {
      builder.add(messageCauseConstructor(constructorModifiers));
    } else if (!isFileBased) {
      errors.markInvalid(this, method.getLoc(),
          I18nSupport.getLabel(
              "invalid.exception.constructor.already.defined", MESSAGE_CAUSE));
    }

    // Shared by initCause, getCause and, for types without @SfdcOnly, getTypeName.
    ModifierGroup methodModifiers = createMethodModifiers();
    if (isApexBaseException) {
      // init cause
      // get cause
      builder.add(initCause(methodModifiers), getCause(methodModifiers));
    }

    // Mocked code units get no getTypeName. Types carrying @SfdcOnly get modifiers that add
    // @SfdcOnly(false) to their getTypeName.
    if (!definingType.getCodeUnitDetails().isMocked()) {
    	// get type name
    	ModifierGroup getTypeNameMethodModifier =
    			definingType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) ?
    					createMethodModifiersForSfdcOnlyType():
    					methodModifiers;
    	builder.add(getTypeName(getTypeNameMethodModifier));
    }
    // Order of the built list: the generated constructors in NONE, MESSAGE, CAUSE, MESSAGE_CAUSE
    // order, then initCause and getCause, then getTypeName. Emit and traversal follow this order.
    methods = builder.build();
  }
  
  /**
   * Visibility follows the type: GLOBAL if the type is global, PUBLIC otherwise. The methods are
   * always marked override and virtual. The group is resolved before it is returned, so callers
   * receive resolved modifiers.
   */
  private ModifierGroup createMethodModifiers(){
	  // build up the modifiers
	  ModifierGroupBuilder builder = ModifierGroup
	      .builder()
	      .addModifiers(
	          definingType.getModifiers().has(GLOBAL) ? GLOBAL
	              : ModifierTypeInfos.PUBLIC,
	          ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, OVERRIDE, VIRTUAL)
	      .setLoc(definingType.getModifiers().getLoc());
	  // Only the base Apex exception's methods get @SfdcOnly(false) here. Other types get it only
	  // through the @SfdcOnly variant below.
	  if(isApexBaseException){
		  builder.addAnnotation(Annotations.APEX_SFDC_ONLY_FALSE);
	  }
	// inherit @NamespaceAccessible from the exception type
	  if (definingType.getModifiers().has(AnnotationTypeInfos.NAMESPACE_ACCESSIBLE)) {
	    // Unlike the annotation above, this one is resolved as it is added, so the generated
	    // methods inherit the type's @NamespaceAccessible.
	    builder.addAnnotationAndResolve(annotation(AnnotationTypeInfos.NAMESPACE_ACCESSIBLE.getApexName()));
	  }
	  return builder
	      .build()
	      .resolve();
  }
  
  // the method modifiers with an added @SfdcOnly(false) annotation
  private ModifierGroup createMethodModifiersForSfdcOnlyType(){
	  // Starts from a fresh copy of the regular method modifiers, adds @SfdcOnly(false), places
	  // the group at the type's modifiers and resolves it again.
	  return createMethodModifiers().copy()
	  .addAnnotation(Annotations.APEX_SFDC_ONLY_FALSE)
	  .setLoc(definingType.getModifiers().getLoc())
      .build()
      .resolve();
  }


  /**
   * The null check lets traversal run before createMethods has filled the list. visitEnd runs even
   * when visit returns false.
   */
  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      if (methods != null) {
        for (Method method : methods) {
          method.traverse(visitor, scope);
        }
      }
    }
    visitor.visitEnd(this, scope);
  }

  /**
   * Relies on createMethods having set the list, since there is no null check here.
   */
  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // An error on this node should be held within the definition
    if (scope.getErrors().isInvalid(this)) {
      // Once this node is marked invalid, none of the generated methods are validated.
      return;
    }
    for (Method method : methods) {
      method.validate(symbols, scope);
    }
  }

  @Override
  public Location getLoc() {
    // loc only places the generated statements; the node itself has no location. Any caller that
    // asks for one fails, so errors must be reported against other locations.
    throw new UnexpectedCodePathException();
  }

  /**
   * Returns null until createMethods runs.
   */
  @VisibleForTesting
  List<Method> getMethods() {
    return methods;
  }

  /**
   * Emits the generated methods in list order and adds no instructions of its own.
   */
  @Override
  public void emit(Emitter emitter) {
    for (Method method : methods) {
      method.emit(emitter);
    }
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }
}
