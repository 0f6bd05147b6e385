package ch.dunes.vso.sdk.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in method as a scripting function; the value is its documentation. In a strict
 * scripting object only annotated methods are callable. On a constructor, it documents it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface ScriptingFunction {

	// Empty when not given; kept at run time so it can be read by reflection.
	String value() default "";
}
