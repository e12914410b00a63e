/*
 * Builds class and Java type references without a separate location argument, deriving it from the
 * name list through Locations.from; the private constructor keeps the class from being
 * instantiated.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;

import java.util.List;

/**
 * Builds type refs located at their names.
 */
public final class TypeRefs {
    private TypeRefs() {
    }

    /**
     * Array references have no builder here; they need TypeRef._ArrayTypeRef with an explicit
     * location.
     */
    public static TypeRef newClassTypeRef(List<Identifier> names, List<TypeRef> typeArguments) {
        return TypeRef._ClassTypeRef(Locations.from(names), names, typeArguments);
    }

    public static TypeRef newJavaTypeRef(List<Identifier> names) {
        return TypeRef._JavaTypeRef(Locations.from(names), names);
    }
}
