/*
 * Annotation kept at runtime so reflection can read the classes listed in targets.
 */
package app.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Registered {
    Class<?>[] targets();
}
