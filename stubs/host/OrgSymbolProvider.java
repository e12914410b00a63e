/*
 * Answers the compiler's questions about org types from the loaded properties, matching every key
 * without regard to case by scanning all property names. A lookup through find tries an SObject
 * first; only when none matches, a source folder is set and the name holds no slash or dollar sign
 * does it search the folder for a matching .cls file, attaching it once per compiler service and
 * file. SObject types are cached by lower-case name, and each field's type is a value type or,
 * failing that, another SObject resolved by the same method. Component lookups build a new type on
 * each call.
 */
package host;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VfComponentFields;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ParentTable;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Splitter;

import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the host platform's symbol provider. It answers from a small org description, a
 * properties file:
 * <pre>
 * sobject.Account=Name:String,AnnualRevenue:Decimal,Parent:Account   SObject fields (name:type)
 * sobject.Account.triggerable=true                                    may have triggers
 * sobject.Order_Event__e.platformEvent=true                           a platform event
 * label.greeting=Hello                                                a custom label
 * page.HelloPage=/apex/HelloPage                                      a Visualforce page
 * component.c.panel=header,footer                                     a component and its facets
 * component.c.panel.attributes=title                                  its String attributes
 * </pre>
 * A type it does not know is looked up as {@code <Name>.cls} in the source folder, if one is given,
 * and handed to the compiler through {@code CompilerService.attachSource}.
 */
public class OrgSymbolProvider implements SymbolProvider {
    private final Properties org;
    private final Path sourceFolder;
    /** The SObjects made so far, by lower-case name, so each name is one type. */
    private final Map<String, SObjectTypeInfo> sobjects = new HashMap<>();
    /** The types attached so far, by compile and file, so a file that fails is not attached again. */
    private final Map<List<Object>, TypeInfo> attached = new HashMap<>();

    public OrgSymbolProvider(Properties org, Path sourceFolder) {
        this.org = org;
        this.sourceFolder = sourceFolder;
    }

    public static OrgSymbolProvider load(Path orgFile, Path sourceFolder) throws IOException {
        Properties org = new Properties();
        try (Reader reader = Files.newBufferedReader(orgFile)) {
            org.load(reader);
        }
        return new OrgSymbolProvider(org, sourceFolder);
    }

    Properties org() {
        return org;
    }

    /** The key as the file spells it, matching it without regard to case; null if absent. */
    private String key(String key) {
        return org.stringPropertyNames().stream().filter(key::equalsIgnoreCase).findFirst().orElse(null);
    }

    private String get(String key) {
        String name = key(key);
        return name == null ? null : org.getProperty(name);
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo contextType, String name) {
        TypeInfo sobject = getSObjectType(contextType, name);
        if (sobject != null || sourceFolder == null || name.contains("/") || name.contains("$")) {
            return sobject;
        }
        try (var files = Files.list(sourceFolder)) {
            Path file = files.filter(f -> f.getFileName().toString().equalsIgnoreCase(name + ".cls"))
                .findFirst().orElse(null);
            if (file == null) {
                return null;
            }
            List<Object> key = List.of(symbols.getCompilerService(), file);
            if (!attached.containsKey(key)) {
                SourceFile source = SourceFile.builder().setBody(Files.readString(file))
                    .setKnownName(file.getFileName().toString()).build();
                attached.put(key, symbols.getCompilerService().attachSource(symbols, source, name.toLowerCase(Locale.ROOT)));
            }
            return attached.get(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo contextType, String sobject) {
        String fields = get("sobject." + sobject);
        if (fields == null) {
            return null;
        }
        return sobjects.computeIfAbsent(sobject.toLowerCase(Locale.ROOT), key -> {
            String name = key("sobject." + sobject).substring("sobject.".length());
            boolean triggerable = Boolean.parseBoolean(get("sobject." + name + ".triggerable"));
            boolean platformEvent = Boolean.parseBoolean(get("sobject." + name + ".platformEvent"));
            return SObjectTypeInfo.builder()
                .setMetadata(new SObjectTypeInfo.Metadata() {
                    @Override
                    public boolean calculateIsAccessibleWhenUntrusted(TypeInfo referencingType) {
                        return true;
                    }

                    @Override
                    public boolean isTriggerable() {
                        return triggerable;
                    }

                    @Override
                    public boolean isPlatformEvent() {
                        return platformEvent;
                    }
                })
                .setApexName(name)
                .setBytecodeName("com/salesforce/api/Schema/" + name)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setParents(ParentTable.of(TypeInfos.SOBJECT))
                .setFields(type -> createFields(type, fields))
                .buildResolved();
        });
    }

    /** A field's type is a value type name or another SObject of the org (a foreign key). */
    private FieldTable createFields(TypeInfo sobject, String fields) {
        FieldTable table = new FieldTable();
        for (String field : Splitter.on(',').trimResults().omitEmptyStrings().split(fields)) {
            int colon = field.indexOf(':');
            String typeName = field.substring(colon + 1);
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(typeName.toLowerCase(Locale.ROOT));
            table.add(StandardFieldInfo.builder()
                .setDefiningType(sobject)
                .setName(field.substring(0, colon))
                .setType(type != null ? type : getSObjectType(sobject, typeName))
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .build());
        }
        return table;
    }

    /** A trigger's target SObject, as a metadata item. */
    @Override
    public ExternalDependency findMetadataDependency(SymbolResolver symbols, TypeInfo referencingType,
            UntypedExternalDependency.DependencyType dependencyType, String lowerCaseFullName) {
        return getSObjectType(referencingType, lowerCaseFullName) == null ? null
            : new UntypedExternalDependency(dependencyType, lowerCaseFullName);
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo contextType, Namespace ns, String type) {
        String key = "component." + ns.getNameLower() + "." + type, facets = get(key), attributes = get(key + ".attributes");
        if (facets == null) {
            return null;
        }
        return VfComponentTypeInfo.builder()
            .setFacets(Splitter.on(',').trimResults().omitEmptyStrings().splitToList(facets))
            .setFields(t -> {
                FieldTable fields = VfComponentFields.create((VfComponentTypeInfo) t);
                for (String name : attributes == null ? new String[0] : attributes.split(",")) {
                    fields.add(DynamicFieldInfo.builder().setDefiningType(t).setType(TypeInfos.STRING)
                        .setModifiers(ModifierGroups.ONLY_GLOBAL).setName(name).setAllowedInVfExpressions()
                        .setLoadEmitter((e, info, c) -> {
                            e.push(c.loc, name);
                            e.emit(c.loc, new AsmMethod(Opcodes.INVOKEVIRTUAL, t.getBytecodeName(), "getAttribute",
                                "(Ljava/lang/String;)Ljava/lang/String;"));
                        }).build());
                }
                return fields;
            })
            .setApexName("Component." + ns + "." + type)
            .setBytecodeName("com/salesforce/api/Component/" + ns.getNameLower() + "/" + type.toLowerCase(Locale.ROOT))
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setParents(ParentTable.of(InternalTypeInfos.APEX_PAGES_COMPONENT))
            .buildResolved();
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo contextType, Namespace ns, String flowName) {
        return null;
    }

    @Override
    public TypeInfo getAggregateResultType(TypeInfo contextType) {
        return null;
    }

    @Override
    public String getPageReference(TypeInfo contextType, String name) {
        return get("page." + name);
    }

    @Override
    public boolean hasLabelField(TypeInfo contextType, Namespace namespace, String field) {
        return get("label." + field) != null;
    }

    @Override
    public String getQuickAction(TypeInfo contextType, String objectName, String actionName) {
        return null;
    }

    @Override
    public boolean isDynamicTypeNamespace(String namespace) {
        return false;
    }

    @Override
    public boolean isDynamicTypeNamespace(String namespace, String typename) {
        return false;
    }
}
