package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A statement.
 */
public abstract class Stmnt implements Locatable {
    private Stmnt() {
    }

    public static Stmnt _BlockStmnt(Location loc, List<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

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

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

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

    public interface SwitchBlock {
        default void _case(BlockStmnt x) {
        }

        default void _case(VariableDeclStmnt x) {
        }

        default void _case(ExpressionStmnt x) {
        }

        default void _case(IfElseStmnt x) {
        }

        default void _case(WhileLoop x) {
        }

        default void _case(ForEachLoop x) {
        }

        default void _case(ReturnStmnt x) {
        }

        default void _case(ThrowStmnt x) {
        }

        default void _case(DmlStmnt x) {
        }
    }

    public static final class BlockStmnt extends Stmnt {
        public final Location loc;
        public final List<Stmnt> stmnts;

        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            this.loc = loc;
            this.stmnts = stmnts;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
        }

        @Override
        public Location getLoc() {
            return variableDecls.loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class IfElseStmnt extends Stmnt {
        public final Location loc;
        public final Expr condition;
        public final Stmnt ifStmnt;
        public final Optional<Stmnt> elseStmnt;

        public IfElseStmnt(Location loc, Expr condition, Stmnt ifStmnt, Optional<Stmnt> elseStmnt) {
            this.loc = loc;
            this.condition = condition;
            this.ifStmnt = ifStmnt;
            this.elseStmnt = elseStmnt;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class WhileLoop extends Stmnt {
        public final Location loc;
        public final Expr condition;
        public final Stmnt stmnt;

        public WhileLoop(Location loc, Expr condition, Stmnt stmnt) {
            this.loc = loc;
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * for (type name : iterable) stmnt
     */
    public static final class ForEachLoop extends Stmnt {
        public final Location loc;
        public final TypeRef type;
        public final Identifier name;
        public final Expr iterable;
        public final Stmnt stmnt;

        public ForEachLoop(Location loc, TypeRef type, Identifier name, Expr iterable, Stmnt stmnt) {
            this.loc = loc;
            this.type = type;
            this.name = name;
            this.iterable = iterable;
            this.stmnt = stmnt;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class ReturnStmnt extends Stmnt {
        public final Location loc;
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class ThrowStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public ThrowStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * insert|update|upsert|delete|undelete [as user|as system] expr;
     */
    public static final class DmlStmnt extends Stmnt {
        public final Location loc;
        public final DmlOp op;
        public final Optional<Identifier> runAs;
        public final Expr expr;

        public DmlStmnt(Location loc, DmlOp op, Optional<Identifier> runAs, Expr expr) {
            this.loc = loc;
            this.op = op;
            this.runAs = runAs;
            this.expr = expr;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }
}
