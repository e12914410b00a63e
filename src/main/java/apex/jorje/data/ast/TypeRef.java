/*
 * Models a written type reference as one of three closed kinds, a class name with type arguments,
 * an array of another reference, and a Java name, each keeping its location in the base class. The
 * static factories build them as the base type, and callers tell them apart by passing a
 * MatchBlock to match, whose _case overload each subclass picks for itself. ArrayTypeRef and the
 * type arguments of ClassTypeRef hold further TypeRefs, so a full walk over a type recurses
 * through match.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A reference to a type as written in the source. Build class and Java refs with TypeRefs.
 */
public abstract class TypeRef implements Locatable {
    public final Location loc;

    /**
     * Private, so the three nested classes are the only kinds a MatchBlock must handle.
     */
    private TypeRef(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public static TypeRef _ClassTypeRef(Location loc, List<Identifier> names, List<TypeRef> typeArguments) {
        return new ClassTypeRef(loc, names, typeArguments);
    }

    public static TypeRef _ArrayTypeRef(Location loc, TypeRef heldType) {
        return new ArrayTypeRef(loc, heldType);
    }

    public static TypeRef _JavaTypeRef(Location loc, List<Identifier> names) {
        return new JavaTypeRef(loc, names);
    }

    public abstract <R> R match(MatchBlock<R> block);

    public interface MatchBlock<R> {
        R _case(ClassTypeRef x);

        R _case(ArrayTypeRef x);

        R _case(JavaTypeRef x);
    }

    /**
     * A qualified name with type arguments, such as List<Account> or Outer.Inner.
     */
    public static final class ClassTypeRef extends TypeRef {
        /**
         * For Outer.Inner this holds two identifiers in order, and for List<Account> it holds one,
         * with Account as the sole entry of typeArguments.
         */
        public final List<Identifier> names;
        public final List<TypeRef> typeArguments;

        private ClassTypeRef(Location loc, List<Identifier> names, List<TypeRef> typeArguments) {
            super(loc);
            this.names = names;
            this.typeArguments = typeArguments;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * T[], which means the same as List<T>.
     */
    public static final class ArrayTypeRef extends TypeRef {
        /**
         * The element type; String[][] is one ArrayTypeRef holding another, which holds the
         * ClassTypeRef for String.
         */
        public final TypeRef heldType;

        private ArrayTypeRef(Location loc, TypeRef heldType) {
            super(loc);
            this.heldType = heldType;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }

    /**
     * java:a.b.C, allowed in trusted sources only.
     */
    public static final class JavaTypeRef extends TypeRef {
        /**
         * The dotted segments after java:, so java:a.b.C holds a, b and C in that order.
         */
        public final List<Identifier> names;

        private JavaTypeRef(Location loc, List<Identifier> names) {
            super(loc);
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> block) {
            return block._case(this);
        }
    }
}
