/*
 * Apex lexer. The input stream answers LA in lower case (CaseInsensitiveReaderStream), so the
 * rules spell keywords and letters in lower case while token text keeps the source's case.
 * imports/ApexTokens.tokens fixes the numbers of the tokens the code names (the paraphrase table of
 * BaseApexParser, HiddenTokens, DateTimeToken, BaseApexParser.toString); the other tokens of this
 * grammar are numbered from 180. ANTLR 3 lists token names without gaps, so getTokenNames() is
 * indexed by token type only if every number up to 179 is named: UNUSED_n fill the gaps.
 * BaseApexLexer dedupes DFA23_transition, the table of the Tokens decision. ANTLR numbers the
 * decisions (subrules, loops, optional parts) rule by rule and Tokens comes last, so the rules below
 * hold exactly 22 decisions: a change that adds or removes one must be balanced.
 */
lexer grammar ApexLexer;

options {
    superClass = BaseApexLexer;
    tokenVocab = ApexTokens;
}

// Token types that actions set
tokens {
    LONG_LITERAL;
    DOUBLE_LITERAL;
    DECIMAL_LITERAL;
    MULTILINE_STRING_LITERAL;
}

@header {
package apex.jorje.parser.impl;
}

// Keywords (before IDENTIFIER, which they would otherwise match)
ABSTRACT : 'abstract';
AND : 'and';
AS : 'as';
ASC : 'asc';
BY : 'by';
CLASS : 'class';
DELETE : 'delete';
DESC : 'desc';
ELSE : 'else';
ENUM : 'enum';
EXTENDS : 'extends';
FALSE : 'false';
FINAL : 'final';
FOR : 'for';
FROM : 'from';
GLOBAL : 'global';
IF : 'if';
IMPLEMENTS : 'implements';
INSERT : 'insert';
INTERFACE : 'interface';
LIKE : 'like';
LIMIT : 'limit';
NEW : 'new';
NULL : 'null';
OR : 'or';
OVERRIDE : 'override';
PRIVATE : 'private';
PROTECTED : 'protected';
PUBLIC : 'public';
RETURN : 'return';
SELECT : 'select';
SHARING : 'sharing';
STATIC : 'static';
SUPER : 'super';
TESTMETHOD : 'testmethod';
THIS : 'this';
THROW : 'throw';
TRANSIENT : 'transient';
TRUE : 'true';
UNDELETE : 'undelete';
UPDATE : 'update';
UPSERT : 'upsert';
USING : 'using';
VIRTUAL : 'virtual';
WEBSERVICE : 'webservice';
WHERE : 'where';
WHILE : 'while';
WITH : 'with';
WITHOUT : 'without';

// Operators: every symbol of BaseApexParser's paraphrase table, and <=
AND_EQUALS : '&=';
AT : '@';
BITWISE_AND : '&';
BITWISE_OR : '|';
BITWISE_XOR : '^';
COLON : ':';
COMMA : ',';
DIVIDE : '/';
DIVIDE_EQUALS : '/=';
DOT : '.';
DOUBLE_EQUALS : '==';
EQUALS : '=';
GREATER_THAN : '>';
LCURLY : '{';
LESS_THAN : '<';
LESS_THAN_EQUALS : '<=';
LOGICAL_AND : '&&';
LOGICAL_NOT : '!';
LOGICAL_OR : '||';
LPAREN : '(';
LSQUARE : '[';
MAP_ARROW : '=>';
MINUS : '-';
MINUS_EQUALS : '-=';
MINUS_MINUS : '--';
NOT_EQUALS : '!=';
NOT_EQUALS_ALT : '<>';
NOT_TRIPLE_EQUALS : '!==';
OR_EQUALS : '|=';
PLUS : '+';
PLUS_EQUALS : '+=';
PLUS_PLUS : '++';
QUESTION : '?';
RCURLY : '}';
RPAREN : ')';
RSQUARE : ']';
SEMICOLON : ';';
TILDE : '~';
TIMES : '*';
TIMES_EQUALS : '*=';
TRIPLE_EQUALS : '===';

// Integer, long (1L), double (1.5d) and decimal (1.5) numbers; date (2020-01-31), datetime
// (2020-01-31T10:00:00Z, or an offset +01:00) and time (10:00:00.000Z) literals.
INTEGER_LITERAL
    : (DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-') =>
        { lexing = Lexing.DATE; } DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT
        ( 't' { lexing = Lexing.DATE_TIME; } TIME ZONE )?
        { state.token = createDateTime(); lexing = Lexing.OTHER; }
    | (DIGIT DIGIT ':' DIGIT DIGIT ':') =>
        { lexing = Lexing.TIME; } TIME ZONE?
        { state.token = createDateTime(); lexing = Lexing.OTHER; }
    | DIGIT+
        ( 'l' { $type = LONG_LITERAL; }
        | 'd' { $type = DOUBLE_LITERAL; }
        | ('.' DIGIT) => '.' DIGIT+ ( 'd' { $type = DOUBLE_LITERAL; } | { $type = DECIMAL_LITERAL; } )
        )?
    ;

// The text is the body between the quotes, escapes untouched; ''' strings span lines.
STRING_LITERAL
    : '\'\'\'' { matchMultilineStringBody(); }
        ( '\'\'\'' | { throwUnterminatedString("'''"); } )
        { $type = MULTILINE_STRING_LITERAL; setText(getText().substring(3, getText().length() - 3)); }
    | '\'' ( '\\' . | ~('\\' | '\'') )*
        ( '\'' | { throwUnterminatedString("'"); } )
        { setText(getText().substring(1, getText().length() - 1)); }
    ;

IDENTIFIER
    : LETTER (LETTER | DIGIT | '_')*
        { if (getText().endsWith("_")) throwInvalidIdentifier(getText()); }
    | '_' (LETTER | DIGIT | '_')* { throwInvalidIdentifier(getText()); }
    ;

BLOCK_COMMENT
    : '/*' ( { input.LA(2) != '/' }? => '*' | ~'*' )*
        ( '*/' | { throwUnterminatedComment("*/"); } )
        { $channel = HIDDEN; }
    ;

INLINE_COMMENT : '//' ~('\n' | '\r')* { $channel = HIDDEN; } ;

WS : (' ' | '\t' | '\n' | '\r' | '\f')+ { $channel = HIDDEN; } ;

INVALID_CHAR
    : ('\u0000'..'\u0008' | '\u000b' | '\u000e'..'\u001f' | '\u007f') { throwInvalidControlChar(getText()); }
    | ('#' | '$' | '%' | '"' | '`' | '\\' | '\u0080'..'\ufffe') { throwInvalidSymbol(getText()); }
    ;

fragment TIME : DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ('.' DIGIT+)? ;
fragment ZONE : 'z' | ('+' | '-') DIGIT DIGIT ':' DIGIT DIGIT ;
fragment DIGIT : '0'..'9' ;
fragment LETTER : 'a'..'z' ;
