/*
 * Wraps an UnboundID LDAP Attribute so scripts can read its name, options and values, with every
 * method forwarding to the held delegate. Methods carrying a ScriptingFunction description are the
 * ones annotated for the scripting layer; the rest serve Java callers. The delegate can be
 * replaced through setDelegate, so every read reflects whichever attribute is set at that moment.
 * The static unwrap turns a collection of wrappers back into plain Attribute objects for calls
 * into the LDAP SDK.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.asn1.ASN1Buffer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.matchingrules.MatchingRule;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;

public class AttributeWrapper {
	/**
	 * Not final: setDelegate can swap the wrapped attribute after construction.
	 */
	private Attribute delegate;

	public AttributeWrapper(Attribute attribute) {
		this.delegate = attribute;
	}

	public AttributeWrapper(String name) {
		this.delegate = new Attribute(name);
	}

	/**
	 * Builds a new attribute that holds the given strings as its values.
	 */
	public AttributeWrapper(String name, Collection<String> values) {
		this.delegate = new Attribute(name, values);
	}

	/**
	 * Keeps the input's iteration order and takes each wrapper's current delegate, so a wrapper
	 * whose delegate is null adds a null element.
	 */
	static LinkedList<Attribute> unwrap(Collection<AttributeWrapper> attributes) {
		LinkedList<Attribute> result = new LinkedList<Attribute>();

		for (AttributeWrapper attribute : attributes) {
			result.add(attribute.getDelegate());
		}
		return result;
	}

	public Attribute getDelegate() {
		return delegate;
	}

	public void setDelegate(Attribute attribute) {
		this.delegate = attribute;
	}

	@ScriptingFunction("Retrieves the name for this attribute (i.e., the attribute description), which may include zero or more attribute options.")
	public String getName() {
		return delegate.getName();
	}

	@ScriptingFunction("Retrieves the base name for this attribute, which is the name or OID of the attribute " +
			"type, without any attribute options.")
	public String getBaseName() {
		return delegate.getBaseName();
	}

	public boolean nameIsValid() {
		return delegate.nameIsValid();
	}

	public boolean hasOptions() {
		return delegate.hasOptions();
	}

	public boolean hasOption(String option) {
		return delegate.hasOption(option);
	}

	@ScriptingFunction("Retrieves the set of options for this attribute.")
	public Set<String> getOptions() {
		return delegate.getOptions();
	}

	public MatchingRule getMatchingRule() {
		return delegate.getMatchingRule();
	}

	@ScriptingFunction("Retrieves the value for this attribute as a string.")
	public String getValue() {
		return delegate.getValue();
	}

	@ScriptingFunction("Retrieves the value for this attribute as a byte array.")
	public byte[] getValueByteArray() {
		return delegate.getValueByteArray();
	}

	public Boolean getValueAsBoolean() {
		return delegate.getValueAsBoolean();
	}

	@ScriptingFunction("Retrieves the value for this attribute as a Date.")
	public Date getValueAsDate() {
		return delegate.getValueAsDate();
	}

	public DN getValueAsDN() {
		return delegate.getValueAsDN();
	}

	public Integer getValueAsInteger() {
		return delegate.getValueAsInteger();
	}

	@ScriptingFunction("Retrieves the value for this attribute as a long.")
	public Long getValueAsLong() {
		return delegate.getValueAsLong();
	}

	@ScriptingFunction("Retrieves the set of values for this attribute as strings.")
	public String[] getValues() {
		return delegate.getValues();
	}

	@ScriptingFunction("Retrieves the set of values for this attribute as byte arrays.")
	public byte[][] getValueByteArrays() {
		return delegate.getValueByteArrays();
	}

	public ASN1OctetString[] getRawValues() {
		return delegate.getRawValues();
	}

	public boolean hasValue() {
		return delegate.hasValue();
	}

	@ScriptingFunction("Indicates whether this attribute contains the specified value.")
	public boolean hasValue(String value) {
		return delegate.hasValue(value);
	}

	/**
	 * Separate name for the byte-array form; it reaches the delegate's hasValue(byte[]) overload.
	 */
	@ScriptingFunction("Indicates whether this attribute contains the specified value.")
	public boolean hasValueAsByte(byte[] value) {
		return delegate.hasValue(value);
	}

	@ScriptingFunction("Retrieves the number of values for this attribute.")
	public int size() {
		return delegate.size();
	}

	public void writeTo(ASN1Buffer buffer) {
		delegate.writeTo(buffer);
	}

	public ASN1Sequence encode() {
		return delegate.encode();
	}

	public boolean needsBase64Encoding() {
		return delegate.needsBase64Encoding();
	}

	/**
	 * The hash comes from the delegate so that it stays consistent with equals, which also
	 * compares delegates.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Compares the wrapped attribute with the argument; another wrapper is compared by its
	 * delegate.
	 */
	public boolean equals(Object o) {
		// So a wrapper also equals a bare Attribute that is equal to its delegate, as well as
		// another wrapper around an equal attribute.
		return delegate.equals(o instanceof AttributeWrapper ? ((AttributeWrapper) o).delegate : o);
	}

	public String toString() {
		return delegate.toString();
	}

	public void toString(StringBuilder buffer) {
		delegate.toString(buffer);
	}
}
