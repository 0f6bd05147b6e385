/*
 * Turns query filters into LDAP search filter strings limited to one kind of directory object. The
 * public entry points AND the kind's objectClass clause with the rendered filter. Property filters
 * are formatted through an operator-to-template table, and the pseudo-property "name" fans out
 * into an OR over that kind's naming attributes. Composite filters render their children
 * recursively and wrap them in the operator's template. The three lookup tables are static, filled
 * once when the class loads and shared by every instance.
 */
package ch.dunes.common.tools;

import ch.dunes.vso.sdk.api.query.QuerySpec.CompositeFilter;
import ch.dunes.vso.sdk.api.query.QuerySpec.Filter;
import ch.dunes.vso.sdk.api.query.QuerySpec.PropertyFilter;

import java.util.HashMap;
import java.util.Map;

public class ADFilter {

	private static final String NAME = "name";

	private static final String GROUP = "Group";

	private static final String ORGANIZATIONAL_UNIT = "OrganizationalUnit";

	private static final String COMPUTER_AD = "ComputerAD";

	private static final String USER_GROUP = "UserGroup";

	public static final String USER = "User";

	/**
	 * Maps operator tokens to format templates; leaf templates take attribute then value, while
	 * $and$, $or$ and $not$ take the already concatenated child clauses. $match$ renders exactly
	 * like $contain$.
	 */
	private static Map<String, String> patterns = new HashMap<String, String>();

	/**
	 * Object kind to the objectClass clause that every filter for that kind is ANDed with.
	 */
	private static Map<String, String> typeFilters;

	/**
	 * Object kind to the attributes a "name" filter is tested against; more than one attribute
	 * yields an OR.
	 */
	private static Map<String, String[]> nameProperties;

	static {

		patterns.put("$eq$", "(%s=%s)");
		patterns.put("$contain$", "(%s=*%s*)");
		patterns.put("$endWith$", "(%s=*%s)");
		patterns.put("$startWith$", "(%s=%s*)");
		patterns.put("$match$", "(%s=*%s*)");
		patterns.put("$ne$", "(!(%s=%s))");
		patterns.put("$ge$", "(%s>=%s)");
		patterns.put("$le$", "(%s<=%s)");

		patterns.put("$and$", "(&%s)");
		patterns.put("$or$", "(|%s)");
		patterns.put("$not$", "(!%s)");

		typeFilters = new HashMap<String, String>();

		typeFilters.put(USER, "(objectClass=user)");
		typeFilters.put(USER_GROUP, "(objectClass=group)");
		typeFilters.put(COMPUTER_AD, "(objectClass=computer)");
		typeFilters.put(ORGANIZATIONAL_UNIT, "(objectClass=organizationalUnit)");
		typeFilters.put(GROUP, "(objectClass=container)");

		nameProperties = new HashMap<String, String[]>();
		nameProperties.put(USER, new String[] { "sAMAccountName", "userPrincipalName", "displayname", "givenName",
				"sn", "cn" });
		nameProperties.put(USER_GROUP, new String[] { "sAMAccountName", "cn" });
		nameProperties.put(COMPUTER_AD, new String[] { "cn" });
		nameProperties.put(ORGANIZATIONAL_UNIT, new String[] { "ou" });
		nameProperties.put(GROUP, new String[] { "cn" });

	}

	public String constructSearchFilter(String type, String query, boolean exact) {

		// With no query text only the kind clause is returned, e.g. "User" gives
		// "(objectClass=user)"; an unknown kind gives null.
		if (query == null || query.isEmpty()) {
			return getTypeFilter(type);
		}

		Filter filter = exact ? Filter.equal(NAME, query) : Filter.startWith(NAME, query);

		return constructSearchFilterWithType(type, filter);

	}

	public String constructSearchFilterWithType(String type, Filter filter) {

		// Example: kind "ComputerAD" with a $eq$ filter on "name" for "pc1" gives
		// "(&(objectClass=computer)(cn=pc1))".
		return String.format("(&%s%s)", getTypeFilter(type), constructSearchFilter(type, filter));

	}

	private String getPattern(String operator) {
		return patterns.get(operator);
	}

	private String getTypeFilter(String type) {
		return typeFilters.get(type);
	}

	private String constructSearchFilter(String type, Filter filter) {
		if (filter instanceof PropertyFilter) {
			final String property = ((PropertyFilter) filter).getProperty();
			String pattern = getPattern(((PropertyFilter) filter).getOperator());
			// The value is escaped before formatting, so parentheses or backslashes in user input
			// cannot open or close clauses.
			Object value = escapeValue(((PropertyFilter) filter).getValue());
			if (NAME.equals(property)) {
				// The pseudo-property "name" is replaced by the kind's own naming attributes
				// instead of being used literally.
				return fillProperties(pattern, nameProperties.get(type), value);
			}
			return String.format(pattern, property, value);
		}
		if (filter instanceof CompositeFilter) {
			CompositeFilter compositeFilter = (CompositeFilter) filter;
			String pattern = getPattern(compositeFilter.getOperator());
			StringBuilder subfilter = new StringBuilder();
			// Children are rendered with the same kind so nested "name" filters expand the same
			// way; they are concatenated with no separator, e.g. $or$ over two $eq$ leaves gives
			// "(|(a=1)(b=2))".
			for (Filter sub : compositeFilter.getSubFilters()) {
				subfilter.append(constructSearchFilter(type, sub));
			}
			return String.format(pattern, subfilter.toString());
		}
		// Any other filter subtype contributes an empty string.
		return "";
	}

	// Escapes characters that would alter the LDAP filter structure; '*' is kept for wildcard searches
	private Object escapeValue(Object value) {
		// Non-string values pass through unchanged and are later turned into text by %s.
		if (!(value instanceof String)) {
			return value;
		}
		String text = (String) value;
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each special character becomes a backslash and its two hex digits, e.g. "a(b"
			// becomes "a\28b"; '*' falls to the default branch so wildcards still work.
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * One attribute gives a plain clause; several give an OR, e.g. "UserGroup" with $eq$ and "x"
	 * gives "(|(sAMAccountName=x)(cn=x))". Null or an empty array returns null.
	 */
	private String fillProperties(String pattern, String[] properties, Object value) {
		if (properties != null) {
			if (properties.length == 1) {
				return String.format(pattern, properties[0], value);
			} else if (properties.length > 1) {
				final StringBuffer buffer = new StringBuffer();
				buffer.append("(|");
				for (int i = 0; i < properties.length; i++) {
					buffer.append(String.format(pattern, properties[i], value));
				}
				buffer.append(")");
				return buffer.toString();
			}
		}
		return null;
	}

}
