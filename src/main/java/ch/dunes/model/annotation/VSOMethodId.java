package ch.dunes.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for VSO Methods to give a unique id.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VSOMethodId {
    /**
     * The value is the method's identifier; the retention policy keeps it readable by reflection
     * at run time.
     */
    String value();
}
