/*
 * Maps the four UnboundID modification types onto an enum that scripts can choose by name, and
 * converts between the two in both directions.
 */
package com.vmware.o11n.plugin.ad.ldap;

import com.unboundid.ldap.sdk.ModificationType;

public enum ModificationTypeWrapper {
	ADD(ModificationType.ADD), DELETE(ModificationType.DELETE), REPLACE(ModificationType.REPLACE), INCREMENT(ModificationType.INCREMENT);

	private final ModificationType delegate;

	ModificationTypeWrapper(ModificationType delegate) {
		this.delegate = delegate;
	}

	/**
	 * Compares by identity against the library constants. Null or any other type matches none and
	 * throws; for example, null gives a message ending in null.
	 */
	public static ModificationTypeWrapper valueOf(ModificationType delegate) {
		if (ModificationType.ADD == delegate) return ADD;
		if (ModificationType.DELETE == delegate) return DELETE;
		if (ModificationType.REPLACE == delegate) return REPLACE;
		if (ModificationType.INCREMENT == delegate) return INCREMENT;
		throw new IllegalArgumentException("Unsupported modification type!" + delegate);
	}

	public ModificationType getRawValue(){
		return this.delegate;
	}
}
