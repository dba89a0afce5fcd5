// Stand-in for ObjectBox (its native library is not served for Arm): marks the id field; assignable: the app sets it.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Id {
    boolean assignable() default false;
}
