/*
 * Builds one UnboundID Modification from a ModificationTypeWrapper, an attribute name and no
 * value, one value or many values, and exposes it to scripts. LDAPClient.modify turns a list of
 * these into library modifications through unwrap.
 */
package com.vmware.o11n.plugin.ad.ldap;

import com.unboundid.ldap.sdk.Modification;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate for {@link Modification} with additional methods to simplify usage
 */
public class ModificationWrapper {
	private Modification delegate;

	public ModificationWrapper(ModificationTypeWrapper modificationType, String attributeName) {
		// No values are given here; with DELETE this removes the whole attribute.
		this.delegate = new Modification(modificationType.getRawValue(), attributeName);
	}

	public ModificationWrapper(ModificationTypeWrapper modificationType, String attributeName, String attributeValue) {
		this.delegate = new Modification(modificationType.getRawValue(), attributeName, attributeValue);
	}

	public ModificationWrapper(ModificationTypeWrapper modificationType, String attributeName, byte[] attributeValue) {
		this.delegate = new Modification(modificationType.getRawValue(), attributeName, attributeValue);
	}

	public ModificationWrapper(ModificationTypeWrapper modificationType, String attributeName, List<String> attributeValues) {
		// The array is sized to the list so toArray fills and returns that same array; a null list
		// throws NullPointerException here.
		String[] values = new String[attributeValues.size()];
		this.delegate = new Modification(modificationType.getRawValue(), attributeName, attributeValues.toArray(values));
	}

	public ModificationTypeWrapper getModificationType() {
		// Maps back through ModificationTypeWrapper.valueOf, which throws for any type outside its
		// four.
		return ModificationTypeWrapper.valueOf(this.delegate.getModificationType());
	}

	public void toString(StringBuilder buffer) {
		this.delegate.toString(buffer);
	}

	public byte[][] getValueByteArrays() {
		return this.delegate.getValueByteArrays();
	}

	public String getAttributeName() {
		return this.delegate.getAttributeName();
	}

	public boolean hasValue() {
		return this.delegate.hasValue();
	}

	public String[] getValues() {
		return this.delegate.getValues();
	}

	public AttributeWrapper getAttribute() {
		// Builds a new AttributeWrapper on each call.
		return new AttributeWrapper(this.delegate.getAttribute());
	}

	public Modification getDelegate() {
		return delegate;
	}

	public static List<Modification> unwrap(List<ModificationWrapper> mods) {
		// A null list stays null; otherwise order is kept, because the server applies
		// modifications in list order.
		if (mods == null) {
			return null;
		}
		ArrayList<Modification> res = new ArrayList<Modification>(mods.size());
		for (ModificationWrapper wrapped : mods) {
			res.add(wrapped.getDelegate());
		}
		return res;
	}
}
