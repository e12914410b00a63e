/*
 * Compiles Apex sources with ResolverTest's shared helpers, loads the generated bytecode into a
 * private class loader, and runs it through reflection. The tests check both the return values and
 * the calls recorded in ApexRuntime.CALLS. Each running test follows the same order: compile,
 * assert there are no compile errors, clear the recorded calls, then load a class and invoke its
 * method. The last test runs nothing and instead checks the exact error messages, in order, for a
 * class full of type errors.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.semantic.symbol.resolver.ResolverTest.compile;
import static apex.jorje.semantic.symbol.resolver.ResolverTest.errors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import com.salesforce.api.runtime.ApexRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Statements and expressions, compiled and run.
 */
class StatementsTest {
    /** Defines the verified classes of the units and loads the named one. */
    private static Class<?> load(ApexCompiler compiler, String name) throws ClassNotFoundException {
        // Maps binary class names to bytecode; it is filled before the loader is built and only
        // read afterwards.
        Map<String, byte[]> classes = new HashMap<>();
        // Walks each code unit's top-level output plus the outputs of its inner types, so nested
        // Apex classes, exceptions and enums can be loaded as well.
        for (CompilationOutput each : compiler.getCodeUnits().stream().map(CodeUnit::getOutput)
                .flatMap(output -> Stream.concat(Stream.of(output), output.getInnerOutputs().values().stream())).toList()) {
            // Each class goes through the bytecode verifier before it is stored, so every run also
            // checks that the generated code verifies.
            new AsmBytecodeVerifier().verify(each.getBytes());
            // Bytecode names use slashes, and swapping them for dots gives the binary name that
            // loadClass passes to findClass, so lookups hit this map.
            classes.put(each.getType().getBytecodeName().replace('/', '.'), each.getBytes());
        }
        // A fresh loader per call means static fields such as Calc.runs start from their initial
        // values. The loader delegates to the test's loader first, so only names the parent cannot
        // find reach findClass.
        return new ClassLoader(StatementsTest.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String className) throws ClassNotFoundException {
                byte[] bytes = classes.get(className);
                // Names this compile did not produce fail with the standard exception.
                if (bytes == null) {
                    throw new ClassNotFoundException(className);
                }
                // Classes referenced from a defined class resolve through this same loader, so all
                // units see each other.
                return defineClass(className, bytes, 0, bytes.length);
            }
        }.loadClass(name);
    }

    /**
     * The expected string traces as follows. The sum of 0, 2 and 4 is 6, and 5 / 2 as a Decimal is
     * 2.5. checks is true, so 'ABC' == 'abc' must compare true. sign(-1) and sign(0) give '-0'.
     * new Calc() runs this(2), which sets total to 2 and then to 3. There are three values. runs
     * is 1 because the loader is fresh. GREEN is printed, and both comparisons with the unassigned
     * n give false.
     */
    @Test
    void runsStatementsAndExpressions() throws Exception {
        ApexCompiler compiler = compile(String.join("\n",
            "public class Calc {",
            "    public class CalcException extends Exception { String d() { return sign(1) + getMessage(); } }",
            "    enum Color { RED, GREEN }",
            "    static Integer runs = 0;",
            "    Integer total;",
            "    public Calc() { this(2); }",
            "    public Calc(Integer start) { super(); total = start; this.total = total + 1; }",
            "    public static String run(String name) {",
            "        runs = runs + 1;",
            "        List<Integer> values = new List<Integer>();",
            "        Integer i = 0, n;",
            "        while (i < 3) { values.add(i * 2); i = i + 1; }",
            "        Long sum = 0L;",
            "        for (Long v : values) { sum = sum + v; }",
            "        Decimal half = 5;",
            "        half = half / 2;",
            "        Boolean checks = 'ABC' == 'abc' && !(sum <= 5) && values.get(2) === values.get(2);",
            "        System.debug(-sum + 0.5d);",
            "        try1(name);",
            "        return name + ' ' + sum + ' ' + half + ' ' + checks + ' ' + sign(-1) + sign(half - half)",
            "            + ' ' + new Calc().total + ' ' + values.size() + ' ' + runs + Color.GREEN + (n < 1 || n >= 1);",
            "    }",
            "    static String sign(Double n) {",
            "        if (n < 0) { return '-'; } else if (n == 0) { return '0'; }",
            "        return '+';",
            "    }",
            "    static void try1(String name) {",
            "        CalcException e = new CalcException('bad ' + name);",
            "        e.initCause(new CalcException('c'));",
            "        System.debug(e.d() + e.getCause().getMessage());",
            "        if (name == 'boom') { throw e; }",
            "    }",
            "}"));
        assertThat(errors(compiler), is(empty()));
        // CALLS is shared static state, so it is cleared right before the run whose calls are
        // checked.
        ApexRuntime.CALLS.clear();

        Object result = load(compiler, "Calc").getMethod("run", String.class).invoke(null, "x");

        assertThat(result, is("x 6 2.5 true -0 3 3 1GREENfalse"));
        // Only debug entries are compared, in order. -6 + 0.5 gives -5.5. Then try1 prints d(),
        // which is '+' plus 'bad x', followed by the cause message 'c'. name is not 'boom', so
        // nothing is thrown.
        assertThat(ApexRuntime.CALLS.stream().filter(call -> call.startsWith("debug")).collect(Collectors.toList()),
            contains("debug -5.5", "debug +bad xc"));
    }

    /** A declared constructor calls the super constructor before the initializers, as a generated one does. */
    @Test
    void runsInitializersAfterTheSuperCall() throws Exception {
        // In R01, b is a + 1 = 2 because field initializers run in order. Sub's super(5) calls the
        // overridden peek while c is still null, then c becomes 5 + 10 = 15. InitException gives
        // 'm4' + 3. A no-argument super() leaves 'Script-thrown exception'. CException's cause
        // reads 'm1'. DException gives 'd' and a default-message cause. FException's k is 3 before
        // its body adds 1.
        ApexCompiler compiler = compile(String.join("\n",
            "public class R01 {",
            "    public Integer a = 1;",
            "    public Integer b = a + 1;",
            "    public R01() { }",
            "    public virtual class Base {",
            "        public Integer seen;",
            "        public Base(Integer n) { seen = n; peek(); }",
            "        public virtual void peek() { }",
            "    }",
            "    public class Sub extends Base {",
            "        Integer c = seen + twice();",
            "        public Sub() { super(5); }",
            "        Integer twice() { return seen * 2; }",
            "        public override void peek() { System.debug(c); }",
            "    }",
            "    public class InitException extends Exception {",
            "        String m = getMessage() + 3;",
            "        public InitException(Integer x) { super('m' + x); }",
            "    }",
            "    public class AException extends Exception { public AException(Integer c) { super(); } }",
            "    public class CException extends Exception { public CException(Integer c) { super(new InitException(c)); } }",
            "    public class DException extends Exception { public DException(Integer c) { super('d', new AException(1)); } }",
            "    public class FException extends Exception { public Integer k = 3; public FException(Integer c) { k = k + c; } }",
            "    public static String run() { return new R01().b + ' ' + new Sub().c + ' ' + new InitException(4).m",
            "        + new AException(1).getMessage() + new CException(1).getCause().getMessage()",
            "        + new DException(2).getMessage() + new DException(2).getCause().getMessage() + new FException(1).k; }",
            "}"));
        assertThat(errors(compiler), is(empty()));
        ApexRuntime.CALLS.clear();

        assertThat(load(compiler, "R01").getMethod("run").invoke(null), is("2 15 m43Script-thrown exceptionm1dScript-thrown exception4"));
        // hasItem rather than contains, because other calls may be recorded and only the null
        // printed by peek matters here.
        assertThat(ApexRuntime.CALLS, hasItem("debug null"));
    }

    @Test
    void genericTypesBehindTheSetting() throws Exception {
        // Declares a generic class, a user of it, a generic interface, a concrete implementation,
        // and a subclass that both extends Box and implements Holder.
        String[] sources = {
            "public class Box<T> { public T value; public Box(T v) { value = v; } public T get() { return value; } }",
            "public class BoxUser { public String run() { Box<String> b = new Box<String>('x'); Holder<String> h ="
                + " new StringHolder(); Wrap<String> w = new Wrap<String>('w'); Holder<String> hw = w; Box<String> bw = w;"
                + " return b.get() + b.value + h.get() + w.get() + w.value + hw.get() + bw.get(); } }",
            "public interface Holder<T> { T get(); }",
            "public class StringHolder implements Holder<String> { public String get() { return 's'; } }",
            "public class Wrap<U> extends Box<U> implements Holder<U> { public Wrap(U x) { super(x); } }"};
        Properties settings = new Properties();
        // This key reaches the SettingsAccessEvaluator built in ResolverTest.compile, and it is
        // what lets these type parameters compile.
        settings.setProperty("hasApexParameterizedTypes", "true");
        ApexCompiler compiler = compile(settings, sources);
        assertThat(errors(compiler), is(empty()));

        Class<?> user = load(compiler, "BoxUser");

        // run is an instance method, so a BoxUser is constructed first. The result is 'x' twice
        // from Box, 's' from StringHolder, then 'w' four times read through Wrap, Holder and Box
        // references.
        assertThat(user.getMethod("run").invoke(user.getConstructor().newInstance()), is("xxswwww"));
        // StringHolder is fetched through BoxUser's own loader because the parent loader cannot
        // see generated classes.
        assertThat(user.getClassLoader().loadClass("StringHolder").getDeclaredField("__sfdcParameterizedTypes"),
            is(notNullValue()));
        // Without the setting, each declaring unit fails at its type name's column: 14 after
        // 'public class', 18 after 'public interface'. BoxUser and StringHolder get a
        // dependent-class error instead, and the errors follow source order.
        assertThat(errors(compile(sources)), contains(
            "Line 1, column 14: Type parameters are not supported here.",
            "Dependent class is invalid and needs recompilation: Box",
            "Line 1, column 18: Type parameters are not supported here.",
            "Dependent class is invalid and needs recompilation: Holder",
            "Line 1, column 14: Type parameters are not supported here."));
    }

    @Test
    void reportsTypeErrors() {
        ApexCompiler compiler = compile(String.join("\n",
            "public class Bad {",
            "    Integer f = 'x';",
            "    static void a() { undefinedVar = 1; }",
            "    static void b() { this.toString(); }",
            "    static Integer c() { return; }",
            "    static void d() { if (1) {} }",
            "    static void e() { throw 'x'; }",
            "    static void f() { insert 5; }",
            "    static void g() { Integer x; Integer x; }",
            "    static void h() { Boolean b = 1 + true; }",
            "    static void i() { super(); }",
            "    static void j() { for (String s : new List<Integer>()) {} }",
            "    static void k() { Boolean b = 'a' < 1; }",
            "    static void l(Integer a, String a) { }",
            "    public class Oops extends Exception { }",
            "}"));
        // Each method breaks exactly one rule. contains checks order, so the naming error on Oops
        // comes first, ahead of the member errors, which follow line order.
        assertThat(errors(compiler), contains(
            "Line 15, column 18: Exception classes must extend Exception and have a name ending in 'Exception': Bad.Oops",
            "Line 2, column 17: Illegal assignment from String to Integer",
            "Line 3, column 23: Variable does not exist: undefinedVar",
            "Line 4, column 23: Cannot use this in static context",
            "Line 5, column 26: Missing return value: the method must return Integer",
            "Line 6, column 27: Condition must be a Boolean: Integer",
            "Line 7, column 23: Only exceptions can be thrown: String",
            "Line 8, column 23: DML requires an SObject or a list of SObjects: Integer",
            "Line 9, column 42: Duplicate variable: x",
            "Line 10, column 35: Arithmetic expressions must use numeric arguments: Integer and Boolean",
            "Line 11, column 23: this(...) and super(...) may only be the first statement of a constructor",
            "Line 12, column 35: Loop variable must be able to hold the elements of List<Integer>, not String",
            "Line 13, column 35: Comparison arguments must be compatible types: String, Integer",
            "Line 14, column 30: Duplicate variable: a"));
    }
}
