package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An error reported to the user, with its place in the source.
 */
public abstract class UserError implements Locatable {
    private UserError() {
    }

    public static UserError _Lexical(LexicalError error) {
        return new Lexical(error);
    }

    public static UserError _Syntax(SyntaxError error) {
        return new Syntax(error);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    /**
     * The readable message for the user.
     */
    public abstract String getMessage();

    public interface MatchBlock<R> {
        R _case(Lexical x);

        R _case(Syntax x);
    }

    public interface SwitchBlock {
        default void _case(Lexical x) {
        }

        default void _case(Syntax x) {
        }
    }

    public static final class Lexical extends UserError {
        public final LexicalError error;

        public Lexical(LexicalError error) {
            this.error = error;
        }

        @Override
        public Location getLoc() {
            return error.getLoc();
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }

        @Override
        public String getMessage() {
            return error.getMessage();
        }
    }

    public static final class Syntax extends UserError {
        public final SyntaxError error;

        public Syntax(SyntaxError error) {
            this.error = error;
        }

        @Override
        public Location getLoc() {
            return error.getLoc();
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }

        @Override
        public String getMessage() {
            return error.getMessage();
        }
    }
}
