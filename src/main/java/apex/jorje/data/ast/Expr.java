/*
 * Models every expression form as a closed set of fourteen cases under one abstract base, from
 * literals and names to calls, operators, assignment and embedded SOQL queries. Expressions nest,
 * since most cases hold child Expr values, so a tree is walked by calling match recursively with a
 * MatchBlock that returns a value per case. Every case but LiteralExpr has a private constructor
 * and is built only through its static factory. The location is kept once in the base and read
 * through getLoc.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.soql.Query;

import java.util.List;
import java.util.Optional;

public abstract class Expr implements Locatable {
    public final Location loc;

    /**
     * Private, so only classes nested in Expr can extend it, which keeps MatchBlock exhaustive.
     */
    private Expr(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Does not check value against type; both are stored exactly as passed.
     */
    public static Expr _LiteralExpr(Location loc, LiteralType type, Object value) {
        return new LiteralExpr(loc, type, value);
    }

    public static Expr _VariableExpr(Location loc, List<Identifier> names) {
        return new VariableExpr(loc, names);
    }

    public static Expr _ThisVariableExpr(Location loc) {
        return new ThisVariableExpr(loc);
    }

    public static Expr _SuperVariableExpr(Location loc) {
        return new SuperVariableExpr(loc);
    }

    public static Expr _FieldExpr(Location loc, Expr target, Identifier name) {
        return new FieldExpr(loc, target, name);
    }

    /**
     * Takes the target as an Optional, so callers pass Optional.empty() for a call that starts
     * with a name.
     */
    public static Expr _MethodCallExpr(Location loc, Optional<Expr> target, List<Identifier> names, List<Expr> args) {
        return new MethodCallExpr(loc, target, names, args);
    }

    public static Expr _ThisMethodCallExpr(Location loc, List<Expr> args) {
        return new ThisMethodCallExpr(loc, args);
    }

    public static Expr _SuperMethodCallExpr(Location loc, List<Expr> args) {
        return new SuperMethodCallExpr(loc, args);
    }

    public static Expr _NewObjectExpr(Location loc, TypeRef type, List<Expr> args) {
        return new NewObjectExpr(loc, type, args);
    }

    public static Expr _BinaryExpr(Location loc, Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(loc, left, op, right);
    }

    public static Expr _BooleanExpr(Location loc, Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(loc, left, op, right);
    }

    public static Expr _PrefixExpr(Location loc, PrefixOp op, Expr expr) {
        return new PrefixExpr(loc, op, expr);
    }

    public static Expr _AssignmentExpr(Location loc, Expr target, Expr value) {
        return new AssignmentExpr(loc, target, value);
    }

    public static Expr _SoqlExpr(Location loc, Query query) {
        return new SoqlExpr(loc, query);
    }

    /**
     * Invokes the single MatchBlock overload whose parameter is this case's class and returns its
     * result, so recursive walks produce values without casts.
     */
    public abstract <R> R match(MatchBlock<R> block);

    /**
     * All fourteen overloads are abstract with no defaults, so each visitor handles every case,
     * and adding a case fails to compile until every implementation gains it.
     */
    public interface MatchBlock<R> {
        R _case(LiteralExpr x);

        R _case(VariableExpr x);

        R _case(ThisVariableExpr x);

        R _case(SuperVariableExpr x);

        R _case(FieldExpr x);

        R _case(MethodCallExpr x);

        R _case(ThisMethodCallExpr x);

        R _case(SuperMethodCallExpr x);

        R _case(NewObjectExpr x);

        R _case(BinaryExpr x);

        R _case(BooleanExpr x);

        R _case(PrefixExpr x);

        R _case(AssignmentExpr x);

        R _case(SoqlExpr x);
    }

    /**
     * The value is null, a Boolean, Integer, Long, Double, BigDecimal, String, or a java.time value for DATE, DATETIME and TIME.
     */
    public static final class LiteralExpr extends Expr {
        public final LiteralType type;
        /**
         * Typed Object, so readers cast it after checking type or the runtime class.
         */
        public final Object value;

        /**
         * Public, unlike the other cases' constructors, so a literal can be created directly as
         * well as through _LiteralExpr.
         */
        public LiteralExpr(Location loc, LiteralType type, Object value) {
            super(loc);
            this.type = type;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * A dotted name a.b.c; the semantic layer resolves what each part is (variable, type, field).
     */
    public static final class VariableExpr extends Expr {
        /**
         * Each dotted part is its own Identifier with its own location.
         */
        public final List<Identifier> names;

        private VariableExpr(Location loc, List<Identifier> names) {
            super(loc);
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * Carries only a location, because this has no parts of its own.
     */
    public static final class ThisVariableExpr extends Expr {
        private ThisVariableExpr(Location loc) {
            super(loc);
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * super, as the target of super.m().
     */
    public static final class SuperVariableExpr extends Expr {
        private SuperVariableExpr(Location loc) {
            super(loc);
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * A field of an expression that is not a plain name: this.f, m().f.
     */
    public static final class FieldExpr extends Expr {
        /**
         * The expression whose field is named; it may itself be a FieldExpr or a call, so chains
         * of accesses nest.
         */
        public final Expr target;
        public final Identifier name;

        private FieldExpr(Location loc, Expr target, Identifier name) {
            super(loc);
            this.target = target;
            this.name = name;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * names(args), after target when present: a.b.m(1), this.m(), m().n().
     */
    public static final class MethodCallExpr extends Expr {
        /**
         * When empty, names alone say what is called; when present, names follow the target
         * expression.
         */
        public final Optional<Expr> target;
        public final List<Identifier> names;
        /**
         * Argument expressions, each of which may be any Expr case.
         */
        public final List<Expr> args;

        private MethodCallExpr(Location loc, Optional<Expr> target, List<Identifier> names, List<Expr> args) {
            super(loc);
            this.target = target;
            this.names = names;
            this.args = args;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * this(args), in a constructor.
     */
    public static final class ThisMethodCallExpr extends Expr {
        /**
         * Keeps no target or names, only the argument expressions.
         */
        public final List<Expr> args;

        private ThisMethodCallExpr(Location loc, List<Expr> args) {
            super(loc);
            this.args = args;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * super(args), in a constructor.
     */
    public static final class SuperMethodCallExpr extends Expr {
        /**
         * Like ThisMethodCallExpr, it has no target or names, only arguments.
         */
        public final List<Expr> args;

        private SuperMethodCallExpr(Location loc, List<Expr> args) {
            super(loc);
            this.args = args;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * new T(args), including new List<T>().
     */
    public static final class NewObjectExpr extends Expr {
        public final TypeRef type;
        public final List<Expr> args;

        private NewObjectExpr(Location loc, TypeRef type, List<Expr> args) {
            super(loc);
            this.type = type;
            this.args = args;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class BinaryExpr extends Expr {
        public final Expr left;
        /**
         * left and right may themselves be BinaryExpr, so precedence is fixed by how the tree
         * nests rather than by op.
         */
        public final BinaryOp op;
        public final Expr right;

        private BinaryExpr(Location loc, Expr left, BinaryOp op, Expr right) {
            super(loc);
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * Same shape as BinaryExpr but with a BooleanOp, so comparisons and && or || form a separate
     * case from arithmetic, and a visitor tells them apart by class alone.
     */
    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        private BooleanExpr(Location loc, Expr left, BooleanOp op, Expr right) {
            super(loc);
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * A unary operator applied to one operand; expr can be any case, including another PrefixExpr.
     */
    public static final class PrefixExpr extends Expr {
        public final PrefixOp op;
        public final Expr expr;

        private PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            super(loc);
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class AssignmentExpr extends Expr {
        /**
         * The expression being assigned to, held as a general Expr, so a variable, a field or
         * another form can appear here.
         */
        public final Expr target;
        public final Expr value;

        private AssignmentExpr(Location loc, Expr target, Expr value) {
            super(loc);
            this.target = target;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class SoqlExpr extends Expr {
        /**
         * The SOQL query from the soql package; this case places it in the expression tree with a
         * location.
         */
        public final Query query;

        private SoqlExpr(Location loc, Query query) {
            super(loc);
            this.query = query;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
