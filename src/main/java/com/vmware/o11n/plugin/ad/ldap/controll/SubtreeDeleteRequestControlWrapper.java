/*
 * Wraps a subtree delete request control, either newly built by the no-argument constructor or an
 * existing one passed in.
 */
package com.vmware.o11n.plugin.ad.ldap.controll;

import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;

public class SubtreeDeleteRequestControlWrapper extends LdapControl<SubtreeDeleteRequestControl> {

	public SubtreeDeleteRequestControlWrapper() {
		this(new SubtreeDeleteRequestControl());
	}

	public SubtreeDeleteRequestControlWrapper (SubtreeDeleteRequestControl delegate) {
		super(delegate);
	}

}
