/*
 * Compiles Apex sources in memory against an empty org and checks the result two ways: by reading
 * each emitted class file with ASM after the bytecode verifier has passed it, and by comparing the
 * located error messages. Every compile goes through the four-argument compile helper, which
 * builds the ApexCompiler input from the source bodies and records each reported phase in the
 * shared progress list; the shorter helpers only pick the validation settings, stage and parser. A
 * test that reads progress must clear it first, because the list is static and keeps the phases of
 * every earlier compile in the run.
 */
package apex.jorje.semantic.ast.compilation;

import static apex.jorje.semantic.symbol.resolver.ResolverTest.errors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.ValidationSettings;
import apex.jorje.semantic.compiler.ValidationSettings.ValidationBehavior;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import host.OrgQueryValidator;
import host.OrgSymbolProvider;
import host.SettingsAccessEvaluator;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

class CompilationTest {
    /**
     * Filled by the progress callback of every compile in this class and cleared only by
     * compileStopsAtTheGivenStage, so its contents depend on which tests ran before.
     */
    private static final List<String> progress = new ArrayList<>();

    /**
     * Uses the server compile settings through EMIT; breakOnFirstErrorAgainstCollecting shows that
     * these settings can stop before errors that COLLECT_MULTIPLE_ERRORS reports.
     */
    private static ApexCompiler compile(ParserEngine.Type parser, String... bodies) {
        return compile(ValidationSettings.getServerCompileSettings(), CompilerStage.EMIT, parser, bodies);
    }

    /**
     * Like compile, but with COLLECT_MULTIPLE_ERRORS and the named parser, so that one source can
     * yield all of its errors.
     */
    private static ApexCompiler collect(String... bodies) {
        return compile(ValidationSettings.of(ValidationBehavior.COLLECT_MULTIPLE_ERRORS), CompilerStage.EMIT,
            ParserEngine.Type.NAMED, bodies);
    }

    private static ApexCompiler compile(ValidationSettings settings, CompilerStage stage, ParserEngine.Type parser,
                                        String... bodies) {
        // Each body becomes a separate source file, with only its body set.
        List<SourceFile> sources = Arrays.stream(bodies).map(body -> SourceFile.builder().setBody(body).build())
            .collect(Collectors.toList());
        // The symbol provider and the settings evaluator get blank Properties, so no custom
        // objects are declared; TriggerTest fills these Properties to declare SObjects.
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sources, new OrgSymbolProvider(new Properties(), null),
                new SettingsAccessEvaluator(new Properties()), new OrgQueryValidator(), new NoopCompilerProgressCallback() {
                    @Override
                    public void reportProgress(CodeUnit unit, String phase) {
                        // Appends one phase name per code unit, so two sources run through PARSE
                        // add PARSE twice.
                        progress.add(phase);
                    }
                }))
            .setParserType(parser)
            .setValidationSettings(settings)
            .build();
        // Errors are not thrown from here; callers read them from the compiler afterwards.
        compiler.compile(stage);
        return compiler;
    }

    /** The class files of a source without errors, top-level type first, each verified. */
    private static List<ClassNode> classes(ParserEngine.Type parser, String body) {
        ApexCompiler compiler = compile(parser, body);
        // Fails the test at once on any error, so callers can read the outputs without meeting a
        // missing class file.
        assertThat(errors(compiler), is(empty()));
        // Only the first code unit is read; its inner classes follow the top-level class in the
        // map's order, which is why the tests compare names with containsInAnyOrder.
        CompilationOutput output = compiler.getCodeUnits().get(0).getOutput();
        return Stream.concat(Stream.of(output), output.getInnerOutputs().values().stream())
            .map(CompilationTest::read).collect(Collectors.toList());
    }

    private static ClassNode read(CompilationOutput output) {
        // Verification runs before parsing, so a class that fails the bytecode verifier fails the
        // test even when no assertion looks at it.
        new AsmBytecodeVerifier().verify(output.getBytes());
        ClassNode node = new ClassNode();
        new ClassReader(output.getBytes()).accept(node, 0);
        return node;
    }

    /**
     * Each entry is the method name plus its JVM descriptor, which keeps overloads apart; for
     * example, a getter for Integer p becomes __sfdc_p()Ljava/lang/Integer;.
     */
    private static List<String> methods(ClassNode node) {
        return node.methods.stream().map(method -> method.name + method.desc).collect(Collectors.toList());
    }

    private static FieldNode field(ClassNode node, String name) {
        // A missing field ends the test with a NoSuchElementException instead of returning null.
        return node.fields.stream().filter(field -> field.name.equals(name)).findFirst().orElseThrow();
    }

    private static List<Object> annotation(List<AnnotationNode> annotations, String descriptor) {
        // ASM's values list alternates element names and values, so hasItems can match a name and
        // its value, such as withSharingType and WITHOUT, as separate items.
        return annotations.stream().filter(a -> a.desc.equals(descriptor)).findFirst().orElseThrow().values;
    }

    @Test
    void classGetsGeneratedMembersMetadataAndModifiers() throws Exception {
        List<ClassNode> classes = classes(ParserEngine.Type.NAMED, String.join("\n",
            "@IsTest(SeeAllData=true) public without sharing class Foo {",
            "    public Integer x = 5;",
            "    public Integer p { get; set; }",
            "    public String a { get; }",
            "    static String s = 'a';",
            "    public class Inner { }",
            "    public interface Api { }",
            "}"));
        ClassNode foo = classes.get(0);
        // Each property gets both a getter and a setter, even a, which declares only get; the
        // fields x and s add no methods, while clone and the static initializer are generated.
        assertThat(methods(foo), containsInAnyOrder("<init>()V", "<clinit>()V", "clone()Ljava/lang/Object;",
            "__sfdc_p()Ljava/lang/Integer;", "__sfdc_p(Ljava/lang/Integer;)V", "__sfdc_a()Ljava/lang/String;",
            "__sfdc_a(Ljava/lang/String;)V"));
        // The inner type names are joined with commas as Api,Inner, the reverse of their
        // declaration order here.
        assertThat(field(foo, "__sfdcInnerTypes").value, is("Api,Inner"));
        // __sfdcProperties holds Base64 text of a gzipped, Java-serialized object; decoding,
        // unzipping and deserializing, in that order, gives the name:type pairs, with a before p.
        assertThat(new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder()
            .decode((String) field(foo, "__sfdcProperties").value)))).readObject(), is("a:String,p:Integer"));
        assertThat(field(foo, "__sfdcProperties").access, is(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL));
        // The without sharing mode is stored in one annotation as withSharingType=WITHOUT; the
        // modifiers are stored as strings in another, with an annotation property written as
        // IsTest@SeeAllData.
        assertThat(annotation(foo.visibleAnnotations, "Lcom/salesforce/api/System/SfdcAdditionalInfo;"),
            hasItems("withSharingType", "WITHOUT"));
        assertThat(annotation(foo.visibleAnnotations, "Lcom/salesforce/api/runtime/ApexModifiers;"),
            hasItems("public", "withoutSharing", "IsTest", "IsTest@SeeAllData"));
        // There are three class files, Foo plus one each for the inner class and the interface,
        // named with the JVM's $ separator.
        assertThat(classes.stream().map(node -> node.name).collect(Collectors.toList()),
            containsInAnyOrder("Foo", "Foo$Api", "Foo$Inner"));
    }

    @Test
    void interfaceAndEnumCompile() {
        // The interface's class file carries the interface flag, and its method is abstract, with
        // the Apex Integer and String types mapped to their java.lang types.
        ClassNode shape = classes(ParserEngine.Type.NAMED, "public interface Shape { String name(Integer i); }").get(0);
        assertThat((shape.access & Opcodes.ACC_INTERFACE) != 0, is(true));
        MethodNode name = shape.methods.get(0);
        assertThat(name.name + name.desc, is("name(Ljava/lang/Integer;)Ljava/lang/String;"));
        assertThat((name.access & Opcodes.ACC_ABSTRACT) != 0, is(true));

        // Each enum constant becomes a public static final field, and the only methods are the two
        // initializers and toString.
        ClassNode color = classes(ParserEngine.Type.NAMED, "public enum Color { RED, GREEN }").get(0);
        assertThat(field(color, "GREEN").access, is(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL));
        assertThat(methods(color), containsInAnyOrder("<init>()V", "<clinit>()V", "toString()Ljava/lang/String;"));
    }

    @Test
    void exceptionGetsConstructorsAndTypeName() {
        // Extending Exception generates constructors that the source never declares, one for each
        // combination of an optional message String and an optional cause, plus getTypeName.
        ClassNode exception = classes(ParserEngine.Type.NAMED, "public class MyException extends Exception { }").get(0);
        assertThat(methods(exception), hasItems("<init>()V", "<init>(Ljava/lang/String;)V",
            "<init>(Lcom/salesforce/api/System/Exception;)V",
            "<init>(Ljava/lang/String;Lcom/salesforce/api/System/Exception;)V", "getTypeName()Ljava/lang/String;"));
    }

    @Test
    void anonymousBlockRunsAsStaticExecute() {
        // The anonymous parser puts the top-level statement into execute()V and keeps the declared
        // method twice; the second check requires every method to be static.
        ClassNode anonymous = classes(ParserEngine.Type.ANONYMOUS,
            "Integer x = twice(3);\nInteger twice(Integer i) { return i + i; }").get(0);
        assertThat(methods(anonymous), containsInAnyOrder("execute()V", "twice(Ljava/lang/Integer;)Ljava/lang/Integer;"));
        assertThat(anonymous.methods.stream().allMatch(method -> (method.access & Opcodes.ACC_STATIC) != 0), is(true));
    }

    @Test
    void modifierRules() {
        // Three modifier errors: the conflicting visibility at the start of the modifiers, a
        // sharing modifier on a method, and webservice in a non-global class, reported at the
        // method name w in column 31.
        assertThat(errors(compile(ParserEngine.Type.NAMED, String.join("\n",
                "public class Bad {",
                "    public private Integer x;",
                "    with sharing void m() { }",
                "    webservice static Integer w() { return 1; }",
                "}"))),
            containsInAnyOrder(
                "Line 2, column 5: Modifiers public and private cannot be used together.",
                "Line 3, column 5: Modifier withSharing is not allowed here.",
                "Line 4, column 31: A webservice method must be in a global class."));
    }

    @Test
    void annotationAndMemberRules() {
        // The duplicate field is reported at the second x's name (column 12), the bad property at
        // Foo inside the parentheses, and the unknown annotation at its @.
        assertThat(errors(compile(ParserEngine.Type.NAMED, String.join("\n",
                "public class Bad {",
                "    Integer x;",
                "    String x;",
                "    @IsTest(Foo=true) static void t() { }",
                "    @Bogus void u() { }",
                "}"))),
            containsInAnyOrder(
                "Line 3, column 12: Duplicate field: x",
                "Line 4, column 13: Invalid property Foo for annotation @IsTest.",
                "Line 5, column 5: Invalid annotation: Bogus"));
    }

    @Test
    void tearDownRule() {
        // collect is used so both errors appear: a parameter on a TearDown method, reported at the
        // name cleanUp in column 27, and TearDown on a field, reported at the annotation as a
        // disallowed modifier.
        assertThat(errors(collect(String.join("\n",
                "@IntegrationTest public class T {",
                "    @TearDown static void cleanUp(Integer x) { }",
                "    @TearDown Integer f;",
                "}"))),
            containsInAnyOrder("Line 2, column 27: A teardown method cannot have parameters.",
                "Line 3, column 5: Modifier TearDown is not allowed here."));
        // A parameterless static TearDown method in an IntegrationTest class compiles with no
        // errors.
        assertThat(errors(compile(ParserEngine.Type.NAMED,
                "@IntegrationTest public class T { @TearDown static void cleanUp() { } }")), is(empty()));
    }

    @Test
    void semanticErrorsAreLocated() {
        // Thirty-three parameters, p0 to p32, one more than the limit of 32 in the expected
        // message.
        String parameters = IntStream.range(0, 33).mapToObj(i -> "Integer p" + i).collect(Collectors.joining(", "));
        assertThat(errors(collect("public class A { private class In { static Integer s; } }", String.join("\n",
                "@RestResource public class Bad extends Nope implements INope {",
                "    public Undefined m(Undef2 p) { return null; }",
                "    Integer n() { }",
                "    void many(" + parameters + ") { }",
                "    A.In hidden; Undef3 pu { get; set; }",
                "    Integer ro { get; }",
                "    void s() { ro = 5; A.In v; }",
                "}"))),
            containsInAnyOrder(
                "Line 1, column 40: Invalid type: Nope",
                "Line 1, column 56: Invalid type: INope",
                "Line 2, column 12: Invalid type: Undefined",
                "Line 2, column 24: Invalid type: Undef2",
                "Line 3, column 13: Missing return statement: the method must return a value of type Integer.",
                "Line 4, column 10: Invalid number of parameters: a method can have at most 32.",
                "Line 5, column 5: Type is not visible: A.In",
                "Line 5, column 18: Invalid type: Undef3",
                "Line 1, column 37: Modifier static is not allowed here.",
                "Line 7, column 24: Type is not visible: A.In",
                "Line 7, column 16: Property ro has no set accessor and cannot be assigned.",
                "Line 1, column 1: Missing required annotation property: urlMapping"));
    }

    @Test
    void breakOnFirstErrorAgainstCollecting() {
        String bad = "class Bad { Nope x; }";
        String header = "Line 1, column 7: A top-level type must be public or global.";
        // With the server settings, only the top-level visibility error is reported for this
        // source.
        assertThat(errors(compile(ParserEngine.Type.NAMED, bad)), contains(header));
        // Collecting also reports the unknown type Nope at column 13.
        assertThat(errors(collect(bad)), contains(header, "Line 1, column 13: Invalid type: Nope"));
    }

    @Test
    void compileStopsAtTheGivenStage() {
        ValidationSettings server = ValidationSettings.getServerCompileSettings();
        String[] sources = {"public class Good { }", "public class Bad { Nope x; }"};
        // progress is shared by every compile in this class, so it is cleared before the phases
        // are counted.
        progress.clear();
        assertThat(errors(compile(server, CompilerStage.PARSE, ParserEngine.Type.NAMED, sources)), is(empty()));
        // There is one PARSE entry per source and nothing after it, so stopping at PARSE reports
        // no error even for Bad.
        assertThat(progress, contains("PARSE", "PARSE"));
        ApexCompiler validated = compile(server, CompilerStage.VALIDATE, ParserEngine.Type.NAMED, sources);
        // Validation reports Bad's unknown type once.
        assertThat(errors(validated), contains("Line 1, column 20: Invalid type: Nope"));
        // Stopping at VALIDATE emits no class file, so the first code unit has no output.
        assertThat(validated.getCodeUnits().get(0).getOutput(), is(nullValue()));
    }
}
