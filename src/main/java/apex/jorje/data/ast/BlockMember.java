package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * A member of a class, interface or anonymous block.
 */
public abstract class BlockMember implements Locatable {
    private BlockMember() {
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

    public abstract <R> R match(MatchBlock<R> block);

    public abstract void _switch(SwitchBlock block);

    public interface MatchBlock<R> {
        R _case(FieldMember x);

        R _case(PropertyMember x);

        R _case(MethodMember x);

        R _case(StmntBlockMember x);

        R _case(StaticStmntBlockMember x);

        R _case(InnerClassMember x);

        R _case(InnerInterfaceMember x);

        R _case(InnerEnumMember x);
    }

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

        public FieldMember(VariableDecls variableDecls) {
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

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            this.propertyDecl = propertyDecl;
        }

        @Override
        public Location getLoc() {
            return propertyDecl.loc;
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
     * A method, a constructor or an interface method signature.
     */
    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            this.methodDecl = methodDecl;
        }

        @Override
        public Location getLoc() {
            return methodDecl.loc;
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
     * An instance initializer block.
     */
    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt.BlockStmnt stmnt;

        public StmntBlockMember(Stmnt.BlockStmnt stmnt) {
            this.stmnt = stmnt;
        }

        @Override
        public Location getLoc() {
            return stmnt.loc;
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

    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt.BlockStmnt stmnt;

        public StaticStmntBlockMember(Stmnt.BlockStmnt stmnt) {
            this.stmnt = stmnt;
        }

        @Override
        public Location getLoc() {
            return stmnt.loc;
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

    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            this.body = body;
        }

        @Override
        public Location getLoc() {
            return body.loc;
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

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            this.body = body;
        }

        @Override
        public Location getLoc() {
            return body.loc;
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

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            this.body = body;
        }

        @Override
        public Location getLoc() {
            return body.loc;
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
