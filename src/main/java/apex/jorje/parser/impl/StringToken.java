/*
 * Turns the raw text of a string literal into its value by resolving backslash escapes, and
 * rejects malformed ones by throwing a CustomRecognitionException that wraps a syntax error at the
 * given location. The two four-argument entry points forward to the six-argument escape with the
 * new-SOQL-parser flag off. They differ only in whether multi-line text is allowed. The main
 * method may normalize multi-line input first, then jumps from one backslash to the next, copying
 * untouched runs into a builder and appending each replacement. replacementChar maps the
 * single-letter escapes, and throwIllegalEscapeSequenceError reports unknown ones.
 */
package apex.jorje.parser.impl;

import apex.common.base.WeakStringInterner;
import apex.jorje.data.Location;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

class StringToken {
  // Matches new lines '\n' as well as carriage returns.
  private static final CharMatcher HAS_NEW_LINE = CharMatcher.is('\n').or(CharMatcher.is('\r'));

  /** Same as escape, but allows escaping multi-line strings. */
  static String escapeMultiline(Location loc, String input, Version version, boolean isLike)
      throws CustomRecognitionException {
    return escape(loc, input, version, isLike, false, true);
  }

  static String escape(Location loc, String input, Version version, boolean isLike)
      throws CustomRecognitionException {
    return escape(loc, input, version, isLike, false, false);
  }

  static String escape(
      Location loc,
      String input,
      Version version,
      boolean isLike,
      boolean isNewSoqlParserEnabled,
      boolean isMultiline)
      throws CustomRecognitionException {

    // Normalization runs before every other step, so the scan below sees only \n breaks and
    // re-indented text; a literal made only of indentation can become empty here and is then
    // returned at once.
    if (isMultiline) {
      // Normalize every line break sequence (\r, \r\n, ...) to a single \n.
      input = input.replaceAll("\\R", "\n");

      // Normalize the leading white space in the string.
      input = input.stripIndent();
    }

    // Null or empty input comes back unchanged, before any error check.
    if (Strings.isNullOrEmpty(input)) {
      return input;
    }

    // With the new SOQL parser enabled, escapes are left as they are.
    if (isNewSoqlParserEnabled) {
      return input;
    }

    // A raw \n or \r inside a single-line literal is an error even before any escape is looked at.
    if (HAS_NEW_LINE.matchesAnyOf(input) && !isMultiline) {
      SyntaxError error =
          SyntaxError._IllegalStringLiteral(
              loc, I18nSupport.getLabel("invalid.string.literal.illegal.linebreaks", input));
      throw new CustomRecognitionException(UserError._Syntax(error));
    }

    // copyFrom marks the start of text not yet copied into builder, and curr is where the next
    // backslash search starts; they differ only after a kept LIKE escape, which moves curr but
    // leaves the backslash and its character in the uncopied run so both reach the output.
    StringBuilder builder = new StringBuilder();

    final int length = input.length();
    int curr = 0;
    int copyFrom = 0;
    int index = input.indexOf('\\', curr);
    while (index != -1) { // more matches
      // A backslash as the last character has nothing to escape: for input a, b, backslash (length
      // 3), index 2 >= 2 and it is rejected.
      if (index >= length - 1) {
        SyntaxError error =
            SyntaxError._IllegalStringLiteral(
                loc, I18nSupport.getLabel("invalid.string.literal.illegal.last.character", input));
        throw new CustomRecognitionException(UserError._Syntax(error));
      }
      char next = input.charAt(index + 1);
      switch (next) {
        case 'b':
        case 'B':
        case 't':
        case 'T':
        case 'n':
        case 'N':
        case 'f':
        case 'F':
        case 'r':
        case 'R':
        case 's':
        case 'S':
        case '\'':
        case '"':
          {
            // Example: a, backslash, t, b gives index 1, so "a" is copied, a tab is appended, and
            // copyFrom and curr move to 3, past both escape characters; the final "b" is added
            // after the loop.
            builder.append(input.substring(copyFrom, index));
            builder.append(replacementChar(next));
            copyFrom = curr = index + 2;
            break;
          }
        case 'u':
        case 'U':
          {
            // Four hex digits must follow the u: for backslash, u, 1, 2 (length 4) at index 0, 4 <
            // 6 so the input is rejected.
            if (length < index + 6) {
              SyntaxError error =
                  SyntaxError._IllegalStringLiteral(
                      loc,
                      I18nSupport.getLabel(
                          "invalid.string.literal.illegal.unicode.sequence",
                          input,
                          input.substring(copyFrom, input.length())));
              throw new CustomRecognitionException(UserError._Syntax(error));
            }

            String unicode = input.substring(index + 2, index + 6);
            try {
              builder.append(input.substring(copyFrom, index));
              // The four characters are read in base 16, so 0041 gives 65 and is appended as the
              // single char 'A'; a non-hex digit lands in the catch below.
              int value = Integer.parseInt(unicode, 16);
              builder.append((char) value);
              copyFrom = curr = index + 6;
            } catch (NumberFormatException x) {
              SyntaxError error =
                  SyntaxError._IllegalStringLiteral(
                      loc, I18nSupport.getLabel("invalid.string.literal.illegal.unicode", input, unicode));
              throw new CustomRecognitionException(UserError._Syntax(error));
            }
            break;
          }
          // A backslash followed by a line break is only allowed in multi-line strings;
          // both characters are dropped.
        case '\n':
          {
            // throwIllegalEscapeSequenceError always throws, so the drop below runs only for
            // multi-line input.
            if (!isMultiline) {
              throwIllegalEscapeSequenceError(loc, input, next);
            }
            builder.append(input.substring(copyFrom, index));
            curr = copyFrom = index + 2;
            break;
          }
        case '_':
        case '%':
          {
            if (isLike) {
              curr = index + 2; // only allows one escaped character at a time
              break;
            }
            SyntaxError error =
                SyntaxError._IllegalStringLiteral(
                    loc,
                    I18nSupport.getLabel(
                        "invalid.string.literal.illegal.character.sequence", input, next));
            throw new CustomRecognitionException(UserError._Syntax(error));
          }
        case '\\':
          {
            // In LIKE patterns at version V172 or later a double backslash is kept as both
            // characters; otherwise it collapses to one backslash.
            if (isLike && !version.isLessThan(Version.V172)) {
              curr = index + 2; // only allows one escaped character at a time
              break;
            }
            builder.append(input.substring(copyFrom, index));
            builder.append('\\');
            copyFrom = curr = index + 2;
            break;
          }
        default:
          throwIllegalEscapeSequenceError(loc, input, next);
      }
      index = input.indexOf('\\', curr);
    }

    // copyFrom stays 0 only when nothing was replaced (no escapes, or only kept LIKE escapes), and
    // the original string is returned; otherwise the tail is copied and the result is interned
    // through WeakStringInterner.
    if (copyFrom > 0) {
      builder.append(input.substring(copyFrom));
      return WeakStringInterner.get().intern(builder.toString());
    }
    return input;
  }

  /**
   * Maps the letter after a backslash to its character, ignoring case; quotes map to themselves
   * and s to a space. escape only passes the letters listed here, so the default branch is not
   * reached from it.
   */
  private static char replacementChar(char next) {
    switch (next) {
      case 'b':
      case 'B':
        return '\b';
      case 't':
      case 'T':
        return '\t';
      case 'n':
      case 'N':
        return '\n';
      case 'f':
      case 'F':
        return '\f';
      case 'r':
      case 'R':
        return '\r';
      case 'S':
      case 's':
        return ' ';
      case '\'':
        return '\'';
      case '"':
        return '"';
      default:
        throw new IllegalArgumentException("illegal character: " + next);
    }
  }

  /**
   * Always ends by throwing, and the error names the offending character along with the whole
   * input.
   */
  private static void throwIllegalEscapeSequenceError(
      Location loc, String input, final char next) throws CustomRecognitionException {
    SyntaxError error =
        SyntaxError._IllegalStringLiteral(
            loc,
            I18nSupport.getLabel(
                "invalid.string.literal.illegal.character.sequence", input, next));
    throw new CustomRecognitionException(UserError._Syntax(error));
  }
}
