/*
 * Provides the compile helpers that other tests import, and tests name binding through full
 * compiles. compile builds an org from properties and runs the compiler once on the given sources:
 * an Account object with Name and Parent fields, a label, a page, and a component with two facets
 * and an attribute. errors flattens the messages, and code lists a unit method's calls and string
 * constants so tests can see what each name was bound to.
 */
package apex.jorje.semantic.symbol.resolver;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import host.OrgQueryValidator;
import host.OrgSymbolProvider;
import host.SettingsAccessEvaluator;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Binding of type names, methods and variables, through the compiler.
 */
public class ResolverTest {
    /**
     * Uses no settings, so features gated by settings stay off.
     */
    public static ApexCompiler compile(String... bodies) {
        return compile(new Properties(), bodies);
    }

    /**
     * Settings reach only the access evaluator; the org properties are the same for every caller,
     * and the provider gets no source folder.
     */
    public static ApexCompiler compile(Properties settings, String... bodies) {
        Properties org = new Properties();
        org.setProperty("sobject.Account", "Name:String,Parent:Account");
        org.setProperty("sobject.Account.triggerable", "true");
        org.setProperty("label.greeting", "Hello");
        org.setProperty("page.HelloPage", "/apex/HelloPage");
        org.setProperty("component.c.panel", "header,footer");
        org.setProperty("component.c.panel.attributes", "title");
        List<SourceFile> sources = Arrays.stream(bodies).map(body -> SourceFile.builder().setBody(body).build())
            .collect(Collectors.toList());
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(sources, new OrgSymbolProvider(org, null),
                new SettingsAccessEvaluator(settings), new OrgQueryValidator(), NoopCompilerProgressCallback.get()))
            .build();
        compiler.compile();
        return compiler;
    }

    public static List<String> errors(ApexCompiler compiler) {
        return compiler.getErrors().stream().map(CompilationException::getMessage).collect(Collectors.toList());
    }

    /** The calls (owner.name descriptor) and string constants in a unit's method, verified. */
    public static List<String> code(ApexCompiler compiler, int unit, String method) {
        // unit indexes getCodeUnits, so 0 is the first source given.
        byte[] bytes = compiler.getCodeUnits().get(unit).getOutput().getBytes();
        new AsmBytecodeVerifier().verify(bytes);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        // Takes the first method with this name, so among overloads or several constructors only
        // one is listed; a missing method throws.
        MethodNode code = node.methods.stream().filter(m -> m.name.equals(method)).findFirst().orElseThrow();
        // A method call becomes owner.name plus its descriptor, and an LDC becomes its constant's
        // string form. Every other instruction maps to null and is dropped, and order is kept.
        return StreamSupport.stream(code.instructions.spliterator(), false)
            .map(insn -> insn instanceof MethodInsnNode call ? call.owner + "." + call.name + call.desc
                : insn instanceof LdcInsnNode ldc ? String.valueOf(ldc.cst) : null)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    @Test
    void callsBindToTheMostSpecificOverload() {
        ApexCompiler compiler = compile(
            "public virtual class Base { public virtual Integer m() { return 1; } public Integer n(Object o) { return 2; }"
                + " public Base(String s) { } }",
            "public class Sub extends Base { public Sub() { super('x'); } public override Integer m() { return 3; }"
                + " Integer n(String s) { return 4; } Integer k() { return m() + n(1) + n('a') + new Inner().j(); }"
                + " public class Inner { Integer j() { return t; } } static Integer t = 5; }");
        assertThat(errors(compiler), is(empty()));
        // n(1) binds to Base.n(Object) because an Integer is not a String, while n('a') takes the
        // more specific Sub.n(String). m() binds to Sub's override, and the inner class is owned
        // as Sub$Inner.
        assertThat(code(compiler, 1, "k"), hasItems("Sub.m()Ljava/lang/Integer;", "Base.n(Ljava/lang/Object;)Ljava/lang/Integer;",
            "Sub.n(Ljava/lang/String;)Ljava/lang/Integer;", "Sub$Inner.j()Ljava/lang/Integer;"));
        // Sub's constructor passes 'x' to Base's String constructor.
        assertThat(code(compiler, 1, "<init>"), hasItems("Base.<init>(Ljava/lang/String;)V"));
    }

    @Test
    void namesThatBindToNothingAreErrors() {
        // Both f overloads fit two Strings equally, and none takes an Integer. A.p is private,
        // A.Nope is undeclared, and i is an instance field read in static g. q repeats the
        // parameter, my__m has a double underscore, and B.s has no field nope. A.In x binds
        // without error.
        assertThat(errors(compile(
                "public class A { private static void p() { } public class In { } }", String.join("\n",
                "public class B {",
                "  static void f(Object a, String b) { } static void f(String a, Object b) { }",
                "  Integer i;",
                "  static void g(Integer q) { f('a', 'b'); f(1); A.p(); A.In x; A.Nope y; Integer z = i; Integer q = 1; }",
                "  void my__m() { }",
                "  static B s; Object o = B.s.nope;",
                "}"))),
            containsInAnyOrder(
                "Line 4, column 30: Ambiguous method call: B.f(String, String)",
                "Line 4, column 43: Method does not exist or incorrect signature: B.f(Integer)",
                "Line 4, column 49: Method is not visible: A.p()",
                "Line 4, column 64: Invalid type: A.Nope",
                "Line 4, column 86: Variable does not exist: i",
                "Line 4, column 97: Duplicate variable: q",
                "Line 5, column 8: Invalid identifier 'my__m': it must start with a letter, contain only letters,"
                    + " digits and single underscores, and not end with an underscore.",
                "Line 6, column 26: Variable does not exist: nope"));
    }

    @Test
    void triggerLabelPageAndFacetVariables() {
        ApexCompiler compiler = compile(
            "trigger T on Account (before insert) { List<Account> a = Trigger.new; Boolean b = Trigger.isInsert;"
                + " String s = Label.greeting; PageReference p = Page.HelloPage; }",
            "public class Vf { void m(Component.c.panel p) { ApexPages.Component h = p.facets.header; p.facets.footer = h;"
                + " p.facets.header = p; } }");
        assertThat(errors(compiler), is(empty()));
        // Runtime helper calls appear in code() with this owner prefix.
        String runtime = "com/salesforce/api/runtime/ApexRuntime.";
        // Trigger.new and Label.greeting become runtime lookups given string constants, and
        // isInsert is passed in lowercase. Page.HelloPage compiles to the page URL from the org
        // plus a PageReference constructor call.
        assertThat(code(compiler, 0, "execute"), hasItems("new", runtime + "getTriggerVariable(Ljava/lang/String;)Ljava/lang/Object;",
            "isinsert", "greeting", runtime + "getExternalLabel(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
            "/apex/HelloPage", "com/salesforce/api/System/PageReference.<init>(Ljava/lang/String;)V"));
        String panel = "com/salesforce/api/Component/c/panel.";
        // Reading a facet calls getFacet with its name, and assigning one calls setFacet with the
        // value first and the name second.
        assertThat(code(compiler, 1, "m"), hasItems("header", panel + "getFacet(Ljava/lang/String;)Lcom/salesforce/api/ApexPages/Component;",
            "footer", panel + "setFacet(Lcom/salesforce/api/ApexPages/Component;Ljava/lang/String;)V"));
    }
}
