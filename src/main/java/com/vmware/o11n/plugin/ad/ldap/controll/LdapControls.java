/*
 * Converts between UnboundID controls and their scripting wrappers in both directions. The
 * single-control wrap picks a wrapper subclass by runtime type and supports only simple paged
 * results and subtree delete controls. The list versions convert element by element, keep the
 * input order, and return null for a null list.
 */
package com.vmware.o11n.plugin.ad.ldap.controll;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;

import java.util.ArrayList;
import java.util.List;

public class LdapControls {


	public static <T extends Control> List<T> unwrap(List<LdapControl<T>> controls) {
		if (controls == null) {
			return null;
		}

		List<T> result = new ArrayList<T>(controls.size());
		for (LdapControl<T> control : controls) {
			result.add(control.unwrap());
		}
		return result;
	}

	public static <T extends Control> List<LdapControl<T>> wrap(List<Control> controls) {
		if (controls == null) {
			return null;
		}

		List<LdapControl<T>> result = new ArrayList<LdapControl<T>>(controls.size());
		for (Control control : controls) {
			// Each element goes through the single-control wrap. A null element becomes a null
			// entry, and one unsupported control type aborts the whole list with an
			// IllegalArgumentException.
			result.add((LdapControl<T>)wrap(control));
		}
		return result;
	}

	public static <T extends Control> LdapControl wrap(T control) {

		if(control == null) {
			return null;
		}
		if (control instanceof SimplePagedResultsControl) {
			return new SimplePagedResultsControlWrapper((SimplePagedResultsControl)control);
		} else if ((control instanceof SubtreeDeleteRequestControl)) {
			return new SubtreeDeleteRequestControlWrapper((SubtreeDeleteRequestControl)control);
		}

		throw new IllegalArgumentException("Unsupported LDAP Control type !" + control.getControlName());
	}
}
