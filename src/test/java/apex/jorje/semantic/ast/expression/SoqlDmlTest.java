/*
 * Compiles classes that use SOQL, DML and component expressions through ResolverTest's helpers.
 * They are checked three ways: by running the query method against the recording runtime, by the
 * instruction items that code returns, and by located error messages.
 */
package apex.jorje.semantic.ast.expression;

import static apex.jorje.semantic.symbol.resolver.ResolverTest.code;
import static apex.jorje.semantic.symbol.resolver.ResolverTest.compile;
import static apex.jorje.semantic.symbol.resolver.ResolverTest.errors;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.compiler.ApexCompiler;

import com.salesforce.api.runtime.ApexRuntime;

import org.junit.jupiter.api.Test;

/**
 * Components, SOQL and DML through the compiler; labels and pages are in ResolverTest.
 */
class SoqlDmlTest {
    @Test
    void queryRunsWithItsBindValues() throws Exception {
        // The query text must come back unchanged in the runtime's record, including the escaped
        // LIKE pattern and every trailing clause.
        String query = "SELECT Name, Parent.Name FROM Account USING SCOPE mine WHERE (Name LIKE 'A\\_%' OR Name = :n)"
            + " AND Name != :k ORDER BY Name DESC LIMIT 5 OFFSET 1 FOR VIEW UPDATE TRACKING ALL ROWS";
        ApexCompiler compiler = compile("public class Q { public static List<SObject> q(String n) { Integer k = 3; return ["
            + query + "]; } }");
        assertThat(errors(compiler), is(empty()));
        byte[] bytes = compiler.getCodeUnits().get(0).getOutput().getBytes();
        code(compiler, 0, "q");
        // A null name makes defineClass take the class name from the bytes.
        var loader = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        };
        ApexRuntime.CALLS.clear();
        loader.define().getMethod("q", String.class).invoke(null, "x");
        // The record is the query text followed by its bind values in order of appearance: :n as
        // the argument x, and :k as the local 3.
        assertThat(ApexRuntime.CALLS, hasItem("query " + query + " [x, 3]"));
    }

    @Test
    void dmlAndComponentExpressionsCompile() {
        // Component.c.panel and Component.C.Panel name the same class; update as user and upsert
        // as system pass USER and SYSTEM alongside the value.
        ApexCompiler compiler = compile("public class D { String d(Account x, List<Account> xs) { insert x;"
            + " update as user xs; upsert as system x; delete xs; undelete x; Component.c.panel c = new Component.C.Panel();"
            + " c.expressions.title = '{!x}'; return c.expressions.title; } }");
        assertThat(errors(compiler), is(empty()));
        String dml = "(Ljava/lang/Object;Ljava/lang/String;)V", runtime = "com/salesforce/api/runtime/ApexRuntime.";
        String panel = "com/salesforce/api/Component/c/panel.";
        // hasItems ignores order, so this checks that each runtime call, constant and panel method
        // occurs, not their sequence; the expression title is set and then read by name.
        assertThat(code(compiler, 0, "d"), hasItems(runtime + "insert" + dml, "USER", runtime + "update" + dml, "SYSTEM",
            runtime + "upsert" + dml, runtime + "delete" + dml, runtime + "undelete" + dml, panel + "<init>()V", "{!x}",
            "title", panel + "setExpression(Ljava/lang/String;Ljava/lang/String;)V", "title",
            panel + "getExpression(Ljava/lang/String;)Ljava/lang/String;"));
    }

    @Test
    void unknownNamesAndBadOperandsAreLocatedErrors() {
        // contains requires the errors in exactly this order, which follows their position in the
        // source: a missing label, page and facet, assignment to a label, DML on a String, and an
        // unknown column.
        assertThat(errors(compile(String.join("\n", "public class E { void e(Component.c.panel c) {",
                "  String l = System.Label.nope; PageReference p = Page.Nope; ApexPages.Component f = c.facets.nope;",
                "  Label.greeting = 'x'; insert 'x'; List<Account> a = [SELECT Nope FROM Account]; } }"))),
            contains("Line 2, column 14: Label not found: nope", "Line 2, column 51: Page not found: Nope",
                "Line 2, column 86: Variable does not exist: nope", "Line 3, column 3: Expression cannot be assigned",
                "Line 3, column 25: DML requires an SObject or a list of SObjects: String",
                "Line 3, column 55: No such column 'Nope' on entity 'Account'."));
    }
}
