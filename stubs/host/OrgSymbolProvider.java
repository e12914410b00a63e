package host;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ParentTable;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Splitter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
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
 * </pre>
 * A type it does not know is looked up as {@code <Name>.cls} in the source folder, if one is given,
 * and handed to the compiler through {@code CompilerService.attachSource}.
 */
public class OrgSymbolProvider implements SymbolProvider {
    private final Properties org;
    private final Path sourceFolder;
    /** The SObjects made so far, by lower-case name, so each name is one type. */
    private final Map<String, SObjectTypeInfo> sobjects = new HashMap<>();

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

    /** The value of a key, matching the key without regard to case. */
    private String get(String key) {
        for (String name : org.stringPropertyNames()) {
            if (name.equalsIgnoreCase(key)) {
                return org.getProperty(name);
            }
        }
        return null;
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo contextType, String name) {
        TypeInfo sobject = getSObjectType(contextType, name);
        if (sobject != null || sourceFolder == null || name.contains("/") || name.contains("$")) {
            return sobject;
        }
        Path file = sourceFolder.resolve(name + ".cls");
        try (var files = Files.list(sourceFolder)) {
            file = files.filter(f -> f.getFileName().toString().equalsIgnoreCase(name + ".cls"))
                .findFirst().orElse(null);
            if (file == null) {
                return null;
            }
            SourceFile source = SourceFile.builder().setBody(Files.readString(file)).build();
            return symbols.getCompilerService().attachSource(symbols, source, name.toLowerCase(Locale.ROOT));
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
            String name = org.stringPropertyNames().stream()
                .filter(k -> k.equalsIgnoreCase("sobject." + sobject)).findFirst().get().substring("sobject.".length());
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

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo contextType, Namespace ns, String type) {
        String facets = get("component." + ns.getNameLower() + "." + type);
        if (facets == null) {
            return null;
        }
        return VfComponentTypeInfo.builder()
            .setFacets(Splitter.on(',').trimResults().omitEmptyStrings().splitToList(facets))
            .setApexName("Component." + ns + "." + type)
            .setBytecodeName("com/salesforce/api/Component/" + ns.getNameLower() + "/" + type)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setParents(ParentTable.NONE)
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
