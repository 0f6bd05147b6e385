package com.vmware.o11n.plugin.ad.util;

/**
 * Id of an inventory object of one configured host: the object's type, the host's configuration
 * id and, for directory entries, the entry's DN.
 */
public class FqId {

	private final String type;
	private final String hostId;
	private final String entryDn;

	/**
	 * A host's own id, with no DN.
	 */
	public FqId(String type, String hostId) {
		this(type, hostId, null);
	}

	private FqId(String type, String hostId, String entryDn) {
		this.type = type;
		this.hostId = hostId;
		this.entryDn = entryDn;
	}

	/**
	 * The id of an entry of the same host, e.g. ("OU", "OU=Sales,DC=corp,DC=local").
	 */
	public FqId createEntryId(String type, String entryDn) {
		// Keeps this id's host but replaces type and DN. Called on an entry id, it gives an id
		// beside that entry, not below it.
		return new FqId(type, hostId, entryDn);
	}

	/**
	 * Null for the id of a host itself.
	 */
	public String getEntryDn() {
		return entryDn;
	}

	/**
	 * The parts joined as a QualifiedId, e.g. "#OU#,#host1#,#OU=Sales,DC=corp,DC=local#".
	 */
	@Override
	public String toString() {
		QualifiedId id = new QualifiedId(type, hostId);
		// A host id has two parts and an entry id three, so a DN is never added for a host.
		return (entryDn == null ? id : id.add(entryDn)).toString();
	}
}
