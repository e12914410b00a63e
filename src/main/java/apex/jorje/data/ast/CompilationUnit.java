/*
 * Represents a whole parsed source as one of five cases: a class, interface or enum declaration, a
 * trigger, or an anonymous block. The three type-declaration cases wrap their declaration and
 * report its location. The trigger and anonymous block instead carry their own location and
 * contents directly. Callers branch with match, whose MatchBlock has one required overload per
 * case, and the chosen overload's result becomes match's result.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A parsed source file: one top-level type, a trigger, or an anonymous block.
 */
public abstract class CompilationUnit implements Locatable {
    /**
     * Whatever supplies the location: the wrapped declaration for the type cases, or the Location
     * itself for triggers and anonymous blocks, which works because Location is itself Locatable.
     */
    private final Locatable node;

    private CompilationUnit(Locatable node) {
        this.node = node;
    }

    @Override
    public Location getLoc() {
        return node.getLoc();
    }

    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        return new ClassDeclUnit(body);
    }

    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body);
    }

    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body);
    }

    public static CompilationUnit _TriggerDeclUnit(Location loc, Identifier name, List<Identifier> target, List<TriggerUsage> usages, List<Stmnt> stmnts) {
        return new TriggerDeclUnit(loc, name, target, usages, stmnts);
    }

    public static CompilationUnit _AnonymousBlockUnit(Location loc, List<BlockMember> members, List<Stmnt> stmnts) {
        return new AnonymousBlockUnit(loc, members, stmnts);
    }

    public abstract <R> R match(MatchBlock<R> block);

    /**
     * No defaults: each implementation handles every case, and adding a sixth case breaks each
     * implementation at compile time.
     */
    public interface MatchBlock<R> {
        R _case(ClassDeclUnit x);

        R _case(InterfaceDeclUnit x);

        R _case(EnumDeclUnit x);

        R _case(TriggerDeclUnit x);

        R _case(AnonymousBlockUnit x);
    }

    /**
     * Holds the class declaration both as body and as the base's source of location.
     */
    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        private ClassDeclUnit(ClassDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        private InterfaceDeclUnit(InterfaceDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        private EnumDeclUnit(EnumDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * trigger name on target (usages) { stmnts }.
     */
    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Location loc;
        public final Identifier name;
        public final List<Identifier> target;
        public final List<TriggerUsage> usages;
        public final List<Stmnt> stmnts;

        private TriggerDeclUnit(Location loc, Identifier name, List<Identifier> target, List<TriggerUsage> usages, List<Stmnt> stmnts) {
            // Passes loc as the Locatable, so getLoc answers the location's own getLoc, and the
            // public loc field refers to the same object.
            super(loc);
            this.loc = loc;
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.stmnts = stmnts;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * Top-level statements, in order, and the members declared among them.
     */
    public static final class AnonymousBlockUnit extends CompilationUnit {
        public final Location loc;
        /**
         * Kept in a list separate from stmnts, so the relative order of a member and a statement
         * is not recorded in this node.
         */
        public final List<BlockMember> members;
        public final List<Stmnt> stmnts;

        private AnonymousBlockUnit(Location loc, List<BlockMember> members, List<Stmnt> stmnts) {
            super(loc);
            this.loc = loc;
            this.members = members;
            this.stmnts = stmnts;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
