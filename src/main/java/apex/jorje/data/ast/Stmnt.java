/*
 * Models every statement as a closed family of nested subclasses of Stmnt, each holding its parts
 * and the location kept in the base class. The static underscore factories build each kind while
 * returning the base type. Code that walks statements implements MatchBlock with one _case per
 * kind and calls match, which dispatches on the node's own class without casts; adding a kind
 * means adding a factory, a class and a _case, and every existing MatchBlock then fails to compile
 * until it handles the new case.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

public abstract class Stmnt implements Locatable {
    public final Location loc;

    /**
     * Private, so only the nested classes can extend Stmnt and every statement is one of the kinds
     * MatchBlock lists.
     */
    private Stmnt(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static Stmnt _BlockStmnt(Location loc, List<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

    /**
     * Takes no location of its own; the statement reuses the one stored in variableDecls.
     */
    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static Stmnt _ExpressionStmnt(Location loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    public static Stmnt _IfElseStmnt(Location loc, Expr condition, Stmnt ifStmnt, Optional<Stmnt> elseStmnt) {
        return new IfElseStmnt(loc, condition, ifStmnt, elseStmnt);
    }

    public static Stmnt _WhileLoop(Location loc, Expr condition, Stmnt stmnt) {
        return new WhileLoop(loc, condition, stmnt);
    }

    public static Stmnt _ForEachLoop(Location loc, TypeRef type, Identifier name, Expr iterable, Stmnt stmnt) {
        return new ForEachLoop(loc, type, name, iterable, stmnt);
    }

    public static Stmnt _ReturnStmnt(Location loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    public static Stmnt _ThrowStmnt(Location loc, Expr expr) {
        return new ThrowStmnt(loc, expr);
    }

    public static Stmnt _DmlStmnt(Location loc, DmlOp op, Optional<Identifier> runAs, Expr expr) {
        return new DmlStmnt(loc, op, runAs, expr);
    }

    /**
     * Each subclass answers by calling the block's _case overload for its own type, so the result
     * is whatever that case returns.
     */
    public abstract <R> R match(MatchBlock<R> block);

    /**
     * The overload is chosen at compile time from the static type of this in each subclass, which
     * is why every subclass carries its own identical match body instead of inheriting one.
     */
    public interface MatchBlock<R> {
        R _case(BlockStmnt x);

        R _case(VariableDeclStmnt x);

        R _case(ExpressionStmnt x);

        R _case(IfElseStmnt x);

        R _case(WhileLoop x);

        R _case(ForEachLoop x);

        R _case(ReturnStmnt x);

        R _case(ThrowStmnt x);

        R _case(DmlStmnt x);
    }

    public static final class BlockStmnt extends Stmnt {
        public final List<Stmnt> stmnts;

        /**
         * Public, unlike the other kinds' constructors, so a BlockStmnt can be built and held as
         * its own type, as the bodies in MethodDecl and PropertyAccessor require; the factory
         * returns it only as Stmnt.
         */
        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            super(loc);
            this.stmnts = stmnts;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        private VariableDeclStmnt(VariableDecls variableDecls) {
            // Reads variableDecls.loc before the field is set, so a null variableDecls fails here
            // with a NullPointerException.
            super(variableDecls.loc);
            this.variableDecls = variableDecls;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Expr expr;

        private ExpressionStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class IfElseStmnt extends Stmnt {
        public final Expr condition;
        public final Stmnt ifStmnt;
        /**
         * Empty when the statement has no else branch; ifStmnt itself is always a single Stmnt.
         */
        public final Optional<Stmnt> elseStmnt;

        private IfElseStmnt(Location loc, Expr condition, Stmnt ifStmnt, Optional<Stmnt> elseStmnt) {
            super(loc);
            this.condition = condition;
            this.ifStmnt = ifStmnt;
            this.elseStmnt = elseStmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class WhileLoop extends Stmnt {
        public final Expr condition;
        public final Stmnt stmnt;

        private WhileLoop(Location loc, Expr condition, Stmnt stmnt) {
            super(loc);
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * for (type name : iterable) stmnt
     */
    public static final class ForEachLoop extends Stmnt {
        public final TypeRef type;
        public final Identifier name;
        public final Expr iterable;
        /**
         * The loop body, run once per element with name bound to it.
         */
        public final Stmnt stmnt;

        private ForEachLoop(Location loc, TypeRef type, Identifier name, Expr iterable, Stmnt stmnt) {
            super(loc);
            this.type = type;
            this.name = name;
            this.iterable = iterable;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class ReturnStmnt extends Stmnt {
        /**
         * Empty for a bare return; with no value.
         */
        public final Optional<Expr> expr;

        private ReturnStmnt(Location loc, Optional<Expr> expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class ThrowStmnt extends Stmnt {
        public final Expr expr;

        private ThrowStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * insert|update|upsert|delete|undelete [as user|as system] expr;
     */
    public static final class DmlStmnt extends Stmnt {
        public final DmlOp op;
        /**
         * Empty when no as clause was written; otherwise the identifier after as, such as user or
         * system.
         */
        public final Optional<Identifier> runAs;
        public final Expr expr;

        private DmlStmnt(Location loc, DmlOp op, Optional<Identifier> runAs, Expr expr) {
            super(loc);
            this.op = op;
            this.runAs = runAs;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
