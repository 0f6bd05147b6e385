/*
 * Gives scripts access to the settings shared by UnboundID requests that can be changed: response
 * timeout, controls, referral following and operation details. Each call forwards to the one
 * wrapped request, so changes made here are what gets sent when the request is later run. Controls
 * cross the boundary as LdapControl, using unwrap on the way in and LdapControls.wrap on the way
 * out. Methods that need connection defaults take an LDAPClient and read its package-private
 * connection.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.UpdatableLDAPRequest;
import com.vmware.o11n.plugin.ad.ldap.controll.LdapControl;
import com.vmware.o11n.plugin.ad.ldap.controll.LdapControls;

import java.util.List;

/**
 * Delegate for {@link UpdatableLDAPRequest} with additional methods to simplify usage
 */
public class LdapRequestWrapper<T extends UpdatableLDAPRequest> {
	/**
	 * Protected so subclasses can work with the typed request; T fixes which kind of request that
	 * is.
	 */
	protected T delegate;

	public LdapRequestWrapper(T delegate) {
		this.delegate = delegate;
	}

	@ScriptingFunction(value = "Retrieves the maximum length of time in milliseconds that processing on this "
		+ "operation should be allowed to block while waiting for a response from the server.")
	public long getResponseTimeoutMillis(
		@ScriptingParameter("client") LDAPClient client) {
		// The client is needed because a request without its own timeout falls back to the
		// connection's default, and that default is what this returns.
		return this.delegate.getResponseTimeoutMillis(client.delegate);
	}

	@ScriptingFunction(value = "Specifies the maximum length of time in milliseconds that processing on this "
		+ "operation should be allowed to block while waiting for a response from the server. "
		+ "A value of zero indicates that no timeout should be enforced. A value that is less "
		+ "than zero indicates that the default response timeout for the underlying connection "
		+ "should be used.")
	public void setResponseTimeoutMillis(
		@ScriptingParameter("responseTimeout") long responseTimeout) {
		this.delegate.setResponseTimeoutMillis(responseTimeout);
	}

	@ScriptingFunction(value = "Retrieves the set of controls for this request. The caller must not alter this set of controls.")
	public List<LdapControl<Control>> getControls() {
		// Wraps the request's current control list for reading; changes go through addControl,
		// replaceControl or removeControlByOid, which act on the request itself.
		return LdapControls.wrap(this.delegate.getControlList());
	}

	@ScriptingFunction(value = "Indicates whether this request contains at least one control.")
	public boolean hasControl() {
		return this.delegate.hasControl();
	}

	@ScriptingFunction(value = "Replaces the control with the specified OID with the provided control. If no control "
		+ "with the given OID exists in the request, then a new control will be added. If this "
		+ "request has multiple controls with the specified OID, then only the first will be replaced.")
	public Object replaceControlByOid(
		@ScriptingParameter("oid") String oid,
		@ScriptingParameter("control") LdapControl control) {
		return LdapControls.wrap(this.delegate.replaceControl(control.unwrap()));
	}

	@ScriptingFunction(value = "Indicates whether this request contains at least one control with the specified OID.")
	public boolean hasControlByOid(@ScriptingParameter("oid") String oid) {
		return this.delegate.hasControl(oid);
	}

	@ScriptingFunction(value = "Removes all controls from this request.")
	public void clearControls() {
		this.delegate.clearControls();
	}

	@ScriptingFunction(value = "Replaces the control with the same OID as the provided control with the provided "
		+ "control. If no control with the same OID exists in the request, then the control will be added to "
		+ "the request. If the request has multiple controls with the same OID as the new control, then only "
		+ "the first will be replaced.")
	public LdapControl replaceControl(
		@ScriptingParameter("control") LdapControl control) {
		// The value being wrapped is the control that was replaced, or null when the new control
		// was simply added.
		return LdapControls.wrap(this.delegate.replaceControl(control.unwrap()));
	}

	@ScriptingFunction(value = "Retrieves the control with the specified OID from this request. If this request has "
		+ "multiple controls with the specified OID, then the first will be returned.")
	public Object getControl(@ScriptingParameter("oid") String oid) {
		// The library gives null when no control has this OID.
		return LdapControls.wrap(this.delegate.getControl(oid));
	}

	@ScriptingFunction(value = "Adds the provided control to the set of controls for this request.")
	public void addControl(
		@ScriptingParameter("control") LdapControl control) {
		// Appends without checking for a control with the same OID, so adding the same control
		// twice leaves two entries; replaceControl avoids that.
		this.delegate.addControl(control.unwrap());
	}

	@ScriptingFunction(value = "Removes the control with the specified OID from the set of controls for this "
		+ "request. If this request has multiple controls with the same OID, then only the first will be removed.")
	public LdapControl<Control> removeControlByOid(
		@ScriptingParameter("oid") String oid) {
		// Wraps the removed control; the library gives null when no control had this OID.
		return LdapControls.wrap(this.delegate.removeControl(oid));
	}

	@ScriptingFunction(value = "Specifies whether to automatically follow any referrals encountered while "
		+ "processing this request. This may be used to override the default behavior defined "
		+ "in the connection options for the connection used to process the request.")
	public void setFollowReferrals(@ScriptingParameter("followReferrals") Boolean followReferrals) {
		// A null argument clears the request's own setting, so followReferrals(client) then falls
		// back to the connection options.
		this.delegate.setFollowReferrals(followReferrals);
	}

	@ScriptingFunction(value = "Indicates whether to automatically follow any referrals encountered while "
		+ "processing this request. If a value has been set for this request, then it will "
		+ "be returned. Otherwise, the default from the connection options for the provided "
		+ "connection will be used.")
	public boolean followReferrals(
		@ScriptingParameter("client") LDAPClient connection) {
		return this.delegate.followReferrals(connection.delegate);
	}

	@ScriptingFunction(value = "Retrieves the type of operation that is represented by this request.")
	public OperationType getOperationType() {
		return this.delegate.getOperationType();
	}

	@ScriptingFunction(value = "Retrieves the message ID for the last LDAP message sent using this request.")
	public int getLastMessageID() {
		// Only meaningful once the request has been sent at least once.
		return this.delegate.getLastMessageID();
	}

	/**
	 * returns the wrapped UnboundID object
	 */
	public T unwrap() {
		return this.delegate;
	}

}
