/*
 * Exercises the parser alone, with no semantic checks. It parses bodies as named units or
 * anonymous blocks and inspects tree nodes, literal values, source locations, collected comments
 * and parse errors. The helpers handle the repeated steps: unit insists on no errors, error takes
 * the first error of an anonymous block, and kinds reduces nodes to simple class names so member
 * and statement order can be compared as strings.
 */
package apex.jorje.semantic.compiler.parser;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.lessThanOrEqualTo;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.errors.UserError;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine.HiddenTokenBehavior;
import apex.jorje.semantic.compiler.parser.ParserEngine.SoqlParserType;
import apex.jorje.semantic.compiler.parser.ParserEngine.Type;
import apex.jorje.services.exception.ParseException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ParserEngineTest {
    private static ParserOutput parse(Type type, String body) {
        return ParserEngine.get(type).parse(SourceFile.builder().setBody(body).build());
    }

    /** Parses without errors and returns the unit. */
    private static CompilationUnit unit(Type type, String body) {
        ParserOutput output = parse(type, body);
        assertThat(output.getParseErrors(), is(empty()));
        return output.getUnit();
    }

    /** The first error of an anonymous block; a dropped bad token may cause a syntax error after it. */
    private static ParseException error(String body) {
        List<ParseException> errors = parse(Type.ANONYMOUS, body).getParseErrors();
        // The body is used as the assertion reason, so a failure names the input that parsed
        // cleanly.
        assertThat(body, errors.isEmpty(), is(false));
        return errors.get(0);
    }

    private static List<String> kinds(List<?> nodes) {
        return nodes.stream().map(node -> node.getClass().getSimpleName()).collect(Collectors.toList());
    }

    private static void assertLoc(Location loc, int line, int column) {
        // Comparing a single 'line:column' string shows both values in a failure message. Columns
        // are 1-based, as Foo at column 14 shows.
        assertThat(loc.getLine() + ":" + loc.getColumn(), is(line + ":" + column));
    }

    @Test
    void classWithEveryMemberKind() {
        // There is one member of each kind, in a fixed order, so kinds() can check both the node
        // class of each member and that declaration order is kept.
        CompilationUnit unit = unit(Type.NAMED, String.join("\n",
                "public class Foo extends Bar implements Baz {",
                "    private Integer count = 1;",
                "    public String name { get; set { count = 2; } }",
                "    static { }",
                "    { }",
                "    public Foo() { }",
                "    public void run(final String s) { return; }",
                "    class Inner { }",
                "    interface Shape { Integer area(); }",
                "    enum Color { RED, GREEN }",
                "}"));

        ClassDecl decl = ((CompilationUnit.ClassDeclUnit) unit).body;
        assertThat(decl.name.getValue(), is("Foo"));
        assertLoc(decl.name.getLoc(), 1, 14);
        assertThat(decl.superClass.isPresent(), is(true));
        assertThat(decl.interfaces.size(), is(1));
        // Both the constructor and run map to MethodMember, while static and instance initializer
        // blocks are separate kinds.
        assertThat(kinds(decl.members), contains("FieldMember", "PropertyMember", "StaticStmntBlockMember",
                "StmntBlockMember", "MethodMember", "MethodMember", "InnerClassMember", "InnerInterfaceMember",
                "InnerEnumMember"));
        // The constructor has no return type; the method has one.
        assertThat(((BlockMember.MethodMember) decl.members.get(4)).methodDecl.type.isPresent(), is(false));
        assertThat(((BlockMember.MethodMember) decl.members.get(5)).methodDecl.type.isPresent(), is(true));
        assertLoc(decl.members.get(5).getLoc(), 7, 5);
    }

    @Test
    void trigger() {
        // A trigger parses as a NAMED unit, the same type used for classes.
        CompilationUnit.TriggerDeclUnit trigger = (CompilationUnit.TriggerDeclUnit) unit(Type.NAMED,
                "trigger T on Account (before insert, after update) { insert Trigger.new; }");
        assertThat(trigger.name.getValue(), is("T"));
        assertThat(trigger.target.get(0).getValue(), is("Account"));
        // Usages keep source order, and each one pairs a timing with an operation.
        assertThat(trigger.usages, contains(TriggerUsage.BEFORE_INSERT, TriggerUsage.AFTER_UPDATE));
        assertThat(kinds(trigger.stmnts), contains("DmlStmnt"));
    }

    @Test
    void anonymousBlockTakesStatementsAndMembers() {
        String body = "Integer i = 1;\nvoid helper() { }\nSystem.debug(i);";
        CompilationUnit.AnonymousBlockUnit block = (CompilationUnit.AnonymousBlockUnit) unit(Type.ANONYMOUS, body);
        // Method declarations are split out as members, while statements stay in their own list in
        // source order.
        assertThat(kinds(block.members), contains("MethodMember"));
        assertThat(kinds(block.stmnts), contains("VariableDeclStmnt", "ExpressionStmnt"));
        // The block's location spans the whole body, so its end index equals the body length.
        assertThat(block.loc.getEndIndex(), is(body.length()));
        // Statements at top level are not a class.
        assertThat(parse(Type.NAMED, body).getParseErrors().isEmpty(), is(false));
    }

    @Test
    void keywordsMatchInAnyCase() {
        // Keywords match in any case, while identifiers keep their written case.
        ClassDecl decl = ((CompilationUnit.ClassDeclUnit) unit(Type.NAMED,
                "PUBLIC Class MyFoo { Public STATIC VOID Run() { RETURN; } }")).body;
        assertThat(decl.name.getValue(), is("MyFoo"));
        assertThat(((BlockMember.MethodMember) decl.members.get(0)).methodDecl.name.getValue(), is("Run"));
        // The first letter is U+0130, not ASCII I, so it does not match 'if' and the lexer rejects
        // it.
        assertThat(error("\u0130f (true) { }").getError(), instanceOf(UserError.Lexical.class));
    }

    @Test
    void commentsAreCollectedWithLocationsWhenAsked() {
        String body = "/* block */\npublic class A { // inline\n}";
        SourceFile source = SourceFile.builder().setBody(body).build();
        // The three-argument overload asks for comments to be collected.
        ParserOutput output = ParserEngine.get(Type.NAMED)
                .parse(source, HiddenTokenBehavior.COLLECT_COMMENTS, SoqlParserType.NEW);

        List<HiddenToken> comments = List.copyOf(output.getHiddenTokenMap().values());
        // Keys are start offsets: 0 for the block comment and the index of '//' for the inline
        // one, in ascending order; the values list above relies on that order.
        assertThat(output.getHiddenTokenMap().keySet(), contains(0, body.indexOf("//")));
        assertThat(kinds(comments), contains("BlockComment", "InlineComment"));
        assertThat(comments.get(0).getValue(), is("/* block */"));
        assertLoc(comments.get(0).getLocation(), 1, 1);
        assertThat(comments.get(1).getValue(), is("// inline"));
        assertLoc(comments.get(1).getLocation(), 2, 18);

        // The one-argument parse does not collect comments, so the map is empty.
        assertThat(ParserEngine.get(Type.NAMED).parse(source).getHiddenTokenMap().isEmpty(), is(true));
    }

    @Test
    void literalsAreDecoded() {
        Stmnt.ExpressionStmnt stmnt = (Stmnt.ExpressionStmnt) ((CompilationUnit.AnonymousBlockUnit) unit(Type.ANONYMOUS,
                "f('a\\tb\\u0041\\'', '''\n    x\n      y''', 1L, 1.5d, 1.50, 2024-01-31, 2024-01-31T10:20:30.5Z, 10:20:30+01:00);"))
                .stmnts.get(0);
        List<Object> values = ((Expr.MethodCallExpr) stmnt.expr).args.stream()
                .map(arg -> ((Expr.LiteralExpr) arg).value)
                .collect(Collectors.toList());
        // Escapes become a tab, 'A' and a quote. The triple-quoted text drops its opening line
        // break and the four-space indent both lines share, leaving two spaces before y. 1L is a
        // Long, 1.5d a Double, and 1.50 a BigDecimal keeping scale 2. Half a second becomes
        // 500,000,000 nanoseconds.
        assertThat(values, contains("a\tbA'", "x\n  y", 1L, 1.5d, new BigDecimal("1.50"),
                LocalDate.of(2024, 1, 31),
                OffsetDateTime.of(2024, 1, 31, 10, 20, 30, 500_000_000, ZoneOffset.UTC),
                OffsetTime.of(10, 20, 30, 0, ZoneOffset.ofHours(1))));
    }

    @Test
    void badLiteralsAreReportedAtTheLiteral() {
        // Column 5 is where the literal starts after 'x = ', so the error points at the literal
        // rather than at the escape inside it.
        ParseException escape = error("x = 'a\\qb';");
        assertThat(escape.getMessage(), is("Line 1, column 5: Illegal escape sequence in string literal 'a\\qb': \\q is not a valid escape."));
        assertThat(escape.getError(), instanceOf(UserError.Syntax.class));

        assertThat(error("x = 'a\nb';").getMessage(), containsString("Illegal line break"));
        assertThat(error("x = '\\u12G4';").getMessage(), containsString("'12G4' is not four hexadecimal digits"));
        assertThat(error("x = 1." + "0".repeat(50) + ";").getMessage(), containsString("Illegal decimal literal"));

        // 2024-02-30 has the form of a date literal but names no real day, and unlike the bad
        // escape it is a lexical error.
        ParseException date = error("x = 2024-02-30;");
        assertThat(date.getMessage(), is("Line 1, column 5: Invalid date: 2024-02-30"));
        assertThat(date.getError(), instanceOf(UserError.Lexical.class));
    }

    @Test
    void syntaxErrorNamesTheSymbolWithLineAndColumn() {
        ParseException missing = error("Integer x = 1\nx = 2;");
        assertLoc(missing.getLoc(), 2, 1);
        assertThat(missing.getMessage(), is("Line 2, column 1: Missing ';' at 'x'."));
        // The stray '}' closes nothing in an anonymous block, so at column 8 the parser expects
        // the end of input.
        assertThat(error("x = 1; } y = 2;").getMessage(), is("Line 1, column 8: Mismatched input '}', expecting '<EOF>'."));
    }

    @Test
    void unterminatedStringAndCommentAreLexicalErrors() {
        // An unterminated string or comment is found by the lexer, and the string error points at
        // the opening quote in column 5.
        ParseException string = error("x = 'abc;");
        assertThat(string.getError(), instanceOf(UserError.Lexical.class));
        assertThat(string.getMessage(), is("Line 1, column 5: Unterminated string: missing the closing '."));

        ParseException comment = error("x = 1; /* no end");
        assertThat(comment.getError(), instanceOf(UserError.Lexical.class));
        assertThat(comment.getMessage(), containsString("missing the closing */"));
    }

    /** Pieces missing after error recovery are syntax errors; an error at the end of input spans nothing. */
    @Test
    void malformedInputGivesLocatedSyntaxErrors() {
        // The prefix is a class whose query stays open. The variants end after a dangling 'Owner.'
        // or with misplaced UPDATE and ALL clauses.
        String query = "class Q { void m() { x = [SELECT Id";
        for (String body : List.of("trigger T on Account (before foo) { }", query + ", Owner.",
                query + " FROM A UPDATE )]; } }", query + " FROM A ALL )]; } }")) {
            // Each input is parsed as every unit type, and every error reported must be a syntax
            // error.
            for (Type type : Type.values()) {
                List<ParseException> errors = parse(type, body).getParseErrors();
                assertThat(body, errors.isEmpty(), is(false));
                for (ParseException error : errors) {
                    assertThat(error.getError(), instanceOf(UserError.Syntax.class));
                    // An error at the end of input must not report an end index past the body.
                    assertThat(body, error.getLoc().getEndIndex(), lessThanOrEqualTo(body.length()));
                }
            }
        }
    }
}
