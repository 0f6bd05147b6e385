/*
 * Represents an Active Directory domain entry as a container that hands its relations to a base
 * OU. That OU is read from the configured LDAP base, or from the root DSE's defaultNamingContext
 * when that base is empty. It is built in the constructor and rebuilt on demand in findRelation if
 * the first attempt failed. Lookups by type and id go to the factory's AD object factory, with
 * this domain passed as context.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IContainer;
import ch.dunes.common.MSException;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPInterface;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.vmware.o11n.plugin.ad.configuration.ServerConfiguration;
import com.vmware.o11n.plugin.ad.util.FqId;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class Domain extends Container implements IContainer {
	private static final Logger log = LoggerFactory.getLogger(Domain.class);
	public static final String FINDER_TYPE = "ActiveDirectory";
	private ServerConfiguration config;
	private OU baseOU;

	public Domain(FqId uuid, ServerConfiguration config, LDAPInterface connection, Entry entry,
			IPluginNotificationHandler notificationHandler, MSPluginFactory factory) {
		super(uuid, connection, entry, notificationHandler, factory);
		this.config = config;
		// Must run after config is assigned, because initBaseOU reads it.
		initBaseOU();
	}

	private void initBaseOU() {
		// Without a connection no OU is built, so baseOU stays null until findRelation retries.
		if (getContext() != null) {
			try {
				SearchRequest searchReq = null;
				// BASE scope with a match-all filter reads exactly the one entry at the chosen DN.
				if (!config.getLdapBase().isEmpty()) {// read the entry at LDAP_BASE
					searchReq = new SearchRequest(config.getLdapBase(), SearchScope.BASE, "objectClass=*",
							(String[]) null);
				} else { // else use defaultNamingContext
					String namingContextDn = getContext().getRootDSE().getAttributeValue("defaultNamingContext");
					searchReq = new SearchRequest(namingContextDn, SearchScope.BASE, "objectClass=*", (String[]) null);
				}
				SearchResultEntry baseEntry = getContext().searchForEntry(searchReq);
				this.baseOU = new OU(getFqId().createEntryId(OU.class.getSimpleName(), baseEntry.getDN()),
						getContext(),baseEntry, notificationHandler, factory);
			} catch (LDAPException e) {
				// LDAP failures are only logged, which leaves baseOU null.
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public IBase findByTypeAndId(String finderType, FqId id) throws MSException {
		try {
			return factory.getADObjectFactory().findEntryByTypeAndDn(finderType, id.getEntryDn().toString(), this,
					notificationHandler, factory);
		} catch (RuntimeException e) {
			// Runtime errors from the lookup are logged and turned into a null result instead of
			// propagating.
			log.error("Error when trying to get object of type " + finderType + ". Error: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public List<? extends IBase> findRelation(String relationName) {
		// Retries building the base OU, and returns an empty list when it still could not be built.
		if (this.baseOU == null) {
			initBaseOU();
			if (this.baseOU == null) {
				return Collections.emptyList();
			}
		}
		return this.baseOU.findRelation(relationName);
	}

	@Override
	public String getFinderType() {
		return FINDER_TYPE;
	}

	@Override
	public boolean isDnCorrect() {
		try {
			String[] classes = getArrayAttribute("objectClass");
			// Only the second objectClass value is checked. For example {"top","domain"} passes,
			// while {"domain"} fails the length test.
			return classes != null && classes.length >= 2 && classes[1].compareTo("domain") == 0;
		} catch (ADException e) {
			return false;
		}
	}

	/**
	 * Applies the same objectClass rule to an array the caller already holds.
	 */
	public static boolean isDnCorrect(String[] classes) {
		return classes != null && classes.length >= 2 && classes[1].compareTo("domain") == 0;
	}

	/**
	 * Returns null when the base OU could not be built.
	 */
	public Container getBaseEntry() {
		return this.baseOU;
	}

}
