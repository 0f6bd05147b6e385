/*
 * Identifies a server session by its id string for equality, hashing and display.
 */
package ch.dunes.vso.sdk;

/**
 * The server session a plug-in call is made for.
 */
public class SDKSession {

	private final String id;

	public SDKSession(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// A session with a null id equals nothing, not even itself.
		return obj instanceof SDKSession && id != null && id.equals(((SDKSession) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
