package ch.dunes.vso.sdk.api.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A structured plug-in query: a filter tree over the object properties and a page (offset, size).
 * The operators are tokens: "$eq$", "$ne$", "$ge$", "$le$", "$startWith$", "$endWith$",
 * "$contain$", "$match$" for a property filter, "$and$", "$or$", "$not$" for a composite filter.
 */
public class QuerySpec implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only these two operators have constants and factory methods; the others are built with
	 * PropertyFilter and their token.
	 */
	public static final String EQ = "$eq$";
	public static final String START_WITH = "$startWith$";

	private final Filter filter;
	private final Paging paging;

	/**
	 * Without paging, the first Integer.MAX_VALUE objects are asked for.
	 */
	public QuerySpec(Filter filter, Paging paging) {
		this.filter = filter;
		// getPaging never returns null: offset 0, size Integer.MAX_VALUE.
		this.paging = paging != null ? paging : new Paging(0, Integer.MAX_VALUE);
	}

	public Filter getFilter() {
		return filter;
	}

	public Paging getPaging() {
		return paging;
	}

	/**
	 * A condition on the properties of an object.
	 */
	public abstract static class Filter implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Example: equal("name", "x") compares the property name with "x" using "$eq$".
		 */
		public static Filter equal(String property, String value) {
			return new PropertyFilter(property, EQ, value);
		}

		/**
		 * Values here are strings, though PropertyFilter takes any object.
		 */
		public static Filter startWith(String property, String value) {
			return new PropertyFilter(property, START_WITH, value);
		}
	}

	/**
	 * Compares one property with a value.
	 */
	public static class PropertyFilter extends Filter {

		private static final long serialVersionUID = 1L;

		private final String property;
		private final String operator;
		/**
		 * Any object may be compared, but it must be Serializable for the spec to serialize.
		 */
		private final Object value;

		public PropertyFilter(String property, String operator, Object value) {
			this.property = property;
			this.operator = operator;
			this.value = value;
		}

		public String getProperty() {
			return property;
		}

		public String getOperator() {
			return operator;
		}

		public Object getValue() {
			return value;
		}
	}

	/**
	 * Combines its sub-filters with "$and$", "$or$" or "$not$".
	 */
	public static class CompositeFilter extends Filter {

		private static final long serialVersionUID = 1L;

		private final String operator;
		private final List<Filter> subFilters;

		public CompositeFilter(String operator, List<Filter> subFilters) {
			this.operator = operator;
			// Copied, so later changes to the caller's list do not alter the filter; a null list
			// throws NullPointerException.
			this.subFilters = new ArrayList<Filter>(subFilters);
		}

		public String getOperator() {
			return operator;
		}

		public List<Filter> getSubFilters() {
			// The copy itself is returned, so changes through it do alter the filter.
			return subFilters;
		}
	}

	/**
	 * The page of results asked for: skip offset objects, return at most size.
	 */
	public static class Paging implements Serializable {

		private static final long serialVersionUID = 1L;

		private final int offset;
		private final int size;

		/**
		 * Stored as given, without checks; the third page of 20 is Paging(40, 20).
		 */
		public Paging(int offset, int size) {
			this.offset = offset;
			this.size = size;
		}

		public int getOffset() {
			return offset;
		}

		public int getSize() {
			return size;
		}
	}
}
