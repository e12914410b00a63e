/*
 * Carries extra metadata for a compiled type and writes it into that type's generated class
 * through ASM. The Builder collects the defining Compilation, its inner types and its properties.
 * emit turns the properties into a compressed Base64 string and hands it to AdditionalInfoEmit,
 * which writes each piece of metadata as a private static final String constant field, skipping
 * absent ones. emitAnnotation separately adds a runtime-visible annotation holding the package id
 * and sharing type. Both write into the class writer of the context on top of the emitter's type
 * stack when they are called.
 */
package apex.jorje.semantic.ast.compilation;

import apex.common.base.MoreStrings;
import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterator.BitSetIterator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;

class AdditionalInfo implements AstNode {

  /**
   * Names of the String constant fields written by AdditionalInfoEmit.write; each is written only
   * when there is a value to record.
   */
  static final String INNER_TYPES = "__sfdcInnerTypes";
  static final String PROPERTIES = "__sfdcProperties";
  static final String PARAMETERIZED_TYPES = "__sfdcParameterizedTypes";
  static final String ADDITIONAL_CODE_LOCATIONS = "_sfdcAdditionalCodeLocations";
  static final String SUPPRESSED_CODE_LOCATIONS = "_sfdcSuppressedCodeLocations";

  /**
   * The fields are static, so the value passed to visitField becomes the field's constant value,
   * which ASM records only for static fields.
   */
  static final int MODIFIERS = Opcodes.ACC_FINAL | Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC;
  /**
   * Keys of the annotation entries that emitAnnotation writes.
   */
  static final String ALL_PACKAGE_ID = "pacAllPackageId";
  static final String WITH_SHARING_TYPE = "withSharingType";

  private final TypeInfo type;

  /**
   * Both lists are held as passed to the Builder, not copied.
   */
  private final List<Compilation> innerTypes;
  private final List<Property> properties;
  private final Location loc;

  private AdditionalInfo(Builder builder) {
    this.type = builder.node.getDefiningType();
    this.loc = builder.node.getLoc();
    this.properties = builder.properties;
    this.innerTypes = builder.innerTypes;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * No children are visited; the inner types and properties are used only when emitting.
   */
  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // NOP
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // A generic defining type is flagged when the access evaluator's hasApexParameterizedTypes
    // setting does not allow its type parameters.
    if (GenericTypeInfoUtil.isGenericType(type)
        && !GenericTypeInfoUtil.typeParametersAllowed(
            symbols.getAccessEvaluator().hasApexParameterizedTypes(), type)) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.parameters.not.supported"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // A null encoding (no properties, an oversized result or an IOException) makes
    // AdditionalInfoEmit leave out the properties field.
    String propertiesEncoding = encode(emitter, createPropertiesString());
    new AdditionalInfoEmit(this, propertiesEncoding, emitter).emit(emitter);
  }

  @Override
  public TypeInfo getDefiningType() {
    return type;
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  private String encode(Emitter emitter, String value) {
    try {
      // Null or empty input yields null, so no field is written.
      if (Strings.isNullOrEmpty(value)) {
        return null;
      }
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipStream);

      // Closing the object stream also closes the GZIP stream, which writes its trailer;
      // toByteArray must come after the close or the data would be incomplete.
      objectOutputStream.writeObject(value);
      objectOutputStream.close();

      String base64Str = Base64.getEncoder().encodeToString(stream.toByteArray());

      // Base64 output is ASCII, so its length equals its byte count, and a class-file constant
      // string holds at most 65535 bytes; at 65536 or more the node is marked invalid instead.
      if (base64Str.length() < 65536) {
        return base64Str;
      }

      emitter
          .getCodeUnit()
          .getErrors()
          .markInvalid(this, I18nSupport.getLabel("invalid.metadata.too.large"));
      return null;

    } catch (IOException x) {
      emitter
          .getCodeUnit()
          .getErrors()
          .markInvalid(this, I18nSupport.getLabel("unexpected.error", x.getMessage()));
      return null;
    }
  }

  private String createPropertiesString() {
    // An empty list gives null, which encode passes through, so no properties field is emitted.
    if (properties.isEmpty()) {
      return null;
    }

    // Sorting by PropertyInfo.NAME_COMPARATOR makes the encoded string independent of declaration
    // order.
    return properties
        .stream()
        .map(Property::getInfo)
        .sorted(PropertyInfo.NAME_COMPARATOR)
        .map(PropertyInfo::encode)
        .collect(MoreStrings.ON_COMMA);
  }

  /**
   * Writes the annotation only when there is a package id or a sharing type other than INHERIT;
   * the sharing type is resolved with the emitter's with-sharing-by-default setting.
   */
  void emitAnnotation(Emitter emitter) {
    Map<String, String> params = new HashMap<>();

    String allPackageId = type.getCodeUnitDetails().getSource().getAllPackageId();
    SharingType sharingType = SharingTypeCalculator.get().resolve(type, emitter.getAccessEvaluator().isWithSharingByDefaultEnabled());

    if (allPackageId != null) {
      params.put(ALL_PACKAGE_ID, allPackageId);
    }

    if (sharingType != null && sharingType != SharingType.INHERIT) {
      params.put(WITH_SHARING_TYPE, sharingType.name());
    }

    if (!params.isEmpty()) {
      TypeStack.TypeContext context = emitter.getTypeStack().peek();

      AnnotationVisitor av = context
              .getClassWriter()
              .visitAnnotation(InternalTypeInfos.SFDC_ADDITIONAL_TYPE.getTypeSignature(), true);

      for (Map.Entry<String, String> param : params.entrySet()) {
        av.visit(param.getKey(), param.getValue());
      }

      av.visitEnd();
    }
  }

  /**
   * node must be set before build, which reads its defining type and location; the assert checks
   * this only when assertions are enabled, and otherwise a missing node fails with a
   * NullPointerException in the constructor.
   */
  static class Builder {
    /**
     * Empty defaults mean unset inner types or properties emit nothing.
     */
    private List<Compilation> innerTypes = ImmutableList.of();
    private List<Property> properties = ImmutableList.of();
    private Compilation node;

    private Builder() {}

    AdditionalInfo build() {
      assert node != null : "defining type was not set for additional info";
      return new AdditionalInfo(this);
    }

    Builder setDefiningNode(Compilation node) {
      this.node = node;
      return this;
    }

    Builder setInnerTypes(List<Compilation> innerTypes) {
      this.innerTypes = innerTypes;
      return this;
    }

    Builder setProperties(List<Property> properties) {
      this.properties = properties;
      return this;
    }
  }

  /** Emitter for {@link AdditionalInfo}. Visible for testing. */
  @VisibleForTesting
  static class AdditionalInfoEmit implements Emit {
    private final TypeInfo type;
    private final List<Compilation> innerTypes;
    private final String propertiesEncoding;
    private final TypeStack.TypeContext context;

    /**
     * The type context is read here, so later writes go to the class writer that was on top of the
     * type stack when AdditionalInfo.emit ran.
     */
    private AdditionalInfoEmit(AdditionalInfo info, String propertiesEncoding, Emitter emitter) {
      this.propertiesEncoding = propertiesEncoding;
      this.context = emitter.getTypeStack().peek();
      this.type = info.type;
      this.innerTypes = info.innerTypes;
    }

    /**
     * Renders a type for the parameterized-types field, writing void as "void" wherever it occurs.
     * Types without void use their bytecode name; otherwise the root type's bytecode name is
     * followed by the recursively rendered arguments, wrapped in $$l and $$r and separated by $$c.
     * For example, arguments X and void give root name + $$l + X's name + $$c + void + $$r.
     */
    private static String toBytecodeWithSpecialVoid(TypeInfo type) {
      if (!containsVoidTypeArgument(type)) {
        return type.getBytecodeName();
      } else if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)) {
        return "void";
      } else {
        return GenericTypeInfoUtil.getRootType(type).getBytecodeName()
            + type
                .getTypeArguments()
                .stream()
                .map(AdditionalInfoEmit::toBytecodeWithSpecialVoid)
                .collect(Collectors.joining("$$c", "$$l", "$$r"));
      }
    }

    /**
     * Depth-first check for void as the type itself or as any nested type argument.
     */
    private static boolean containsVoidTypeArgument(TypeInfo type) {
      if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)) {
        return true;
      } else {
        for (TypeInfo argumentType : type.getTypeArguments()) {
          if (containsVoidTypeArgument(argumentType)) {
            return true;
          }
        }
        return false;
      }
    }

    @Override
    public void emit(Emitter emitter) {
      write(PROPERTIES, propertiesEncoding);

      // Parameterized interfaces are recorded only for classes.
      if (type.getUnitType() == UnitType.CLASS) {
        emitGenericTypes();
      }
      emitInnerTypes();

      emitBitSet(ADDITIONAL_CODE_LOCATIONS, context.getAdditionalCodeLocations());
      emitBitSet(SUPPRESSED_CODE_LOCATIONS, context.getSuppressedCodeLocations());
    }

    private void emitGenericTypes() {
      // Nothing is written unless at least one immediate interface is generic; then every
      // immediate interface is listed, sorted by plain bytecode name but rendered with
      // toBytecodeWithSpecialVoid.
      boolean hasGenericType =
          MoreIterables.ensureAny(type.parents().immediateInterfaces(), GenericTypeInfoUtil::isGenericType);
      if (!hasGenericType) {
        return;
      }
      String value =
          type.parents()
              .immediateInterfaces()
              .stream()
              .sorted(Comparator.comparing(TypeNameProvider::getBytecodeName))
              .map(AdditionalInfoEmit::toBytecodeWithSpecialVoid)
              .collect(MoreStrings.ON_COMMA);
      write(PARAMETERIZED_TYPES, value);
    }

    private void emitInnerTypes() {
      if (innerTypes.isEmpty()) {
        return;
      }
      List<String> innerTypeList = new ArrayList<>(innerTypes.size());

      // Each inner type contributes its code unit name, and sorting makes the value independent of
      // the list order.
      for (Compilation compilation : innerTypes) {
        innerTypeList.add(compilation.getOutput().getType().getCodeUnitDetails().getName());
      }

      Collections.sort(innerTypeList);

      write(INNER_TYPES, Joiner.on(",").join(innerTypeList));
    }

    private void emitBitSet(String name, BitSet bitSet) {
      if (bitSet.isEmpty()) {
        return;
      }
      // The field value is the items BitSetIterator yields for the set, joined with commas.
      String value = Joiner.on(",").join(new BitSetIterator(bitSet));
      write(name, value);
    }

    /**
     * A null value means nothing to record, so no field is created.
     */
    private void write(String field, String value) {
      if (value == null) {
        return;
      }
      context
          .getClassWriter()
          .visitField(MODIFIERS, field, TypeInfos.STRING.getTypeSignature(), null, value)
          .visitEnd();
    }
  }
}
