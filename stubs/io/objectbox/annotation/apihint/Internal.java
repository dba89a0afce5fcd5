// Stand-in for ObjectBox (its native library is not served for Arm): marks a member for the store's own use.
package io.objectbox.annotation.apihint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
