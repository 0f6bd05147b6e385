/*
 * Holds an ordered list of id parts with a cached text form in which each part is wrapped in '#'
 * and inner '#' is doubled, joined by commas. Equality and hashing compare only that text, and
 * valueOf parses it back into parts. The add, qualify and slicing methods all return new instances
 * built from copies of the parts.
 */
package com.vmware.o11n.plugin.ad.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Immutable class
 */
public class QualifiedId {

	private static final char QOUTE = '#';
	private static final char SEPARATOR = ',';

	private final List<String> ids;
	private final String stringRepr;

	public QualifiedId(String... ids) {
		// The text form is computed once here and never recomputed.
		this.ids = Arrays.asList(ids);
		this.stringRepr = join();
	}

	public QualifiedId(List<String> parts) {
		this.ids = new ArrayList<String>(parts);
		this.stringRepr = join();
	}

	public QualifiedId add(String id) {
		LinkedList<String> newId = new LinkedList<String>(ids);
		newId.addLast(id);

		return new QualifiedId(newId);
	}

	public QualifiedId add(QualifiedId id) {
		LinkedList<String> newId = new LinkedList<String>(ids);
		newId.addAll(id.getIds());

		return new QualifiedId(newId);
	}

	/**
	 * Prepends a part, for example qualifying ("b") with "a" gives ("a","b").
	 */
	public QualifiedId qualify(String id) {
		LinkedList<String> newId = new LinkedList<String>(ids);
		newId.addFirst(id);

		return new QualifiedId(newId);
	}

	public int size() {
		return ids.size();
	}

	public String toString() {
		return stringRepr;
	}

	public String getIdAt(int index) {
		return ids.get(index);
	}

	public QualifiedId getSufix(int fromIndex) {
		return new QualifiedId(ids.subList(fromIndex, ids.size()));
	}

	public QualifiedId getQualifier(int toIndex) {
		return new QualifiedId(ids.subList(0, toIndex));
	}

	/**
	 * Parser states: outside a quoted part, or inside one.
	 */
	enum State {
		Id,
		inQutes
	}

	/**
	 * Empty input yields zero parts, not one empty part.
	 */
	public static QualifiedId valueOf(String fqid) {
		List<String> parts = new ArrayList<String>();

		State state = State.Id;
		if (!fqid.isEmpty()) {
			StringBuilder part = new StringBuilder();
			for (int i = 0, n = fqid.length(); i < n; i++) {
				char c = fqid.charAt(i);
				switch (state) {
				case Id:
					// Commas split parts only outside quotes, so "#a,b#" is the single part "a,b".
					if (c == SEPARATOR) {
						parts.add(part.toString());
						part = new StringBuilder();
					} else if (c == QOUTE) {
						state = State.inQutes;
					} else {
						part.append(c);
					}
					break;

				case inQutes:
					if (c == QOUTE) {
						// A doubled '#' inside quotes adds one '#' and skips the second, so
						// "#a##b#" parses to "a#b"; a single '#' closes the quote.
						if (fqid.length() > i + 1 && fqid.charAt(i + 1) == QOUTE) {
							char c1 = fqid.charAt(i++);
							part.append(c1);
						} else {
							state = State.Id;
						}
					} else {
						part.append(c);
					}
				}
			}

			if (state == State.inQutes) {
				throw new IllegalArgumentException("missing closing " + QOUTE);
			}

			// The last part is added after the loop because no trailing comma ends it.
			parts.add(part.toString());
		}

		return new QualifiedId(parts);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((stringRepr == null) ? 0 : stringRepr.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QualifiedId other = (QualifiedId) obj;
		if (stringRepr == null) {
			if (other.stringRepr != null)
				return false;
		} else if (!stringRepr.equals(other.stringRepr))
			return false;
		return true;
	}

	private String join() {
		StringBuffer sb = new StringBuffer();
		for (int idx = 0; idx < ids.size(); idx++) {
			if (idx > 0) {
				sb.append(SEPARATOR);
			}

			// Parts ["a","b#c"] produce "#a#,#b##c#", which valueOf parses back into the same two
			// parts.
			sb.append(QOUTE).append(escape(ids.get(idx))).append(QOUTE);
		}

		return sb.toString();
	}

	private String escape(String id) {
		return id.replaceAll("#", "##");
	}

	public List<String> getIds() {
		return new ArrayList<String>(ids);
	}
}
