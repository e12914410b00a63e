/*
 * Wraps one parsed annotation as a semantic AST node that binds it to an annotation type, checks
 * it, and writes it into bytecode. The constructor gathers the explicit parameters into a
 * case-insensitive map. resolve(Version) then binds the type, using the standard table or an
 * unresolved placeholder, and adds default-valued parameters. validate and emit both dereference
 * getType(), so resolve has to run before either. A bare string parameter changes later behaviour:
 * it lets an unresolved annotation pass validation with only a log entry, and it suppresses
 * emission unless the type forces it.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Logger;

public class Annotation extends ModifierOrAnnotation {
    public static final String VALUE = "value";
    private static final Logger LOGGER = Logger.getLogger(Annotation.class.getName());

    /*
     * The raw {@link apex.jorje.data.ast.Modifier.Annotation} this node wraps. {@link #resolve(Version)}
     * binds it to a {@link ModifierOrAnnotationTypeInfo} and fills in default property values.
     */
    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    /**
     * Keyed by parameter name without regard to case. It holds the explicit parameters from the
     * constructor plus the defaults that resolve adds.
     */
    private final Map<String, AnnotationParameter> parameters;
    /**
     * True when some parameter was a bare string. In that case validate logs an unresolved type
     * instead of marking it invalid, and emit skips the annotation unless the type forces string
     * emission.
     */
    private final boolean canIgnoreIfInvalid;

    // The type that declares this annotation; returned by getDefiningType().
    private TypeInfo definingType;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {

        this.astAnnotation = astAnnotation;

        // Because keys ignore case, "Value" and "value" share one entry. A later duplicate
        // replaces the earlier one.
        Map<String, AnnotationParameter> parameters = MoreMaps.newCaseInsensitiveMap();
        boolean canIgnoreIfInvalid = false;

        for (apex.jorje.data.ast.AnnotationParameter parameter :
                AstNodes.filterNotNull(astAnnotation.parameters)) {
            // The |= means one bare-string parameter is enough to set the flag for the whole
            // annotation.
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // A bare string is expected to be the only parameter. It is stored under VALUE
                    // as a string value, so getParameter("value") finds it just as it would a
                    // key-value form.
                    assert astAnnotation.parameters.size() == 1;
                    parameters.put(VALUE,
                            AnnotationParameter.create(Annotation.this, x.loc, VALUE,
                                    AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    parameters.put(x.key.getValue(),
                            AnnotationParameter.create(Annotation.this, x.loc, x.key.getValue(), x.value));
                    return false;
                }
            });
        }

        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Child parameters are visited only when the visitor accepts this node, but visitEnd runs
        // in either case.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();

        if (!getType().isResolved()) {
            if (!canIgnoreIfInvalid) {
                errors.markInvalid(this,
                        I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.getValue()));
            } else {
                // Unresolved annotations with a plain string parameter are tolerated and only logged.
                LOGGER.info("INVALID ANNOTATION!!! W-3993237 we allow it but it should be removed. defining type: "
                        + definingType + " name: " + astAnnotation.name.getValue() + " location: "
                        + astAnnotation.loc);
            }
            // Returning here skips the parameter and required-property checks, so nothing is
            // checked against a placeholder type.
            return;
        }

        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // Defaults were already added by resolve, so a required property that has a default is
        // never reported missing. Each missing required property gets its own error.
        Predicate<AnnotationProperty> missingProperty = prop -> !parameters.containsKey(prop.getName());
        Predicate<AnnotationProperty> isRequired = AnnotationProperty::isRequired;

        getType().getProperties().values().stream()
                .filter(missingProperty.and(isRequired))
                .forEach(prop -> scope.getErrors()
                        .markInvalid(this,
                                I18nSupport.getLabel("annotation.property.missing", prop.getName())));

        // A single invalid parameter makes the whole annotation invalid.
        if (errors.isInvalid(parameters.values())) {
            errors.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (getType().isBytecodeVisible() && (!canIgnoreIfInvalid || getType().shouldForceEmitAnnotationString())) {
            emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getType().getBytecodeName(), true);
            // Sorting by NAME_COMPARATOR makes the emitted order independent of map order.
            // Parameters whose property says not to emit are dropped after sorting.
            parameters.values().stream()
                    .sorted(AnnotationParameter.NAME_COMPARATOR)
                    .filter(parameter -> parameter.getProperty().shouldEmit())
                    .forEach(parameter -> parameter.emit(emitter));
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    /**
     * The defining type is also included in the log message that validate writes for a tolerated
     * unresolved annotation.
     */
    public void setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
    }

    @Override
    public Location getLoc() {
        return astAnnotation.loc;
    }

    public void resolve(Version version) {
        // Once a type is set, later calls do nothing, so defaults are added only once per node.
        if (getType() != null) {
            return;
        }

        // Bind the standard annotation type, or an unresolved one if the name is unknown.
        ModifierOrAnnotationTypeInfo standardTypeInfo =
                TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.getValue());
        // An unknown name falls back to the unresolved placeholder, so getType() is non-null after
        // this line.
        setType(MoreObjects.firstNonNull(standardTypeInfo, UnresolvedTypeInfoFactory.getAnnotation()));

        Predicate<AnnotationProperty> missingProperty = prop -> !parameters.containsKey(prop.getName());
        Predicate<AnnotationProperty> hasDefault = AnnotationProperty::hasDefaultValue;

        // Populate missing parameters that have default values.
        getType().getProperties().values().stream()
                .filter(missingProperty.and(hasDefault))
                .forEach(prop -> {
                    // The default is looked up for the given version and stored as a string value
                    // at Locations.NONE. For example, an absent property that has a default gains
                    // an entry under its own name.
                    AnnotationParameter parameter =
                            AnnotationParameter.createDefault(this, Locations.NONE, prop.getName(),
                                    AnnotationValue._StringAnnotationValue(Locations.NONE,
                                            prop.getDefaultValue().get(version).toString()));
                    parameters.put(prop.getName(), parameter);
                });
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // The lookup ignores case and finds both explicit and defaulted parameters. It returns
        // null when neither exists.
        return parameters.get(name);
    }

    public Collection<AnnotationParameter> getParameters() {
        // Map.values() is a view backed by the parameter map, not a snapshot.
        return parameters.values();
    }

    public apex.jorje.data.ast.Modifier.Annotation getAstAnnotation() {
        return astAnnotation;
    }
}
