package ch.dunes.vso.db;

/**
 * Version of the database schema, "major.minor" (for example "1.63"), ordered by major then
 * minor number.
 */
public class DBVersion implements Comparable<DBVersion> {
	private int major;
	private int minor;

	/**
	 * @throws NumberFormatException when the text is no "major.minor" version
	 */
	public DBVersion(String version) {
		// Exactly two parts: "1.63" parses, while "1" and "1.2.3" throw.
		String[] parts = version.trim().split("\\.");
		if (parts.length != 2) {
			throw new NumberFormatException("Not a database version: " + version);
		}
		major = Integer.parseInt(parts[0]);
		minor = Integer.parseInt(parts[1]);
	}

	public int compareTo(DBVersion other) {
		// Numeric order, so 1.9 is before 1.10.
		return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
	}

	/**
	 * Changes the order of this object, so it must not be changed while held in a sorted set or as
	 * a map key.
	 */
	public void increaseMinor() {
		minor++;
	}

	public void setSameAs(DBVersion other) {
		major = other.major;
		minor = other.minor;
	}

	public String getVersionAsString() {
		// Numbers are written without padding, so "1.05" reads back as "1.5".
		return major + "." + minor;
	}

	@Override
	public String toString() {
		return getVersionAsString();
	}
}
