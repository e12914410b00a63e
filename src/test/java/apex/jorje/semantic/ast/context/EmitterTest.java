/*
 * Compiles a with-sharing class, checks its class file version and line set, then loads it in a
 * new class loader and calls it on both the return path and the throw path. The runtime's recorded
 * calls show that the sharing mode is pushed before the body and popped after it each time.
 */
package apex.jorje.semantic.ast.context;

import static apex.jorje.semantic.symbol.resolver.ResolverTest.compile;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import com.salesforce.api.runtime.ApexRuntime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.BitSet;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

class EmitterTest {
    /**
     * A with-sharing method runs its body between a push and a pop of the sharing mode; the JVM
     * (which verifies the class as it loads it) runs the pop on return and on throw.
     */
    @Test
    void sharingModeIsRestoredOnReturnAndThrow() throws Exception {
        ApexCompiler compiler = compile(String.join("\n",
            "public with sharing class Foo {",
            "    public static String f(Boolean fail) {",
            "        if (fail) {",
            "            throw new Exception('boom');",
            "        }",
            "        return 'done';",
            "    }",
            "}"));
        assertThat(compiler.getErrors(), is(empty()));
        CompilationOutput output = compiler.getCodeUnits().get(0).getOutput();
        byte[] bytes = output.getBytes();
        new AsmBytecodeVerifier().verify(bytes);
        // readShort(6) reads the major version, which follows the four-byte magic and the two-byte
        // minor version; it must be Java 5's.
        assertThat(new ClassReader(bytes).readShort(6), is((short) Opcodes.V1_5));
        // The bits mark the Apex lines that carry code, 1, 3, 4 and 6 (the class header, the if,
        // the throw and the return), so the word is 2 + 8 + 16 + 64 = 90.
        assertThat(output.getLines(), is(BitSet.valueOf(new long[] {1L << 1 | 1L << 3 | 1L << 4 | 1L << 6})));

        // The anonymous subclass exposes the protected defineClass, so Foo is defined straight
        // from the emitted bytes with the test's loader as parent.
        Class<?> foo = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass("Foo", bytes, 0, bytes.length);
            }
        }.define();
        Method f = foo.getMethod("f", Boolean.class);
        // This first call runs before CALLS is cleared, so the checks below see the calls of a
        // single later invocation.
        f.invoke(null, false);
        ApexRuntime.CALLS.clear();
        assertThat(f.invoke(null, false), is("done"));
        assertThat(ApexRuntime.CALLS, contains("setupTestLimits", "pushSystemMode WITH", "popSystemMode WITH"));

        ApexRuntime.CALLS.clear();
        // The Apex throw arrives as the cause of the reflection wrapper, and the recorded calls
        // still end with the pop.
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class, () -> f.invoke(null, true));
        assertThat(thrown.getCause(), instanceOf(com.salesforce.api.System.Exception.class));
        assertThat(ApexRuntime.CALLS, contains("setupTestLimits", "pushSystemMode WITH", "popSystemMode WITH"));
    }
}
