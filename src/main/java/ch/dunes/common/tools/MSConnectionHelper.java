/*
 * Opens JNDI contexts to a directory server from plugin properties and user credentials, and
 * builds OU objects for the configured base entry and its sub-domains. testLdapContextConection
 * qualifies the username with the default domain, assembles the LDAP environment and retries
 * transient failures; getLdapContext wraps it and turns a final failure into null.
 * createAllSubDomainOU reads the base entry's subrefs values and tries three ways to reach each
 * one: a lookup through the base context, a new LDAP context based at that DN, and the same
 * connection with the host replaced by an address found through DNS. Credentials passed in are
 * modified in place when the username is qualified.
 */
package ch.dunes.common.tools;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.ADObjectFactory;
import ch.dunes.ad.object.OU;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.io.FileHelper;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MSConnectionHelper {

	private static final String SUBREFS = "subrefs";

	/**
	 * DNS address record type, the only attribute requested in getIPAddresses.
	 */
	private static final String ADDR_ATTRIB = "A";

	private static String[] ADDR_ATTRIBS = { ADDR_ATTRIB };

	protected static Logger log = Logger.getLogger(MSConnectionHelper.class);

	public static class ConstantPropertiesName {

		public final static String REFERAL_MODE = "ch.dunes.vso.sdk.microsoft.referal-mode";

		public final static String LDAP_URL = "ch.dunes.vso.sdk.microsoft.ldap-url";

		public final static String LDAP_BASE_NAME = "ch.dunes.vso.sdk.microsoft.ldap-base";

		public final static String DEFAULT_DOMAIN = "ch.dunes.vso.sdk.microsoft.default-domain";

		public final static String DOMAIN_CONTROLLERS_OU_NAME = "ch.dunes.vso.sdk.microsoft.ou.domaincontrollers.name";

		public final static String SHARED_SESSION = "ch.dunes.vso.sdk.microsoft.sharedsession";

		public final static String SHARED_SESSION_USERNAME = "ch.dunes.vso.sdk.microsoft.sharedsession.user";

		public final static String SHARED_SESSION_PASSWORD = "ch.dunes.vso.sdk.microsoft.sharedsession.password";
	}

	public static class ConstantPropertiesValues {
		public final static String LDAP_ACTIVE_DIRECTORY_SOFTWARE = "Active Directory";
	}

	public static LdapContext getLdapContext(Properties plugingProperties, ICredentials userCredentials)
			throws NamingException, AuthenticationException, IOException {
		// Returns null rather than throwing when every connection attempt fails; blank settings,
		// authentication errors and other naming errors still propagate, so callers must handle
		// both outcomes.
		LdapContext tmpDirContext = null;
		try {
			tmpDirContext = testLdapContextConection(plugingProperties, userCredentials);
		} catch (AdConnectionFailedException e) {
			log.error("Unable to create InitialLdapContext", e.getCause());
		}
		return tmpDirContext;
	}

	public static LdapContext testLdapContextConection(Properties plugingProperties, ICredentials userCredentials)
			throws NamingException, AuthenticationException, IOException {
		LdapContext tmpDirContext;
		log.debug("Use specific LDAP configuration.");
		String ldapUrl = plugingProperties.getProperty(ConstantPropertiesName.LDAP_URL);
		String defaultDomain = plugingProperties.getProperty(ConstantPropertiesName.DEFAULT_DOMAIN);

		if (!userCredentials.getUsername().contains("\\") && !userCredentials.getUsername().contains("@")
				&& defaultDomain.length() > 0) {
			if (defaultDomain.contains("@")) {
				userCredentials.setUsername(userCredentials.getUsername() + defaultDomain);
			} else {
				userCredentials.setUsername(defaultDomain + "\\" + userCredentials.getUsername());
			}
		}

		// Checked after qualification; null, empty or whitespace-only values raise
		// IllegalArgumentException.
		notEmpty(ldapUrl, "Host URL can not be empty.");
		notEmpty(userCredentials.getUsername(), "Username can not be empty.");
		notEmpty(userCredentials.getPassword(), "Password can not be empty.");

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// For ldaps URLs the named socket factory class is registered for the secure connection.
		if (ldapUrl.startsWith("ldaps:")) {
			env.put("java.naming.ldap.factory.socket", "com.vmware.o11n.security.O11nSSLSocketFactory");
		}
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// Referral handling is set only when configured; otherwise the JNDI default applies.
		String referalMode = plugingProperties.getProperty(ConstantPropertiesName.REFERAL_MODE, null);
		putIfValueNotNull(env, Context.REFERRAL, referalMode);

		putIfValueNotNull(env, Context.PROVIDER_URL, ldapUrl);
		env.put(Context.SECURITY_PRINCIPAL, userCredentials.getUsername());
		env.put(Context.SECURITY_CREDENTIALS, userCredentials.getPassword());
		int retryCount = 0;
		boolean needConnect = true;
		tmpDirContext = null;
		NamingException error = null;
		// Only communication and service-unavailable errors are retried. retryCount rises once per
		// failure and the loop runs while it is at most 3, so there are up to four attempts. After
		// four failures retryCount is 4, the loop ends and the last error becomes the cause. Any
		// other NamingException leaves at once.
		do {
			error = null;
			try {
				log.debug("Create new InitialLdapContext ");
				tmpDirContext = new InitialLdapContext(env, null);
				tmpDirContext.reconnect(null);
				needConnect = false;
			} catch (CommunicationException ex) {
				error = ex;
			} catch (ServiceUnavailableException ex) {
				error = ex;
			}
			if (error != null) {
				retryCount++;
				log.warn("InitialLdapContext connection retry : ( " + retryCount + " / 3 ) reason : "
						+ error.getClass().getSimpleName() + ":" + error.getMessage());
				try {
					// Waits one second after every failed attempt, including the final one.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		} while (retryCount <= 3 && needConnect);
		if (needConnect) {
			throw new AdConnectionFailedException("Connection failed.", error);
		}
		return tmpDirContext;
	}

	private static void putIfValueNotNull(Hashtable<String, String> env, String key, String value) {
		if (value != null) {
			env.put(key, value);
		}
	}

	private static void notEmpty(String object, String message) {
		if (StringUtils.isBlank(object)) {
			throw new IllegalArgumentException(message);
		}
	}

	public static InitialDirContext getDnsLookupContext(Properties plugingProperties, ICredentials userCredentials)
			throws NamingException, AuthenticationException, IOException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");

		log.debug("Use specific LDAP configuration.");
		String ldapUrl = plugingProperties.getProperty(ConstantPropertiesName.LDAP_URL);
		String dnsHost = "dns://" + ldapUrl.substring(ldapUrl.indexOf("//") + 2, ldapUrl.lastIndexOf(':'));
		env.put(Context.PROVIDER_URL, dnsHost);

		if (!userCredentials.getUsername().contains("\\") && !userCredentials.getUsername().contains("@")
				&& plugingProperties.getProperty(ConstantPropertiesName.DEFAULT_DOMAIN).length() > 0) {
			String defaultDomain = plugingProperties.getProperty(ConstantPropertiesName.DEFAULT_DOMAIN);
			if (defaultDomain.contains("@")) {
				userCredentials.setUsername(userCredentials.getUsername() + defaultDomain);
			} else {
				userCredentials.setUsername(defaultDomain + "\\" + userCredentials.getUsername());
			}
		}

		String referalMode = plugingProperties.getProperty(ConstantPropertiesName.REFERAL_MODE, null);
		if (referalMode != null) {
			env.put(Context.REFERRAL, referalMode);
		}

		env.put(Context.SECURITY_PRINCIPAL, userCredentials.getUsername());
		env.put(Context.SECURITY_CREDENTIALS, userCredentials.getPassword());

		InitialDirContext tmpDirContext = null;
		try {
			log.debug("Create new InitialDirContext for " + dnsHost);
			tmpDirContext = new InitialDirContext(env);
		} catch (Exception e) {
			log.error("Unable to create InitialDirContext", e);
		}

		return tmpDirContext;
	}

	/**
	 * Returns every A record value of the host as a string, or an empty list when it has none.
	 */
	private static List<String> getIPAddresses(InitialDirContext idc, String hostname) throws NamingException {
		List<String> ipAddresses = new ArrayList<String>();
		Attributes attrs = idc.getAttributes(hostname, ADDR_ATTRIBS);
		Attribute attr = attrs.get(ADDR_ATTRIB);

		if (attr != null) {
			for (int i = 0; i < attr.size(); i++) {
				ipAddresses.add((String) attr.get(i));
			}
		}

		return ipAddresses;
	}

	/**
	 * Prefers the JBoss home directory property, then the install path; returns null when neither
	 * system property is set.
	 */
	public static String getVSOLdapFile() {
		if (System.getProperty("jboss.server.home.dir") != null) {
			return FileHelper.appendToPath(System.getProperty("jboss.server.home.dir"), "/conf/ldap.properties");
		} else if (System.getProperty("ch.dunes.install-path") != null) {
			return FileHelper.appendToPath(System.getProperty("ch.dunes.install-path"),
					"app-server/server/vmo/conf/ldap.properties");
		}
		return null;

	}

	/**
	 * Returns null for null properties. Otherwise it looks up the configured base DN relative to
	 * baseContext and reads all of that entry's attributes. It builds the OU through
	 * adObjectFactory when one is given, or directly otherwise. AuthenticationException is caught
	 * before its superclass NamingException so it gets the no-rights message.
	 */
	public static IOU createBaseOU(Properties plugingProperties, ICredentials userCredentials, DirContext baseContext,
			IPluginNotificationHandler notificationHandler, MSPluginFactory factory, ADObjectFactory adObjectFactory)
					throws ADException {

		if (plugingProperties == null) {
			return null;
		}

		try {

			String ldapFullName = plugingProperties.getProperty(ConstantPropertiesName.LDAP_BASE_NAME);
			DirContext context = (DirContext) baseContext.lookup(ldapFullName);
			Attributes attribs = context.getAttributes("");

			OU ou = null;
			if (adObjectFactory != null) {
				ou = adObjectFactory.createOU(userCredentials, context, attribs, null, notificationHandler, factory);
			} else {
				ou = new OU(userCredentials, context, attribs, null, notificationHandler, factory);
			}
			return ou;

		} catch (AuthenticationException e) {
			log.fatal(MSPluginFactory.localErrorMessage.getResourceString("NO_RIGHTS_TO_CONNECT_TO_AD"));

			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("NO_RIGHTS_TO_CONNECT_TO_AD"), e);
		} catch (NamingException e) {
			log.fatal("createBaseOU --> ", e);
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("LDAP_SERVER_NOT_RESPONDING"),
					e);
		}
	}

	public static List<IOU> createAllSubDomainOU(Properties plugingProperties, ICredentials userCredentials,
			DirContext baseContext, IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
					throws ADException {

		if (plugingProperties == null) {
			return null;
		}

		try {

			String ldapFullName = plugingProperties.getProperty(ConstantPropertiesName.LDAP_BASE_NAME);
			DirContext context = (DirContext) baseContext.lookup(ldapFullName);
			Attributes attribs = context.getAttributes("");

			// Each value of the base entry's subrefs attribute is treated as the DN of a
			// sub-domain to connect to.
			Attribute subRefs = attribs.get(SUBREFS);

			// No sub-domains yields null, not an empty list.
			if (subRefs == null) {
				log.info("There are no sub-domains");
				return null;
			}

			int subRefsCount = subRefs.size();

			if (subRefsCount <= 0) {
				log.info("There are no sub-domains");
				return null;
			}

			ArrayList<IOU> result = new ArrayList<IOU>();

			// The last three values are not visited: with 5 values only indexes 0 and 1 are
			// processed, and with 3 or fewer the result is an empty list.
			subRefsCount -= 3;
			for (int i = 0; i < subRefsCount; i++) {

				Object obj = subRefs.get(i);

				String tmpLdapFullName = obj.toString();

				DirContext tmpContext = null;

				try {

					try {
						// First attempt: resolve the DN through the existing base context.
						tmpContext = (DirContext) baseContext.lookup(tmpLdapFullName);
					} catch (Exception e) {

						// Works on a copy so the base name and URL changes below do not alter the
						// caller's properties.
						Properties pp = new Properties();
						pp.putAll(plugingProperties);

						try {
							// Second attempt: a new connection based at the sub-domain DN. A null
							// context from getLdapContext fails in the lookup and also falls
							// through to the DNS attempt.
							tmpContext = getSubDomainLdapContext(pp, userCredentials, tmpLdapFullName);
						} catch (Exception e1) {

							try {

								// Third attempt: turn the DN into a DNS name, take its first A
								// record and put it in place of the host in the LDAP URL. With no
								// records, the DN string itself is used as the host.
								InitialDirContext dnsContext = getDnsLookupContext(plugingProperties, userCredentials);

								List<String> ipAddresses = getIPAddresses(dnsContext,
										getDomainNameForLdapName(tmpLdapFullName));

								String subDomainIp = tmpLdapFullName;

								if (ipAddresses != null && ipAddresses.size() > 0) {
									subDomainIp = ipAddresses.get(0);
								}

								String ldapUrlReplacedWithIp = getLdapUrlReplacedWithIp(
										plugingProperties.getProperty(ConstantPropertiesName.LDAP_URL), subDomainIp);

								pp.remove(ConstantPropertiesName.LDAP_URL);
								pp.put(ConstantPropertiesName.LDAP_URL, ldapUrlReplacedWithIp);

								tmpContext = (DirContext) baseContext.lookup(ldapUrlReplacedWithIp);
								tmpContext = getSubDomainLdapContext(pp, userCredentials, tmpLdapFullName);

							} catch (Exception e2) {
								// When all three attempts fail the sub-domain is only logged and
								// skipped.
								log.warn("Can't get context of sub-domain:" + tmpLdapFullName);
								log.debug(e2);
							}
						}

					}

					// Sub-domain OUs always go through the plugin factory's object factory, unlike
					// createBaseOU's optional factory.
					if (tmpContext != null) {

						Attributes tmpAttribs = tmpContext.getAttributes("");

						OU subRef = factory.getADObjectFactory().createOU(userCredentials, tmpContext, tmpAttribs,
								null, notificationHandler, factory);

						result.add(subRef);
					}
				} catch (Exception e) {
					log.warn("Can't connect to: " + tmpLdapFullName);
					log.debug("Can't connect to: " + tmpLdapFullName, e);
				}

			}

			return result;

		} catch (AuthenticationException e) {
			log.fatal(MSPluginFactory.localErrorMessage.getResourceString("NO_RIGHTS_TO_CONNECT_TO_AD"));

			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("NO_RIGHTS_TO_CONNECT_TO_AD"), e);
		} catch (NamingException e) {
			log.fatal("createBaseOU --> ", e);
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("LDAP_SERVER_NOT_RESPONDING"),
					e);
		}
	}

	private static String getLdapUrlReplacedWithIp(String ldapUrl, String subDomainIp) {
		String protocol = ldapUrl.substring(0, ldapUrl.indexOf(':'));
		return protocol + "://" + subDomainIp + ldapUrl.substring(ldapUrl.lastIndexOf(':'));
	}

	private static String getDomainNameForLdapName(String tmpLdapFullName) {
		// "DC=sub,DC=corp,DC=local" becomes "sub.corp.local"; the match is case-sensitive, so
		// lowercase "dc=" stays in place.
		String result = tmpLdapFullName.replaceAll("DC=", "");
		result = result.replaceAll(",", ".");
		return result;
	}

	private static DirContext getSubDomainLdapContext(Properties pp, ICredentials userCredentials,
			String tmpLdapFullName) throws NamingException, AuthenticationException, IOException {
	
		// Changes the given properties so the new connection is based at the sub-domain; the
		// context is then resolved relative to that connection.
		pp.setProperty(ConstantPropertiesName.LDAP_BASE_NAME, tmpLdapFullName);
	
		DirContext tmpContext = MSConnectionHelper.getLdapContext(pp, userCredentials);
		tmpContext = (DirContext) tmpContext.lookup(tmpLdapFullName);
		return tmpContext;
	}

	/**
	 * Take a base:ip:port/extension format and split on a base:ip:port/# format
	 *
	 * @param ldapFullUrl
	 *            format
	 * @return array with extracted direactory url on first element and extension on
	 *         second
	 */
	public static String[] extractLdapUrl(String ldapFullUrl) throws ParseException {
		// Tries the form with a path first and, on ParseException, the form without one, leaving
		// the extension empty; if the second parse also fails its ParseException propagates.
		String[] result = new String[2];

		try {
			MessageFormat format = new MessageFormat("{0}://{1}:{2}/{3}");
			Object[] vals = format.parse(ldapFullUrl);

			result[0] = vals[0] + "://" + vals[1] + ":" + vals[2];
			result[1] = vals[3].toString();

		} catch (ParseException e) {

			MessageFormat format = new MessageFormat("{0}://{1}:{2}");
			Object[] vals = format.parse(ldapFullUrl);

			result[0] = vals[0] + "://" + vals[1] + ":" + vals[2];
			result[1] = "";
		}

		return result;
	}

	// TESTING PUPOSE ONLY
	public static void main(String[] args) {
		try {
			String url = "ldap://host:888/dc=example,dc=intranet";
			String[] elms = extractLdapUrl(url);
			System.out.println("BASE : " + elms[0]);
			System.out.println("EXT : " + elms[1]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
