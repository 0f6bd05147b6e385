package com.vmware.o11n.security.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * use when executor has some sort of domain knowledge and filters out the data
 * to e.g. match permissions (it's safe to return empty list)
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AccessRightsFiltered {

	/**
	 * The action whose rights the method's result is filtered against.
	 */
	AccessRightsActions value();

	/**
	 * When true, the filter also applies same-user rules, further narrowed by
	 * sameUserRestrictedTypes.
	 */
	boolean sameUser() default false;

	// this parameter is only valid if the 'sameUser' is set
	String[] sameUserRestrictedTypes() default {};
}
