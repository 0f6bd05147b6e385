/*
 * Wraps an UnboundID DeleteRequest for scripts. A factory builds one from a DN and an optional
 * list of control wrappers, and accessors read or change the DN of the entry to delete. The
 * delegate field is inherited from LdapRequestWrapper.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.LDAPException;
import com.vmware.o11n.plugin.ad.ldap.controll.LdapControl;
import com.vmware.o11n.plugin.ad.ldap.controll.LdapControls;

import java.util.List;

public class DeleteRequestWrapper extends LdapRequestWrapper<DeleteRequest> {

	public DeleteRequestWrapper(DeleteRequest delegate) {
		super(delegate);
	}

	@ScriptingFunction("Factory method for creating new LdapDeleteRequest instances from provided info.")
	public static <T extends Control> DeleteRequestWrapper createRequest(String dn, List<LdapControl<T>> controls)
			throws LDAPException {
		// A null list gives a request with no controls; an empty list takes the other branch and
		// gives an empty control array.
		if (controls != null) {
			Control controlArray[] = new Control[controls.size()];
			// The array is sized from the wrapper list so toArray fills it in place, which relies
			// on unwrap returning one control per wrapper.
			LdapControls.unwrap(controls).toArray(controlArray);
			return new DeleteRequestWrapper(new DeleteRequest(dn, controlArray));
		} else {
			return new DeleteRequestWrapper(new DeleteRequest(dn));
		}
	}

	@ScriptingFunction("Retrieves the DN of the entry to delete.")
	public String getDN() {
		return delegate.getDN();
	}

	@ScriptingFunction("Specifies the DN of the entry to delete.")
	public void setDN(@ScriptingParameter("dn") String dn) {
		delegate.setDN(dn);
	}

	

	@ScriptingFunction("Creates a new instance of this LDAP request that may be modified without impacting " +
			"this request. The provided controls will be used for the new request instead of duplicating the " +
			"controls from this request.")
	public DeleteRequestWrapper duplicate(@ScriptingParameter("controls") Control[] controls) {
		// The copied request gets its own wrapper, so later setDN calls on either wrapper do not
		// affect the other.
		return new DeleteRequestWrapper(delegate.duplicate(controls));
	}

}
