/*
 * Compiles triggers and an exception class against a small org that declares Account, marked
 * triggerable, and Contact, each with only an Id field, then checks the emitted trigger's metadata
 * and the located errors. Each compile passes every body as its own source without setting a
 * parser or validation settings, and runs the full compile.
 */
package apex.jorje.semantic.ast.compilation;

import static apex.jorje.semantic.symbol.resolver.ResolverTest.errors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.NoopCompilerProgressCallback;
import apex.jorje.tools.bytecodeVerifier.AsmBytecodeVerifier;

import host.OrgQueryValidator;
import host.OrgSymbolProvider;
import host.SettingsAccessEvaluator;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Triggers on the SObjects of a small org, and the exception constructor rule.
 */
class TriggerTest {
    private static ApexCompiler compile(String... bodies) {
        Properties org = new Properties();
        // Only Account has the triggerable key; Contact is declared but not marked, and a trigger
        // on Contact is rejected below.
        org.putAll(Map.of("sobject.Account", "Id:Id", "sobject.Account.triggerable", "true", "sobject.Contact", "Id:Id"));
        ApexCompiler compiler = ApexCompiler.builder()
            .setInput(new CompilationInput(
                Arrays.stream(bodies).map(body -> SourceFile.builder().setBody(body).build()).collect(Collectors.toList()),
                new OrgSymbolProvider(org, null), new SettingsAccessEvaluator(new Properties()), new OrgQueryValidator(),
                NoopCompilerProgressCallback.get()))
            .build();
        compiler.compile();
        return compiler;
    }

    @Test
    void triggerCompilesWithItsInfo() {
        ApexCompiler compiler = compile(String.join("\n",
            "trigger T on Account (before insert, after update) {",
            "    for (Account a : Trigger.new) {",
            "        if (Trigger.isUpdate) { System.debug(Trigger.oldMap.get(a.Id)); System.debug(null); }",
            "    }",
            "}"));
        assertThat(errors(compiler), is(empty()));
        CompilationOutput output = compiler.getCodeUnits().get(0).getOutput();
        new AsmBytecodeVerifier().verify(output.getBytes());
        // The trigger info names the SObject and lists the usages in header order, before insert
        // then after update.
        assertThat(output.getTriggerInfo().getEntityTypeInfo().getApexName(), is("Account"));
        assertThat(output.getTriggerInfo().getUsages().toString(), is("[BEFORE_INSERT, AFTER_UPDATE]"));
    }

    @Test
    void triggerAndExceptionErrorsAreLocated() {
        assertThat(errors(compile(
                "trigger A on Nope (before insert) { }",
                "trigger B on Contact (after insert) { }",
                "trigger C on Account (after insert, after insert, before undelete) { }",
                "trigger D on Account (before insert) { Trigger.new = null; }",
                "public class BadException extends Exception {\n    public BadException(String s) { }\n}")),
            containsInAnyOrder(
                "Line 1, column 9: Invalid type: Nope",
                "Line 1, column 9: Triggers are not supported on Contact.",
                "Line 1, column 9: Duplicate trigger usage: AFTER_INSERT",
                "Line 1, column 9: A trigger cannot run before undelete.",
                "Line 1, column 40: Expression cannot be assigned",
                "Line 2, column 12: Exception constructor already defined: <init>(String)"));
    }
}
