package apex.jorje.parser.impl;

import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.List;

/**
 * What a lexer or parser collected while it ran: errors for the user, and internal errors for the
 * compiler's maintainers.
 */
public interface ErrorLogger {
    /**
     * Problems in the source being parsed, shown to the user.
     */
    List<ParseException> getParseErrors();

    /**
     * Kept apart from parse errors, which are the ones users see.
     */
    List<InternalException> getInternalErrors();
}
