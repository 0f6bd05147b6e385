/*
 * Connects one JNDI directory context bound to the base in the configured url, then answers
 * lookups by distinguished name and pattern searches by kind. connect stores the base and the user
 * and group search bases, and relative later turns full names back into names under that base.
 * findElement and searchElements throw when not connected. Every entry found goes through
 * toElement, which picks the element subclass from its objectClass values. The public methods are
 * synchronized because they share the one context.
 */
package ch.dunes.login.ldap;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLdap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * JNDI implementation of {@link ILdapFactory}. The query kinds are bit flags: 1 groups, 2 users,
 * 4 organizational units, 8 domains; the query text is a value pattern where '*' is a wildcard.
 */
public class LdapFactory implements ILdapFactory {

	/**
	 * Keys read from the properties given to connect; only url is required, and the others may be
	 * absent.
	 */
	public static final String URL = "ch.dunes.ldap.url";
	public static final String PRINCIPAL = "ch.dunes.ldap.principal";
	public static final String PASSWORD = "ch.dunes.ldap.password";
	public static final String USER_SEARCH = "ch.dunes.ldap.user-search";
	public static final String GROUP_SEARCH = "ch.dunes.ldap.group-search";

	/**
	 * Bits of the query type, which combine, so 3 asks for both groups and users.
	 */
	private static final int GROUP = 1;
	private static final int USER = 2;
	private static final int OU = 4;
	private static final int DOMAIN = 8;

	/**
	 * Lookups and searches fetch only these attributes, so toElement and value can read nothing
	 * else.
	 */
	private static final String[] ATTRIBUTES = { "objectClass", "cn", "description", "mail", "givenName", "sAMAccountName", "uid", "memberOf", "ou", "dc" };

	private DirContext context;
	private String base;
	private String userSearch;
	private String groupSearch;

	public LdapFactory(Properties properties) throws NamingException, LdapAuthenticationException {
		connect(properties);
	}

	/**
	 * A missing url fails before any field changes. A refused login becomes
	 * LdapAuthenticationException, and other naming failures propagate unchanged.
	 */
	public synchronized void connect(Properties properties) throws NamingException, LdapAuthenticationException {
		String url = properties.getProperty(URL);
		if (url == null) {
			throw new NamingException("No directory url set (" + URL + ")");
		}
		base = baseOf(url);
		userSearch = searchBase(properties.getProperty(USER_SEARCH));
		groupSearch = searchBase(properties.getProperty(GROUP_SEARCH));

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		String principal = properties.getProperty(PRINCIPAL);
		// Without a principal, no authentication entries go into the environment; with one, a
		// missing password is sent as an empty string.
		if (principal != null) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, principal);
			env.put(Context.SECURITY_CREDENTIALS, properties.getProperty(PASSWORD, ""));
		}
		try {
			context = new InitialDirContext(env);
		} catch (AuthenticationException e) {
			throw new LdapAuthenticationException("Directory login refused for '" + principal + "'", e);
		}
	}

	/**
	 * Once the context is null, further calls do nothing. A close failure is swallowed so the
	 * field is still cleared.
	 */
	public synchronized void disconnect() {
		if (context != null) {
			try {
				context.close();
			} catch (NamingException e) {
				// the connection is dropped anyway
			}
			context = null;
		}
	}

	public synchronized LdapElement findElement(String distinguishedName) throws NamingException {
		checkConnected();
		try {
			// The lookup uses the name made relative to the base, but the element keeps the full
			// name given. An absent entry gives null instead of an exception.
			return toElement(distinguishedName, context.getAttributes(relative(distinguishedName), ATTRIBUTES));
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public synchronized DunesQueryResult searchElements(DunesQuery query) throws NamingException {
		checkConnected();
		QueryExpressionLdap expression = (QueryExpressionLdap) query.getQueryElement();
		int kinds = expression.getQueryType();
		String pattern = escape(expression.getQueryString());
		// Each search gets this limit on its own, so kinds 3 with max 10 may find up to 10 users
		// and then up to 10 groups.
		int max = query.getQueryMaxCount();

		Vector<LdapElement> found = new Vector<LdapElement>();
		boolean partial = false;
		// Searches run as users, groups, units, then domains, all into one list, so the results
		// keep that order; partial is set if any one search stopped.
		if ((kinds & USER) != 0) {
			partial |= search(userSearch, "(&(|(objectClass=user)(objectClass=person)(objectClass=inetOrgPerson))(|(cn=" + pattern + ")(sAMAccountName=" + pattern + ")(uid=" + pattern + ")))", max, found);
		}
		if ((kinds & GROUP) != 0) {
			partial |= search(groupSearch, "(&(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))(cn=" + pattern + "))", max, found);
		}
		if ((kinds & OU) != 0) {
			partial |= search(base, "(&(objectClass=organizationalUnit)(ou=" + pattern + "))", max, found);
		}
		if ((kinds & DOMAIN) != 0) {
			partial |= search(base, "(&(objectClass=domain)(dc=" + pattern + "))", max, found);
		}
		// A count of -1 marks a result cut off by the limit; otherwise the count is the number of
		// elements found.
		return new DunesQueryResult(found, partial ? -1 : found.size());
	}

	/**
	 * Adds the entries found under the search base (relative to the base of the connection) and
	 * tells whether the search stopped at the size limit (0: no limit).
	 */
	private boolean search(String searchBase, String filter, int max, Vector<LdapElement> found) throws NamingException {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(ATTRIBUTES);
		// A max of 0 or less sets no count limit.
		if (max > 0) {
			controls.setCountLimit(max);
		}
		int count = 0;
		NamingEnumeration<SearchResult> results = context.search(relative(searchBase), filter, controls);
		try {
			while (results.hasMore()) {
				SearchResult result = results.next();
				LdapElement element = toElement(result.getNameInNamespace(), result.getAttributes());
				if (element != null) {
					found.add(element);
					count++;
				}
			}
		} catch (javax.naming.SizeLimitExceededException e) {
			// The directory ends the enumeration with this exception when the count limit is hit;
			// the entries already added stay in found.
			return true;
		} finally {
			results.close();
		}
		// Reaching max without the exception also reports a stop, so with max 5 and exactly 5
		// entries the result is marked partial.
		return max > 0 && count >= max;
	}

	private LdapElement toElement(String dn, Attributes attributes) throws NamingException {
		Attribute classes = attributes.get("objectClass");
		String cn = value(attributes, "cn");
		LdapElement element;
		// The order of these tests decides the subclass, so an entry with both person and group
		// classes becomes a user. Class names match ignoring case.
		if (hasValue(classes, "user") || hasValue(classes, "person") || hasValue(classes, "inetOrgPerson")) {
			LdapUser user = new LdapUser(dn, cn);
			user.setGivenName(value(attributes, "givenName"));
			user.setEmailAddress(value(attributes, "mail"));
			String login = value(attributes, "sAMAccountName");
			// sAMAccountName wins; an entry with only uid=u1 gets the login u1.
			user.setLdapLoginName(login != null ? login : value(attributes, "uid"));
			Attribute memberOf = attributes.get("memberOf");
			if (memberOf != null) {
				for (int i = 0; i < memberOf.size(); i++) {
					user.addMemberOf(memberOf.get(i).toString());
				}
			}
			element = user;
		} else if (hasValue(classes, "group") || hasValue(classes, "groupOfNames") || hasValue(classes, "groupOfUniqueNames")) {
			LdapGroup group = new LdapGroup(dn, cn);
			group.setEmailAddress(value(attributes, "mail"));
			element = group;
		} else if (hasValue(classes, "organizationalUnit")) {
			element = new LdapOrganizationalUnit(dn, value(attributes, "ou"));
		} else if (hasValue(classes, "domain") || hasValue(classes, "domainDNS")) {
			// Also accepts domainDNS, and takes the name from dc.
			element = new LdapDomain(dn, value(attributes, "dc"));
		} else {
			element = new LdapElement(dn, cn);
		}
		// Set for every kind, so getDisplayInfo shows the description when the entry has one.
		element.setDescription(value(attributes, "description"));
		return element;
	}

	private static String value(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		// Only the first value of a multi-valued attribute is returned; an absent or empty
		// attribute gives null.
		return attribute == null || attribute.size() == 0 ? null : attribute.get().toString();
	}

	private static boolean hasValue(Attribute attribute, String value) throws NamingException {
		if (attribute != null) {
			for (int i = 0; i < attribute.size(); i++) {
				if (value.equalsIgnoreCase(attribute.get(i).toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * "ldap://host:389/dc=corp,dc=example" gives "dc=corp,dc=example".
	 */
	private static String baseOf(String url) throws NamingException {
		try {
			String path = new URI(url).getPath();
			return path == null || path.length() <= 1 ? "" : path.substring(1);
		} catch (URISyntaxException e) {
			throw new NamingException("Bad directory url '" + url + "' : " + e.getMessage());
		}
	}

	/**
	 * Replaces "%base"; without setting, searches the whole base.
	 */
	private String searchBase(String setting) {
		// With base "dc=corp,dc=example", "ou=People,%base" becomes
		// "ou=People,dc=corp,dc=example".
		return setting == null ? base : setting.replace("%base", base);
	}

	/**
	 * The context is bound to the base of the url, so names are given relative to it.
	 */
	private String relative(String dn) {
		// An empty base leaves every name as it is, and the base itself maps to the empty name of
		// the context.
		if (base.length() == 0 || dn.equalsIgnoreCase(base)) {
			return base.length() == 0 ? dn : "";
		}
		// With base "dc=corp,dc=example", "cn=admins,ou=People,dc=corp,dc=example" becomes
		// "cn=admins,ou=People". The match ignores case, and a name outside the base passes
		// unchanged.
		String suffix = "," + base;
		if (dn.toLowerCase().endsWith(suffix.toLowerCase())) {
			return dn.substring(0, dn.length() - suffix.length());
		}
		return dn;
	}

	/**
	 * Escapes the characters of the pattern that change a filter, keeping '*' as wildcard.
	 */
	private static String escape(String pattern) {
		// A null or empty pattern matches everything.
		if (pattern == null || pattern.length() == 0) {
			return "*";
		}
		StringBuilder escaped = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Backslash, parentheses and NUL become hex escapes, so a(b turns into a\28b, while
			// '*' and every other character pass unchanged.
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

	private void checkConnected() throws NamingException {
		if (context == null) {
			throw new NamingException("Not connected to the directory");
		}
	}
}
