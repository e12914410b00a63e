/*
 * Wraps each kind of declaration that can sit in a class, interface or anonymous block as one type
 * with eight cases, so a member list can hold fields, properties, methods, initializer blocks and
 * nested types together. Each case stores the declaration it wraps and also hands it to the base
 * as the Locatable, so getLoc reports the wrapped node's location. Callers visit a member with
 * _switch and a SwitchBlock, which returns nothing and lets a visitor override only the cases it
 * cares about, unlike the value-returning match blocks of the other node types.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * A member of a class, interface or anonymous block.
 */
public abstract class BlockMember implements Locatable {
    /**
     * The wrapped declaration, asked for its location on every getLoc call; it is the same object
     * that the subclass exposes through its public field.
     */
    private final Locatable node;

    /**
     * Private, so the eight nested classes are the only cases.
     */
    private BlockMember(Locatable node) {
        this.node = node;
    }

    @Override
    public Location getLoc() {
        return node.getLoc();
    }

    public static BlockMember _FieldMember(VariableDecls variableDecls) {
        return new FieldMember(variableDecls);
    }

    public static BlockMember _PropertyMember(PropertyDecl propertyDecl) {
        return new PropertyMember(propertyDecl);
    }

    public static BlockMember _MethodMember(MethodDecl methodDecl) {
        return new MethodMember(methodDecl);
    }

    /**
     * Instance and static initializer blocks share the BlockStmnt type and differ only in which
     * factory built them, so the chosen case is the only record of static.
     */
    public static BlockMember _StmntBlockMember(Stmnt.BlockStmnt stmnt) {
        return new StmntBlockMember(stmnt);
    }

    public static BlockMember _StaticStmntBlockMember(Stmnt.BlockStmnt stmnt) {
        return new StaticStmntBlockMember(stmnt);
    }

    public static BlockMember _InnerClassMember(ClassDecl body) {
        return new InnerClassMember(body);
    }

    public static BlockMember _InnerInterfaceMember(InterfaceDecl body) {
        return new InnerInterfaceMember(body);
    }

    public static BlockMember _InnerEnumMember(EnumDecl body) {
        return new InnerEnumMember(body);
    }

    /**
     * Calls exactly one SwitchBlock overload, chosen by the runtime class of this member; any
     * result must be gathered in the visitor's own state.
     */
    public abstract void _switch(SwitchBlock block);

    /**
     * Every case defaults to doing nothing, so a visitor that overrides only the method case
     * silently skips fields, blocks and nested types, and existing visitors likewise ignore any
     * case added later.
     */
    public interface SwitchBlock {
        default void _case(FieldMember x) {
        }

        default void _case(PropertyMember x) {
        }

        default void _case(MethodMember x) {
        }

        default void _case(StmntBlockMember x) {
        }

        default void _case(StaticStmntBlockMember x) {
        }

        default void _case(InnerClassMember x) {
        }

        default void _case(InnerInterfaceMember x) {
        }

        default void _case(InnerEnumMember x) {
        }
    }

    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        private FieldMember(VariableDecls variableDecls) {
            super(variableDecls);
            this.variableDecls = variableDecls;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        private PropertyMember(PropertyDecl propertyDecl) {
            super(propertyDecl);
            this.propertyDecl = propertyDecl;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * A method, a constructor or an interface method signature.
     */
    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        private MethodMember(MethodDecl methodDecl) {
            super(methodDecl);
            this.methodDecl = methodDecl;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * An instance initializer block.
     */
    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt.BlockStmnt stmnt;

        private StmntBlockMember(Stmnt.BlockStmnt stmnt) {
            super(stmnt);
            this.stmnt = stmnt;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt.BlockStmnt stmnt;

        private StaticStmntBlockMember(Stmnt.BlockStmnt stmnt) {
            super(stmnt);
            this.stmnt = stmnt;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    /**
     * A nested class whose own members are again a BlockMember list, so walking a type tree means
     * recursing through body.members.
     */
    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        private InnerClassMember(ClassDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        private InnerInterfaceMember(InterfaceDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        private InnerEnumMember(EnumDecl body) {
            super(body);
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock block) {
            block._case(this);
        }
    }
}
