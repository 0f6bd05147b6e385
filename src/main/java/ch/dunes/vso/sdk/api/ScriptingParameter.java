/*
 * Kept at run time so that the documentation can be read by reflection.
 */
package ch.dunes.vso.sdk.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents one parameter of a scripting function.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ScriptingParameter {

	/**
	 * Empty by default, so the annotation may be placed without text.
	 */
	String value() default "";
}
