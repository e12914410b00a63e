/*
 * Apex parser: builds the data AST (apex.jorje.data) for the language subset the README lists.
 * Errors, including the CustomRecognitionExceptions thrown by actions, are reported by each
 * rule's standard catch through BaseApexParser.displayRecognitionError, and the rule recovers.
 * Words that are not keywords (trigger, on, before, after, get, set, order, offset, view, scope,
 * java, inherited, user, system, tracking, viewstat, all, rows) are IDENTIFIERs checked here.
 */
parser grammar ApexParser;

options {
    superClass = BaseApexParser;
    tokenVocab = ApexLexer;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.*;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
}

@members {
    /** The span from start to the last token matched. */
    private Location loc(Token start) {
        Token stop = input.LT(-1);
        return tokenLoc(start, stop == null || stop.getTokenIndex() < start.getTokenIndex() ? start : stop);
    }

    /** Nodes of rules that failed are null and left out. */
    private static <T> void add(List<T> list, T item) {
        if (item != null) {
            list.add(item);
        }
    }

    /** Extra text before the end of input is a mismatch, not a missing <EOF>. */
    @Override
    protected Object recoverFromMismatchedToken(IntStream in, int ttype, BitSet follow) throws RecognitionException {
        return super.recoverFromMismatchedToken(in, ttype, ttype == EOF ? null : follow);
    }

    private CustomRecognitionException unexpected(Token t) {
        return new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(tokenLoc(t), "'" + t.getText() + "'")));
    }

    /** Checks a word that is an identifier to the lexer, such as trigger or get; parsing goes on. */
    private void expect(Token t, String word) {
        if (!word.equalsIgnoreCase(t.getText())) {
            reportError(unexpected(t));
        }
    }

    /** Checks that a closing > is directly followed by =, making >=. */
    private void adjacent(Token gt, Token eq) throws CustomRecognitionException {
        if (((CommonToken) gt).getStopIndex() + 1 != ((CommonToken) eq).getStartIndex()) {
            throw unexpected(eq);
        }
    }
}

// Units

compilationUnit returns [CompilationUnit value]
    : ( t=triggerUnit { $value = $t.value; }
      | m=modifiers
        ( c=classDecl[$m.start, $m.value] { $value = CompilationUnit._ClassDeclUnit($c.value); }
        | i=interfaceDecl[$m.start, $m.value] { $value = CompilationUnit._InterfaceDeclUnit($i.value); }
        | e=enumDecl[$m.start, $m.value] { $value = CompilationUnit._EnumDeclUnit($e.value); }
        )
      )
      EOF
    ;

anonymousUnit returns [CompilationUnit value]
@init { Token start = input.LT(1); List<BlockMember> members = new ArrayList<>(); List<Stmnt> stmnts = new ArrayList<>(); }
    : ( (modifiers (CLASS | INTERFACE | ENUM | typeRef IDENTIFIER (LPAREN | LCURLY))) =>
          m=classMember { add(members, $m.value); }
      | s=statement { add(stmnts, $s.value); }
      )*
      { $value = CompilationUnit._AnonymousBlockUnit(loc(start), members, stmnts); }
      EOF
    ;

triggerUnit returns [CompilationUnit value]
@init { List<TriggerUsage> usages = new ArrayList<>(); List<Stmnt> stmnts = new ArrayList<>(); }
    : t=IDENTIFIER { expect($t, "trigger"); } n=ident o=IDENTIFIER { expect($o, "on"); } q=qualifiedName
      LPAREN u=triggerUsage { add(usages, $u.value); } ( COMMA u=triggerUsage { add(usages, $u.value); } )* RPAREN
      LCURLY ( s=statement { add(stmnts, $s.value); } )* RCURLY
      { $value = CompilationUnit._TriggerDeclUnit(loc($start), $n.value, $q.value, usages, stmnts); }
    ;

triggerUsage returns [TriggerUsage value]
    : w=IDENTIFIER o=dmlOp
      {
          boolean before = "before".equalsIgnoreCase($w.text);
          if (!before) {
              expect($w, "after");
          }
          if ($o.value == DmlOp.UPSERT) {
              throw unexpected($o.start);
          }
          if ($o.value != null) {
              $value = TriggerUsage.valueOf((before ? "BEFORE_" : "AFTER_") + $o.value);
          }
      }
    ;

// Type declarations and members

classDecl[Token start, List<Modifier> mods] returns [ClassDecl value]
@init { List<TypeRef> interfaces = new ArrayList<>(); }
    : CLASS n=ident tp=typeParameters
      ( EXTENDS s=typeRef )?
      ( IMPLEMENTS i=typeRef { add(interfaces, $i.value); } ( COMMA i=typeRef { add(interfaces, $i.value); } )* )?
      b=classBody
      { $value = new ClassDecl(loc(start), mods, $n.value, $tp.value, Optional.ofNullable($s.value), interfaces, $b.value); }
    ;

typeParameters returns [List<Identifier> value]
@init { $value = new ArrayList<>(); }
    : ( LESS_THAN p=ident { add($value, $p.value); } ( COMMA p=ident { add($value, $p.value); } )* GREATER_THAN )?
    ;

classBody returns [List<BlockMember> value]
@init { $value = new ArrayList<>(); }
    : LCURLY ( m=classMember { add($value, $m.value); } )* RCURLY
    ;

classMember returns [BlockMember value]
    : STATIC b=block { $value = BlockMember._StaticStmntBlockMember($b.value); }
    | b=block { $value = BlockMember._StmntBlockMember($b.value); }
    | m=modifiers
      ( c=classDecl[$start, $m.value] { $value = BlockMember._InnerClassMember($c.value); }
      | i=interfaceDecl[$start, $m.value] { $value = BlockMember._InnerInterfaceMember($i.value); }
      | e=enumDecl[$start, $m.value] { $value = BlockMember._InnerEnumMember($e.value); }
      | n=ident p=parameters b=block
        { $value = BlockMember._MethodMember(new MethodDecl(loc($start), $m.value, Optional.empty(), $n.value, $p.value, Optional.ofNullable($b.value))); }
      | t=typeRef n=ident
        ( p=parameters ( b=block | SEMICOLON )
          { $value = BlockMember._MethodMember(new MethodDecl(loc($start), $m.value, Optional.ofNullable($t.value), $n.value, $p.value, Optional.ofNullable($b.value))); }
        | a=accessors
          { $value = BlockMember._PropertyMember(new PropertyDecl(loc($start), $m.value, $t.value, $n.value, Optional.ofNullable($a.getter), Optional.ofNullable($a.setter))); }
        | d=variableDeclsRest[$n.start, $n.value] SEMICOLON
          { $value = BlockMember._FieldMember(new VariableDecls(loc($start), $m.value, $t.value, $d.value)); }
        )
      )
    ;

interfaceDecl[Token start, List<Modifier> mods] returns [InterfaceDecl value]
@init { List<TypeRef> interfaces = new ArrayList<>(); List<BlockMember> members = new ArrayList<>(); }
    : INTERFACE n=ident tp=typeParameters
      ( EXTENDS i=typeRef { add(interfaces, $i.value); } ( COMMA i=typeRef { add(interfaces, $i.value); } )* )?
      LCURLY
      ( ms=modifiers t=typeRef mn=ident p=parameters SEMICOLON
        { add(members, BlockMember._MethodMember(new MethodDecl(loc($ms.start), $ms.value, Optional.ofNullable($t.value), $mn.value, $p.value, Optional.empty()))); }
      )*
      RCURLY
      { $value = new InterfaceDecl(loc(start), mods, $n.value, $tp.value, interfaces, members); }
    ;

enumDecl[Token start, List<Modifier> mods] returns [EnumDecl value]
@init { List<Identifier> values = new ArrayList<>(); }
    : ENUM n=ident LCURLY ( v=ident { add(values, $v.value); } ( COMMA v=ident { add(values, $v.value); } )* )? RCURLY
      { $value = new EnumDecl(loc(start), mods, $n.value, values); }
    ;

parameters returns [List<ParameterDecl> value]
@init { $value = new ArrayList<>(); }
    : LPAREN ( p=parameter { add($value, $p.value); } ( COMMA p=parameter { add($value, $p.value); } )* )? RPAREN
    ;

parameter returns [ParameterDecl value]
    : m=finalModifier t=typeRef n=ident { $value = new ParameterDecl(loc($start), $m.value, $t.value, $n.value); }
    ;

/** { get; set; }, each accessor at most once, with or without a body. */
accessors returns [PropertyAccessor getter, PropertyAccessor setter]
    : LCURLY a=accessor
      {
          if ($a.isGet) $getter = $a.value; else $setter = $a.value;
      }
      ( b=accessor
        {
            if ($b.isGet == $a.isGet) {
                reportError(unexpected($b.start));
            }
            if ($b.isGet) $getter = $b.value; else $setter = $b.value;
        }
      )?
      RCURLY
    ;

accessor returns [boolean isGet, PropertyAccessor value]
    : w=IDENTIFIER ( SEMICOLON | b=block )
      {
          $isGet = "get".equalsIgnoreCase($w.text);
          if (!$isGet) {
              expect($w, "set");
          }
          $value = new PropertyAccessor(loc($start), Optional.ofNullable($b.value));
      }
    ;

/** The declarators after the first name: a = 1, b, c = 2 */
variableDeclsRest[Token start, Identifier first] returns [List<VariableDecl> value]
@init { $value = new ArrayList<>(); }
    : ( EQUALS e=expression )? { add($value, new VariableDecl(loc(start), first, Optional.ofNullable($e.value))); }
      ( COMMA n=ident ( EQUALS f=expression )?
        { add($value, new VariableDecl(loc($n.start), $n.value, Optional.ofNullable($f.value))); }
      )*
    ;

// Modifiers and annotations

modifiers returns [List<Modifier> value]
@init { $value = new ArrayList<>(); }
    : ( a=annotation { add($value, $a.value); }
      | k=keywordModifier { add($value, Modifier._KeywordModifier(loc($k.start), $k.value)); }
      )*
    ;

finalModifier returns [List<Modifier> value]
@init { $value = new ArrayList<>(); }
    : ( t=FINAL { $value.add(Modifier._KeywordModifier(tokenLoc($t), ModifierKeyword.FINAL)); } )?
    ;

keywordModifier returns [ModifierKeyword value]
    : GLOBAL { $value = ModifierKeyword.GLOBAL; }
    | PUBLIC { $value = ModifierKeyword.PUBLIC; }
    | PROTECTED { $value = ModifierKeyword.PROTECTED; }
    | PRIVATE { $value = ModifierKeyword.PRIVATE; }
    | STATIC { $value = ModifierKeyword.STATIC; }
    | FINAL { $value = ModifierKeyword.FINAL; }
    | ABSTRACT { $value = ModifierKeyword.ABSTRACT; }
    | VIRTUAL { $value = ModifierKeyword.VIRTUAL; }
    | OVERRIDE { $value = ModifierKeyword.OVERRIDE; }
    | TRANSIENT { $value = ModifierKeyword.TRANSIENT; }
    | TESTMETHOD { $value = ModifierKeyword.TEST_METHOD; }
    | WEBSERVICE { $value = ModifierKeyword.WEB_SERVICE; }
    | WITH SHARING { $value = ModifierKeyword.WITH_SHARING; }
    | WITHOUT SHARING { $value = ModifierKeyword.WITHOUT_SHARING; }
    | i=ident SHARING { validateInheritedIdentifier($i.value); $value = ModifierKeyword.INHERITED_SHARING; }
    ;

annotation returns [Modifier value]
@init { List<AnnotationParameter> params = new ArrayList<>(); }
    : AT n=ident
      ( LPAREN
        ( s=STRING_LITERAL { add(params, AnnotationParameter._AnnotationString(tokenLoc($s), StringToken.escape(tokenLoc($s), $s.text, getVersion(), false))); }
        | ( k=ident EQUALS v=annotationValue { add(params, AnnotationParameter._AnnotationKeyValue(loc($k.start), $k.value, $v.value)); } )*
        )
        RPAREN
      )?
      { $value = Modifier._Annotation(loc($start), $n.value, params); }
    ;

annotationValue returns [AnnotationValue value]
    : s=STRING_LITERAL { $value = AnnotationValue._StringAnnotationValue(tokenLoc($s), StringToken.escape(tokenLoc($s), $s.text, getVersion(), false)); }
    | t=TRUE { $value = AnnotationValue._BooleanAnnotationValue(tokenLoc($t), true); }
    | t=FALSE { $value = AnnotationValue._BooleanAnnotationValue(tokenLoc($t), false); }
    | t=INTEGER_LITERAL { $value = AnnotationValue._NumberAnnotationValue(tokenLoc($t), parseInteger($t)); }
    | t=LONG_LITERAL { $value = AnnotationValue._NumberAnnotationValue(tokenLoc($t), parseLong($t)); }
    | t=DOUBLE_LITERAL { $value = AnnotationValue._NumberAnnotationValue(tokenLoc($t), parseDouble($t)); }
    | t=DECIMAL_LITERAL { $value = AnnotationValue._NumberAnnotationValue(tokenLoc($t), parseDecimal($t)); }
    | i=ident { $value = AnnotationValue._IdentifierAnnotationValue(loc($start), $i.value); }
    ;

// Types and names

typeRef returns [TypeRef value]
@init { List<TypeRef> args = new ArrayList<>(); }
    : ( j=IDENTIFIER COLON { expect($j, "java"); } )?
      n=qualifiedName
      ( LESS_THAN a=typeRef { add(args, $a.value); } ( COMMA a=typeRef { add(args, $a.value); } )* GREATER_THAN )?
      { $value = parseType($n.value, args, $j != null); }
      ( LSQUARE RSQUARE { $value = TypeRef._ArrayTypeRef(loc($start), $value); } )*
    ;

qualifiedName returns [List<Identifier> value]
@init { $value = new ArrayList<>(); }
    : i=ident { add($value, $i.value); } ( options { greedy = true; } : DOT w=word { add($value, $w.value); } )*
    ;

/** A dotted name as one identifier, for SOQL: Account.Owner.Name */
dottedName returns [Identifier value]
@init { StringBuilder text = new StringBuilder(); }
    : i=IDENTIFIER { text.append($i.text); } ( DOT w=word { if ($w.value != null) text.append('.').append($w.value.getValue()); } )*
      { $value = new Identifier(loc($start), text.toString()); }
    ;

ident returns [Identifier value]
    : t=IDENTIFIER { $value = getIdentifier($t); }
    ;

/** After a dot any keyword is a name too: Trigger.new */
word returns [Identifier value]
    : t=( IDENTIFIER | ABSTRACT | AND | AS | ASC | BY | CLASS | DELETE | DESC | ELSE | ENUM | EXTENDS
        | FALSE | FINAL | FOR | FROM | GLOBAL | IF | IMPLEMENTS | INSERT | INTERFACE | LIKE | LIMIT
        | NEW | NULL | OR | OVERRIDE | PRIVATE | PROTECTED | PUBLIC | RETURN | SELECT | SHARING
        | STATIC | SUPER | TESTMETHOD | THIS | THROW | TRANSIENT | TRUE | UNDELETE | UPDATE | UPSERT
        | USING | VIRTUAL | WEBSERVICE | WHERE | WHILE | WITH | WITHOUT )
      { $value = getIdentifier($t); }
    ;
    catch [MismatchedSetException x] {
        reportError(new NoViableAltException("", 0, 0, input));
        recover(input, x);
    }

// Statements

block returns [Stmnt.BlockStmnt value]
@init { List<Stmnt> stmnts = new ArrayList<>(); }
    : LCURLY ( s=statement { add(stmnts, $s.value); } )* RCURLY
      { $value = new Stmnt.BlockStmnt(loc($start), stmnts); }
    ;

statement returns [Stmnt value]
    : b=block { $value = $b.value; }
    | IF LPAREN c=expression RPAREN s=statement ( options { greedy = true; } : ELSE e=statement )?
      { $value = Stmnt._IfElseStmnt(loc($start), $c.value, $s.value, Optional.ofNullable($e.value)); }
    | WHILE LPAREN c=expression RPAREN s=statement
      { $value = Stmnt._WhileLoop(loc($start), $c.value, $s.value); }
    | FOR LPAREN t=typeRef n=ident COLON c=expression RPAREN s=statement
      { $value = Stmnt._ForEachLoop(loc($start), $t.value, $n.value, $c.value, $s.value); }
    | RETURN c=expression? SEMICOLON
      { $value = Stmnt._ReturnStmnt(loc($start), Optional.ofNullable($c.value)); }
    | THROW c=expression SEMICOLON
      { $value = Stmnt._ThrowStmnt(loc($start), $c.value); }
    | o=dmlOp ( AS r=ident )? c=expression SEMICOLON
      { $value = Stmnt._DmlStmnt(loc($start), $o.value, validateDmlRunAsIdentifier($r.value), $c.value); }
    | (FINAL | typeRef IDENTIFIER) => m=finalModifier t=typeRef n=ident d=variableDeclsRest[$n.start, $n.value] SEMICOLON
      { $value = Stmnt._VariableDeclStmnt(new VariableDecls(loc($start), $m.value, $t.value, $d.value)); }
    | c=expression SEMICOLON
      { $value = Stmnt._ExpressionStmnt(loc($start), $c.value); }
    ;

dmlOp returns [DmlOp value]
    : INSERT { $value = DmlOp.INSERT; }
    | UPDATE { $value = DmlOp.UPDATE; }
    | UPSERT { $value = DmlOp.UPSERT; }
    | DELETE { $value = DmlOp.DELETE; }
    | UNDELETE { $value = DmlOp.UNDELETE; }
    ;

// Expressions, from the loosest binding

expression returns [Expr value]
    : l=orExpr { $value = $l.value; }
      ( EQUALS r=expression { $value = Expr._AssignmentExpr(loc($start), $value, $r.value); } )?
    ;

orExpr returns [Expr value]
    : l=andExpr { $value = $l.value; }
      ( LOGICAL_OR r=andExpr { $value = Expr._BooleanExpr(loc($start), $value, BooleanOp.OR, $r.value); } )*
    ;

andExpr returns [Expr value]
    : l=equalityExpr { $value = $l.value; }
      ( LOGICAL_AND r=equalityExpr { $value = Expr._BooleanExpr(loc($start), $value, BooleanOp.AND, $r.value); } )*
    ;

equalityExpr returns [Expr value]
    : l=relationalExpr { $value = $l.value; }
      ( o=equalityOp r=relationalExpr { $value = Expr._BooleanExpr(loc($start), $value, $o.value, $r.value); } )*
    ;

equalityOp returns [BooleanOp value]
    : DOUBLE_EQUALS { $value = BooleanOp.EQUAL; }
    | NOT_EQUALS { $value = BooleanOp.NOT_EQUAL; }
    | NOT_EQUALS_ALT { $value = BooleanOp.ALT_NOT_EQUAL; }
    | TRIPLE_EQUALS { $value = BooleanOp.EXACTLY_EQUAL; }
    | NOT_TRIPLE_EQUALS { $value = BooleanOp.EXACTLY_NOT_EQUAL; }
    ;

relationalExpr returns [Expr value]
    : l=additiveExpr { $value = $l.value; }
      ( o=relationalOp r=additiveExpr { $value = Expr._BooleanExpr(loc($start), $value, $o.value, $r.value); } )*
    ;

/** >= is lexed as > and =, so that List<List<T>> needs no special case. */
relationalOp returns [BooleanOp value]
    : LESS_THAN { $value = BooleanOp.LESS_THAN; }
    | LESS_THAN_EQUALS { $value = BooleanOp.LESS_THAN_EQUAL; }
    | g=GREATER_THAN { $value = BooleanOp.GREATER_THAN; }
      ( e=EQUALS { adjacent($g, $e); $value = BooleanOp.GREATER_THAN_EQUAL; } )?
    ;

additiveExpr returns [Expr value]
@init { BinaryOp op = null; }
    : l=multiplicativeExpr { $value = $l.value; }
      ( ( PLUS { op = BinaryOp.ADDITION; } | MINUS { op = BinaryOp.SUBTRACTION; } )
        r=multiplicativeExpr { $value = Expr._BinaryExpr(loc($start), $value, op, $r.value); }
      )*
    ;

multiplicativeExpr returns [Expr value]
@init { BinaryOp op = null; }
    : l=unaryExpr { $value = $l.value; }
      ( ( TIMES { op = BinaryOp.MULTIPLICATION; } | DIVIDE { op = BinaryOp.DIVISION; } )
        r=unaryExpr { $value = Expr._BinaryExpr(loc($start), $value, op, $r.value); }
      )*
    ;

unaryExpr returns [Expr value]
    : LOGICAL_NOT u=unaryExpr { $value = Expr._PrefixExpr(loc($start), PrefixOp.NOT, $u.value); }
    | MINUS u=unaryExpr { $value = Expr._PrefixExpr(loc($start), PrefixOp.NEGATIVE, $u.value); }
    | p=postfixExpr { $value = $p.value; }
    ;

postfixExpr returns [Expr value]
    : p=primary { $value = $p.value; }
      ( DOT w=word
        ( a=arguments
          { $value = Expr._MethodCallExpr(loc($start), Optional.ofNullable($value), Collections.singletonList($w.value), $a.value); }
        | { $value = Expr._FieldExpr(loc($start), $value, $w.value); }
        )
      )*
    ;

primary returns [Expr value]
    : l=literal[false, false] { $value = $l.value; }
    | THIS ( a=arguments { $value = Expr._ThisMethodCallExpr(loc($start), $a.value); }
           | { $value = Expr._ThisVariableExpr(loc($start)); }
           )
    | SUPER ( a=arguments { $value = Expr._SuperMethodCallExpr(loc($start), $a.value); }
            | { $value = Expr._SuperVariableExpr(loc($start)); }
            )
    | NEW t=typeRef a=arguments { $value = Expr._NewObjectExpr(loc($start), $t.value, $a.value); }
    | LPAREN e=expression RPAREN { $value = $e.value; }
    | LSQUARE q=query RSQUARE { $value = Expr._SoqlExpr(loc($start), $q.value); }
    | n=qualifiedName
      ( a=arguments { $value = Expr._MethodCallExpr(loc($start), Optional.empty(), $n.value, $a.value); }
      | { $value = Expr._VariableExpr(loc($start), $n.value); }
      )
    ;

arguments returns [List<Expr> value]
@init { $value = new ArrayList<>(); }
    : LPAREN ( e=expression { add($value, $e.value); } ( COMMA e=expression { add($value, $e.value); } )* )? RPAREN
    ;

/** In a query, strings keep their escapes for the new SOQL parser, and LIKE patterns keep \_ and \%. */
literal[boolean soql, boolean like] returns [Expr value]
    : t=INTEGER_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.INTEGER, parseInteger($t)); }
    | t=LONG_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.LONG, parseLong($t)); }
    | t=DOUBLE_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.DOUBLE, parseDouble($t)); }
    | t=DECIMAL_LITERAL { $value = createDecimal($t); }
    | t=STRING_LITERAL
      { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.STRING,
            StringToken.escape(tokenLoc($t), $t.text, getVersion(), like, soql && isNewSoqlParserEnabled(), false)); }
    | t=MULTILINE_STRING_LITERAL // the line break after the opening ''' is not part of the value
      { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.STRING,
            StringToken.escapeMultiline(tokenLoc($t), $t.text.replaceFirst("^\\R", ""), getVersion(), false)); }
    | t=DATE_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.DATE, ((DateTimeToken) $t).getTemporal()); }
    | t=DATETIME_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.DATETIME, ((DateTimeToken) $t).getTemporal()); }
    | t=TIME_LITERAL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.TIME, ((DateTimeToken) $t).getTemporal()); }
    | t=NULL { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.NULL, null); }
    | t=TRUE { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.TRUE, Boolean.TRUE); }
    | t=FALSE { $value = Expr._LiteralExpr(tokenLoc($t), LiteralType.FALSE, Boolean.FALSE); }
    ;

// SOQL

query returns [Query value]
@init {
    List<FieldIdentifier> select = new ArrayList<>();
    List<OrderBy> orderBy = new ArrayList<>();
    Identifier from = null;
    Integer limit = null;
    Integer offset = null;
    LockOption lock = null;
    UpdateStatsOption stats = null;
    QueryOption option = null;
}
    : SELECT f=dottedName { add(select, parseFieldIdentifier($f.value)); }
      ( COMMA f=dottedName { add(select, parseFieldIdentifier($f.value)); } )*
      FROM o=dottedName { from = validateSingleIdentifier($o.value); }
      ( USING u=IDENTIFIER { expect($u, "scope"); } s=ident )?
      ( WHERE c=condition )?
      ( w=IDENTIFIER { expect($w, "order"); } BY b=orderByItem { add(orderBy, $b.value); }
        ( COMMA b=orderByItem { add(orderBy, $b.value); } )*
      )?
      ( LIMIT n=INTEGER_LITERAL { limit = parseInteger($n); } )?
      ( w=IDENTIFIER { expect($w, "offset"); } n=INTEGER_LITERAL { offset = parseInteger($n); } )?
      ( FOR ( UPDATE { lock = LockOption.UPDATE; }
            | w=IDENTIFIER { expect($w, "view"); lock = LockOption.VIEW; }
            )
      )?
      ( UPDATE t=ident { if ($t.value != null) stats = parseUpdateStatsOption($t.value); } )?
      ( a=ident r=ident { if ($r.value != null) option = parseIncludeDeleted($a.value, $r.value); } )?
      {
          $value = new Query(loc($start), select, from, Optional.ofNullable($s.value), Optional.ofNullable($c.value), orderBy,
              Optional.ofNullable(limit), Optional.ofNullable(offset), Optional.ofNullable(lock), Optional.ofNullable(stats),
              Optional.ofNullable(option));
      }
    ;

orderByItem returns [OrderBy value]
@init { boolean descending = false; }
    : f=dottedName ( ASC | DESC { descending = true; } )?
      { $value = new OrderBy(loc($start), parseFieldIdentifier($f.value), descending); }
    ;

condition returns [Condition value]
    : l=andCondition { $value = $l.value; }
      ( OR r=andCondition { $value = Condition._OrCondition(loc($start), $value, $r.value); } )*
    ;

andCondition returns [Condition value]
    : l=simpleCondition { $value = $l.value; }
      ( AND r=simpleCondition { $value = Condition._AndCondition(loc($start), $value, $r.value); } )*
    ;

simpleCondition returns [Condition value]
    : LPAREN c=condition RPAREN { $value = $c.value; }
    | f=dottedName o=compareOp v=queryValue[$o.value == CompareOp.LIKE]
      { $value = Condition._Comparison(loc($start), parseFieldIdentifier($f.value), $o.value, $v.value); }
    ;

compareOp returns [CompareOp value]
    : EQUALS { $value = CompareOp.EQUAL; }
    | NOT_EQUALS { $value = CompareOp.NOT_EQUAL; }
    | NOT_EQUALS_ALT { $value = CompareOp.NOT_EQUAL; }
    | LESS_THAN { $value = CompareOp.LESS_THAN; }
    | LESS_THAN_EQUALS { $value = CompareOp.LESS_THAN_EQUAL; }
    | g=GREATER_THAN { $value = CompareOp.GREATER_THAN; }
      ( e=EQUALS { adjacent($g, $e); $value = CompareOp.GREATER_THAN_EQUAL; } )?
    | LIKE { $value = CompareOp.LIKE; }
    ;

queryValue[boolean like] returns [QueryValue value]
    : l=literal[true, like] { $value = QueryValue._LiteralValue((Expr.LiteralExpr) $l.value); }
    | COLON e=postfixExpr { $value = QueryValue._BindValue(loc($start), $e.value); }
    ;
