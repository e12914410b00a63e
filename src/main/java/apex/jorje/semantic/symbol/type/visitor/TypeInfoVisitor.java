/*
 * Visitor over five concrete type-info classes; the classes shown here call the matching overload
 * from accept. Default sends every overload to one _default method, so a subclass overrides only
 * the kinds it treats differently.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

public interface TypeInfoVisitor<T> {
    T visit(StandardTypeInfoImpl type);

    T visit(GenericTypeInfo type);

    T visit(InternalTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(VfComponentTypeInfo type);

    abstract class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Receives the type as a plain TypeInfo without its concrete kind; override a visit
         * overload to keep that kind.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfoImpl type) {
            return _default(type);
        }

        @Override
        public T visit(GenericTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(InternalTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(VfComponentTypeInfo type) {
            return _default(type);
        }
    }
}
