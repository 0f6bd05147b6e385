package ch.dunes.vso.sdk.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plug-in getter or setter as a scripting attribute; the value is its documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptingAttribute {

	/**
	 * Empty when not given; kept at run time so it can be read by reflection.
	 */
	String value() default "";
}
