/*
 * Wraps an UnboundID Entry so scripts can read and edit an LDAP entry's DN, attributes and object
 * classes and render it as LDIF. An entry is built from an existing Entry, from a DN plus
 * attributes, or from LDIF lines. Search results come in through the static wrap, and unwrap hands
 * the Entry back to SDK calls. Every method forwards to the single final delegate, so the setters
 * and the add and remove methods change that Entry in place. Attribute results become
 * AttributeWrapper objects through the private wrap helpers, which keep nulls as nulls.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldif.LDIFException;
import com.unboundid.util.ByteStringBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EntryWrapper {

	/**
	 * Final, so the wrapper stays bound to one Entry for its lifetime, although that Entry itself
	 * is mutable.
	 */
	private final Entry delegate;

	public EntryWrapper(Entry entry) {
		this.delegate = entry;
	}

	public EntryWrapper(String dn, Collection<Attribute> attributes) {
		// The null argument is the schema, so the entry is built without schema information.
		this.delegate = new Entry(dn, null, attributes);
	}

	public EntryWrapper(List<String> entryLines) throws LDIFException {
		// Presized so toArray fills this array directly; the lines are parsed as LDIF, and a
		// malformed entry raises LDIFException from the constructor.
		String lines[] = new String[entryLines.size()];
		this.delegate = new Entry(entryLines.toArray(lines));
	}

	static EntryWrapper wrap(SearchResultEntry entry) {
		// A null search result stays null instead of becoming a wrapper around nothing.
		return null == entry ? null : new EntryWrapper(entry);
	}

	public Entry getDelegate() {
		return delegate;
	}

	@ScriptingFunction("Retrieves the DN for this entry.")
	public final String getDN() {
		return delegate.getDN();
	}

	@ScriptingFunction("Specifies the DN for this entry.")
	public void setDN(String dn) {
		// Renames this entry in place; the attributes are left as they were.
		delegate.setDN(dn);
	}

	public void setDN(DN dn) {
		delegate.setDN(dn);
	}

	@ScriptingFunction("Retrieves the parsed DN for this entry.")
	public final LdapDN getParsedDN() throws LDAPException {
		// Wraps the parsed DN in LdapDN for scripting; a DN that cannot be parsed surfaces as
		// LDAPException.
		return new LdapDN(delegate.getParsedDN());
	}

	public final RDN getRDN() throws LDAPException {
		return delegate.getRDN();
	}

	public final DN getParentDN() throws LDAPException {
		return delegate.getParentDN();
	}

	@ScriptingFunction("Retrieves the parent DN for this entry as a string.")
	public final String getParentDNString() throws LDAPException {
		return delegate.getParentDNString();
	}

	@ScriptingFunction("Indicates whether this entry contains the specified attribute.")
	public final boolean hasAttributeWithName(String attributeName) {
		return delegate.hasAttribute(attributeName);
	}

	@ScriptingFunction("Indicates whether this entry contains the specified attribute.")
	public final boolean hasAttribute(AttributeWrapper attribute) {
		// The argument is unwrapped first, so passing null throws NullPointerException here rather
		// than returning false.
		return delegate.hasAttribute(attribute.getDelegate());
	}

	@ScriptingFunction("Indicates whether this entry contains an attribute with the given name and value.")
	public final boolean hasAttributeValue(String attributeName, String attributeValue) {
		return delegate.hasAttributeValue(attributeName, attributeValue);
	}

	@ScriptingFunction("Indicates whether this entry contains an attribute with the given name and value.")
	public final boolean hasAttributeValueBytes(String attributeName, byte[] attributeValue) {
		return delegate.hasAttributeValue(attributeName, attributeValue);
	}

	@ScriptingFunction("Indicates whether this entry contains the specified object class.")
	public final boolean hasObjectClass(String objectClassName) {
		return delegate.hasObjectClass(objectClassName);
	}

	@ScriptingFunction("Retrieves the set of attributes contained in this entry")
	public final Collection<AttributeWrapper> getAttributes() {
		// Returns a new list of new wrappers, so adding to or removing from the list does not
		// change the entry; the wrapped Attribute objects are shared, not copied.
		return wrap(delegate.getAttributes());
	}

	@ScriptingFunction("Retrieves the attribute with the specified name." )
	public final AttributeWrapper getAttribute(String attributeName) {
		// A name the entry lacks yields null, because wrap passes a null attribute through
		// unchanged.
		return wrap(delegate.getAttribute(attributeName));
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public String getAttributeValue(String attributeName) {
		return delegate.getAttributeValue(attributeName);
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public byte[] getAttributeValueAsBytes(String attributeName) {
		return delegate.getAttributeValueBytes(attributeName);
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public Boolean getAttributeValueAsBoolean(String attributeName) {
		return delegate.getAttributeValueAsBoolean(attributeName);
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public Date getAttributeValueAsDate(String attributeName) {
		return delegate.getAttributeValueAsDate(attributeName);
	}

	public DN getAttributeValueAsDN(String attributeName) {
		return delegate.getAttributeValueAsDN(attributeName);
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public Integer getAttributeValueAsInteger(String attributeName) {
		return delegate.getAttributeValueAsInteger(attributeName);
	}

	@ScriptingFunction("Retrieves the value for the specified attribute, if available. If the attribute has more" +
			" than one value, then the first value will be returned.")
	public Long getAttributeValueAsLong(String attributeName) {
		return delegate.getAttributeValueAsLong(attributeName);
	}

	@ScriptingFunction("Retrieves the set of values for the specified attribute, if available")
	public String[] getAttributeValues(String attributeName) {
		return delegate.getAttributeValues(attributeName);
	}

	@ScriptingFunction("Retrieves the set of values for the specified attribute, if available")
	public byte[][] getAttributeValueByteArrays(String attributeName) {
		return delegate.getAttributeValueByteArrays(attributeName);
	}

	/**
	 * Like getAttribute, this returns null when the entry has no objectClass attribute.
	 */
	public final AttributeWrapper getObjectClassAttribute() {
		return wrap(delegate.getObjectClassAttribute());
	}

	@ScriptingFunction("Retrieves the values of the \"objectClass\" attribute from the entry, if available.")
	public final String[] getObjectClassValues() {
		return delegate.getObjectClassValues();
	}

	@ScriptingFunction("Adds the specified attribute to this entry, if it is not already present.")
	public boolean addAttribute(AttributeWrapper attribute) {
		// Like hasAttribute, the wrapper is unwrapped before the call, so a null argument throws
		// instead of adding nothing.
		return delegate.addAttribute(attribute.getDelegate());
	}

	@ScriptingFunction("Adds the specified attribute value to this entry, if it is not already present.")
	public boolean addAttributeValue(String attributeName, String attributeValue) {
		return delegate.addAttribute(attributeName, attributeValue);
	}

	@ScriptingFunction("Adds the specified attribute value to this entry, if it is not already present.")
	public boolean addAttributeValueAsByte(String attributeName, byte[] attributeValue) {
		return delegate.addAttribute(attributeName, attributeValue);
	}

	@ScriptingFunction("Adds the provided attribute to this entry. If this entry already contains an attribute" +
			" with the same name, then their values will be merged.")
	public boolean addAttributeValues(String attributeName, Collection<String> attributeValues) {
		// The strings are added as one attribute, which the delegate merges with any existing
		// values of the same name.
		return delegate.addAttribute(attributeName, attributeValues);
	}

	@ScriptingFunction("Removes the specified attribute from this entry.")
	public boolean removeAttribute(String attributeName) {
		return delegate.removeAttribute(attributeName);
	}

	@ScriptingFunction("Removes the specified attribute value from this entry if it is present. If it is the" +
			" last value for the attribute, then the entire attribute will be removed. If the specified " +
			"value is not present, then no change will be made.")
	public boolean removeAttributeValue(String attributeName, String attributeValue) {
		return delegate.removeAttributeValue(attributeName, attributeValue);
	}

	@ScriptingFunction("Removes the specified attribute value from this entry if it is present. If it is the" +
			" last value for the attribute, then the entire attribute will be removed. If the specified " +
			"value is not present, then no change will be made.")
	public boolean removeAttributeValueAsBytes(String attributeName, byte[] attributeValue) {
		return delegate.removeAttributeValue(attributeName, attributeValue);
	}

	@ScriptingFunction("Adds the provided attribute to this entry, replacing any existing set of values for " +
			"the associated attribute.")
	public void setAttributeValue(String attributeName, String attributeValue) {
		// Unlike addAttributeValue, which keeps existing values, this discards all current values
		// of the attribute and leaves only the given one.
		delegate.setAttribute(attributeName, attributeValue);
	}

	@ScriptingFunction("Adds the provided attribute to this entry, replacing any existing set of values for " +
			"the associated attribute.")
	public void setAttributeValueAsBytes(String attributeName, byte[] attributeValue) {
		delegate.setAttribute(attributeName, attributeValue);
	}

	@ScriptingFunction("Adds the provided attribute to this entry, replacing any existing set of values for " +
			"the associated attribute.")
	public void setAttributeValues(String attributeName, Collection<String> attributeValues) {
		// With a collection, the given values become the attribute's full set of values, replacing
		// whatever was there.
		delegate.setAttribute(attributeName, attributeValues);
	}

	public boolean matchesBaseAndScope(String baseDN, SearchScope scope) throws LDAPException {
		return delegate.matchesBaseAndScope(baseDN, scope);
	}

	public boolean matchesBaseAndScope(DN baseDN, SearchScope scope) throws LDAPException {
		return delegate.matchesBaseAndScope(baseDN, scope);
	}

	/**
	 * The hash comes from the delegate so it matches equals, which also compares through the
	 * delegate.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Compares the wrapped entry with the argument; another EntryWrapper is compared through its
	 * delegate, anything else as given.
	 */
	public boolean equals(Object o) {
		// Example: for an Entry e equal to the delegate, both new EntryWrapper(e) and e itself
		// compare as equal to this wrapper.
		return delegate.equals(o instanceof EntryWrapper ? ((EntryWrapper) o).delegate : o);
	}

	@ScriptingFunction("Retrieves an LDIF representation of this entry, with each attribute value on a " +
			"separate line. Long lines will not be wrapped.")
	public final String[] toLDIF() {
		return delegate.toLDIF();
	}

	/**
	 * Gives LDIF lines wrapped at the given column, while the no-argument form leaves long lines
	 * unwrapped.
	 */
	public final String[] toLDIF(int wrapColumn) {
		return delegate.toLDIF(wrapColumn);
	}

	public final void toLDIF(ByteStringBuffer buffer) {
		delegate.toLDIF(buffer);
	}

	public final void toLDIF(ByteStringBuffer buffer, int wrapColumn) {
		delegate.toLDIF(buffer, wrapColumn);
	}

	public final String toLDIFString() {
		return delegate.toLDIFString();
	}

	@ScriptingFunction("Retrieves an LDIF-formatted string representation of this entry. No wrapping will " +
			"be performed, and no extra blank lines will be added.")
	public final String toLDIFString(int wrapColumn) {
		return delegate.toLDIFString(wrapColumn);
	}

	public final void toLDIFString(StringBuilder buffer) {
		delegate.toLDIFString(buffer);
	}

	public final void toLDIFString(StringBuilder buffer, int wrapColumn) {
		delegate.toLDIFString(buffer, wrapColumn);
	}

	public final String toString() {
		return delegate.toString();
	}

	public void toString(StringBuilder buffer) {
		delegate.toString(buffer);
	}

	private List<AttributeWrapper> wrap(Collection<Attribute> attributes) {
		// Presized to the attribute count, and the order follows the delegate's collection.
		List<AttributeWrapper> result = new ArrayList<AttributeWrapper>(attributes.size());

		for (Attribute attr : attributes) {
			// Calls the single-attribute overload, so each element is a fresh AttributeWrapper
			// holding the same Attribute object the entry holds.
			result.add(wrap(attr));
		}
		return result;
	}

	private AttributeWrapper wrap(Attribute attributes) {
		// A null attribute stays null, so callers can test for a missing attribute rather than
		// getting an empty wrapper.
		return attributes == null ? null : new AttributeWrapper(attributes);
	}

	public static Entry unwrap(EntryWrapper entry) {
		// Counterpart of wrap: a null wrapper gives a null Entry, which lets SDK calls receive the
		// plain Entry without a null check at each call site.
		return entry == null ? null : entry.getDelegate();
	}
}
