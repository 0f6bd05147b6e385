/*
 * Runtime-retained annotation for methods or parameters. It carries a required AccessRightsActions
 * value, optional type and id strings, and two flags, all defaulting to empty or false.
 */
package com.vmware.o11n.security.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.PARAMETER })
public @interface AccessRightsRestricted {

	AccessRightsActions value();

	String type() default "";

	String id() default "";

	boolean sameUser() default false;

	boolean youngster() default false;

}
