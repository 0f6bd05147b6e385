package com.vmware.o11n.plugin.ad.ldap.controll;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Control;

/**
 * Wraps the basic LDAP control SDK object.
 * 
 *
 * @param <T> The type of the wrapped control.
 */
public class LdapControl<T extends Control> {

	/**
	 * Protected so subclasses can call type-specific methods on the concrete control without
	 * casting.
	 */
	protected T delegate;

	public LdapControl (T delegate) {
		this.delegate = delegate;
	}

	/**
	 * Retrieves the user-friendly name for this control, if available. If no
	 * user-friendly name has been defined, then the OID will be returned.
	 *
	 *
	 * @return The user-friendly name for this control, or the OID if no
	 *         user-friendly name is available.
	 */
	@ScriptingFunction("Retrieves the user-friendly name for this control, if available. "
			+ "If no user-friendly name has been defined, then the OID will be returned.")
	public String getControlName()
	{
		return delegate.getControlName();
	}

	/**
	 * The script description text is the getControlName description embedded in an annotation
	 * string; the method itself returns the control's OID.
	 */
	@ScriptingFunction("    @ScriptingFunction(\"Retrieves the user-friendly name for this control, if available. "
			+ "If no user-friendly name has been defined, then the OID will be returned.\")")
	public String getOID()
	{
		return delegate.getOID();
	}

	@ScriptingFunction("Indicates whether this control should be considered critical.")
	public boolean isCritical() {return delegate.isCritical(); }

	@Override
	public String toString() { return delegate.toString(); }

	/**
	 * Not exposed to scripts. Callers should check this before using getValue, since a control
	 * without a value has nothing to return.
	 */
	public boolean hasValue() {
		return delegate.hasValue();
	}

	public ASN1OctetString getValue() {
		return delegate.getValue();
	}

	/**
	 * Returns the same control instance, not a copy, so changes to it affect this wrapper as well.
	 */
	public T unwrap() {
		return delegate;
	}
}
