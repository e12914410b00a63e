/*
 * Documented marker for methods and constructors; with the default CLASS retention, reflection
 * cannot see it.
 */
package apex.jorje.semantic.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface IdeCalled {
}
