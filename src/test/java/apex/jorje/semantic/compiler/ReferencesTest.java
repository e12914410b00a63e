/*
 * Checks how the compiler pulls in types that were not passed as sources, and which external
 * references it records for each unit. Missing types come either from .cls files in a JUnit
 * temporary folder handed to the org symbol provider, or from a provider overridden to return a
 * unit compiled earlier. Attached units are appended to the compiler's code units after the given
 * ones, and reference lists are matched in order.
 */
package apex.jorje.semantic.compiler;

import static apex.jorje.semantic.matchers.IsTypedExternalDependency.matching;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import host.OrgQueryValidator;
import host.OrgSymbolProvider;
import host.SettingsAccessEvaluator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReferencesTest {
    /**
     * A new empty folder is created for each test; tests write the files the provider should find
     * there before compiling.
     */
    @TempDir
    Path folder;

    private ApexCompiler compile(String... bodies) {
        return compile(new OrgSymbolProvider(org(), folder), bodies);
    }

    /**
     * Org metadata as properties: Account has a String Name field and allows triggers, and Contact
     * has an Account lookup. The query, the trigger and the c.Account.Name chain rely on these.
     */
    private static Properties org() {
        Properties org = new Properties();
        org.setProperty("sobject.Account", "Name:String");
        org.setProperty("sobject.Account.triggerable", "true");
        org.setProperty("sobject.Contact", "Account:Account");
        return org;
    }

    /**
     * Builds a compiler with empty settings and compiles once; callers then read errors, units and
     * references from it.
     */
    private static ApexCompiler compile(SymbolProvider provider, String... bodies) {
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(
                Arrays.stream(bodies).map(body -> SourceFile.builder().setBody(body).build()).collect(Collectors.toList()),
                provider, new SettingsAccessEvaluator(new Properties()),
                new OrgQueryValidator(), NoopCompilerProgressCallback.get()))
            .build();
        compiler.compile();
        return compiler;
    }

    /** Helper is only in the source folder: it is attached, compiled, and referenced. */
    @Test
    void referencesToOtherUnitsAndHost() throws Exception {
        Files.writeString(folder.resolve("Helper.cls"),
            "public class Helper { public Integer n = 1; public static Integer twice(Integer x) { return x; } }");
        // Main yields one reference for each use: DML on Contact, the query on Account, the two
        // hops of c.Account.Name, and three uses of Helper.
        ApexCompiler compiler = compile(
            "public class Main { static String f(Contact c) { insert c; Object q = [SELECT Name FROM Account]; return c.Account.Name + Helper.twice(new Helper().n); } }",
            "trigger T on Account (before insert) { }");
        assertThat(compiler.getErrors(), is(empty()));
        // Index 2: the two given sources come first, and Helper, found only in the folder, is
        // appended after them.
        assertThat(compiler.getCodeUnits().get(2).getOutput().getType().getApexName(), is("Helper"));
        Map<String, List<ExternalDependency>> references = compiler.getReferences();
        // The hops differ: Contact.Account is not reached via a foreign key and is not last, while
        // Account.Name is reached through the key and ends the chain.
        assertThat(references.get("Main"), contains(
            matching().withTypeName("Contact").withDmlOperation(DmlOperation.INSERT).build(),
            matching().withTypeName("Account").build(),
            matching().withTypeName("Contact").withFieldName("Account").withNonReferenceViaForeignKey().withNotLast().build(),
            matching().withTypeName("Account").withFieldName("Name").withReferenceViaForeignKey().withIsLast().build(),
            matching().withTypeName("Helper").build(),
            matching().withTypeName("Helper").withFieldName("n").withIsLast().build(),
            matching().withTypeName("Helper").build()));
        // Triggers are keyed under a prefixed name, and besides the Account target one reference
        // carries no type.
        assertThat(references.get("__sfdc_trigger.T"), contains(matching().withTypeName("Account").build(),
            instanceOf(UntypedExternalDependency.class)));
    }

    /** A is attached while Main validates, and B while A resolves. */
    @Test
    void attachedUnitAttachesAnother() throws Exception {
        Files.writeString(folder.resolve("A.cls"), "public class A extends B { public Integer y; }");
        Files.writeString(folder.resolve("B.cls"), "public virtual class B { public Integer x; }");
        // Resolving A's superclass attaches B while A is itself being attached; the unit order
        // shows that nesting.
        ApexCompiler compiler = compile("public class Main { Integer m() { A a = new A(); return a.x; } }");
        assertThat(compiler.getErrors(), is(empty()));
        assertThat(compiler.getCodeUnits().stream().map(unit -> unit.getOutput().getType().getApexName())
            .collect(Collectors.toList()), contains("Main", "A", "B"));
    }

    @Test
    void unitDependingOnBrokenUnitGetsError() {
        ApexCompiler compiler = compile("public class Broken { public static Integer x() { return 'a'; } }",
            "public class User { Integer y = Broken.x(); }", "public class Holder { void m(Broken b) { } }");
        // Units 1 and 2 use Broken through a call and through a parameter type. Each gets only the
        // dependent-class error, never Broken's own String-to-Integer error.
        for (CodeUnit unit : compiler.getCodeUnits().subList(1, 3)) {
            assertThat(unit.getErrors().get().stream().map(CompilationException::getMessage).collect(Collectors.toList()),
                contains("Dependent class is invalid and needs recompilation: Broken"));
        }
    }

    /** A unit compiled earlier is attached when the host is asked for its type. */
    @Test
    void prebuiltUnitIsAttached() {
        CodeUnit helper = compile("public class Helper { public static Integer one() { return 1; } }").getCodeUnits().get(0);
        // With a null folder there are no files, so the overridden find is the only source of
        // Helper. It answers only to the lowercase name, which the passing test shows the resolver
        // asks for, and returns null otherwise.
        ApexCompiler compiler = compile(new OrgSymbolProvider(org(), null) {
            @Override
            public TypeInfo find(SymbolResolver symbols, TypeInfo contextType, String name) {
                return name.equals("helper") ? symbols.getCompilerService().attachCodeUnit(symbols, helper) : null;
            }
        }, "public class User { Integer y = Helper.one(); }");
        assertThat(compiler.getErrors(), is(empty()));
        // The attached unit is the very same object, found again by its type.
        assertThat(compiler.getCodeUnit(helper.getType()), is(helper));
        assertThat(compiler.getReferences().get("User"), contains(matching().withTypeName("Helper").build()));
    }
}
