/*
 * Builds immutable value objects for block and inline comments, each pairing the comment text with
 * its Location. HiddenTokenFactory maps a lexer token type to the matching kind and returns an
 * empty Optional for any other type, so callers can skip tokens that are not comments. Both
 * classes reject null fields at construction and dispatch to the Visitor overload for their own
 * class. They compare equal only when class, text and location all match, and hashCode covers the
 * same two fields.
 */
package apex.jorje.parser.impl;

import apex.common.base.ObjectHash;
import apex.jorje.data.Location;

import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.Optional;

public final class HiddenTokens {
    private HiddenTokens() {
    }

    public static HiddenToken newBlockComment(String value, Location location) {
        return new BlockComment(value, location);
    }

    public static HiddenToken newInlineComment(String value, Location location) {
        return new InlineComment(value, location);
    }

    /**
     * Factory mapping token to hidden node type.
     */
    public static class HiddenTokenFactory {
        /**
         * The switch has no default, so any type other than BLOCK_COMMENT or INLINE_COMMENT leaves
         * the value null. The caller then gets Optional.empty().
         */
        public static Optional<HiddenToken> createHiddenToken(int type, String value, Location location) {
            HiddenToken newHiddenToken = null;
            switch (type) {
                case ApexLexer.BLOCK_COMMENT:
                    newHiddenToken = newBlockComment(value, location);
                    break;
                case ApexLexer.INLINE_COMMENT:
                    newHiddenToken = newInlineComment(value, location);
                    break;
            }
            return Optional.ofNullable(newHiddenToken);
        }
    }

    /**
     * A block comment: its value is the comment text and its location is where the comment sits in
     * the source.
     */
    public static class BlockComment implements HiddenToken {
        private final String value;
        private final Location location;

        private BlockComment(String value, Location location) {
            // A null value or location throws NullPointerException here, so getValue and
            // getLocation never return null.
            this.value = Objects.requireNonNull(value, "Hidden node value was null");
            this.location = Objects.requireNonNull(location, "Hidden node Location was null");
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal comments hash alike.
            return ObjectHash.hash(value, location);
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public <T> T accept(final Visitor<T> visitor) {
            // Double dispatch: this calls the visit(BlockComment) overload, so a visitor handles
            // each comment kind separately.
            return visitor.visit(this);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof BlockComment)) {
                return false;
            }

            final BlockComment that = (BlockComment) obj;
            return Objects.equals(this.location, that.location)
                    && Objects.equals(this.value, that.value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("value", value)
                    .add("location", location)
                    .toString();
        }
    }

    /**
     * An inline comment, built and compared exactly as BlockComment is. It differs only in class,
     * and so in the visitor overload it reaches.
     */
    public static class InlineComment implements HiddenToken {
        private final String value;
        private final Location location;

        private InlineComment(String value, Location location) {
            this.value = Objects.requireNonNull(value, "Hidden node value was null");
            this.location = Objects.requireNonNull(location, "Hidden node Location was null");
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visit(this);
        }

        @Override
        public int hashCode() {
            return ObjectHash.hash(value, location);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof InlineComment)) {
                return false;
            }

            final InlineComment that = (InlineComment) obj;
            // Equality needs both location and text to match. Identical text at two places gives
            // two distinct comments.
            return Objects.equals(this.location, that.location)
                    && Objects.equals(this.value, that.value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("value", value)
                    .add("location", location)
                    .toString();
        }
    }
}
