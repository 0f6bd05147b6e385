/*
 * Wraps an Active Directory computer entry, exposing its DNS host name, its attributes as a
 * relation and an enabled flag. Lookups by id first check that the entry's objectClass list marks
 * it as a computer, then match a single id against the internal UUID. The enabled flag is read
 * from and written to the userAccountControl bit mask; a write goes through setAttribute and then
 * calls invalidate.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IComputer;
import ch.dunes.common.MSException;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingAttribute;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

/**
 * The Computer class models the computer object from active directory
 * 
 */
public class Computer extends ADBase implements IComputer {

	/**
	 * Mask for the disable bit of userAccountControl; getEnabled reports false whenever this bit
	 * is set.
	 */
	int C_ACCOUNTDISABLE = 2;

	protected static Logger log = Logger.getLogger(Computer.class);

	public Computer(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		super(credentials, ctx, attrib, parent, notificationHandler, factory);
	}

	@Override
	public String getHostname() throws ADException {
		return getAttribute("dNSHostName");
	}

	@Override
	public String getTypedUUID() {
		// For example "ComputerAD:" followed by the UUID.
		return getFinderType() + ":" + getUUID();
	}

	@Override
	public IBase getById(String typeName, List<String> id) throws MSException {
		log.debug("getById");

		if (!isDnCorrect()) {
			log.debug("Incorrect DN");
			return null;
		}

		// Only a one-element id equal to internalUuid matches; an empty list, a longer list or
		// another value all end in null.
		if (id.size() == 1 && internalUuid.equals(id.get(0))) {
			log.debug("I'm the one asked for");

			return this;
		} else if (id.size() < 1) {
			log.debug("id < 1");
			return null;
		}

		return null;
	}

	@Override
	public HasChildrenResult hasChildrenInRelation(String relationName) {
		// Reports children for any relation name, even those for which findRelation gives null.
		return HasChildrenResult.Yes;
	}

	@Override
	public List<? extends IBase> findRelation(String relationName) {
		// Only the "Attribute" relation is served; any other name yields null.
		if (relationName.equals("Attribute")) {
			return getAllAttributes();
		}
		return null;
	}

	@Override
	public String getFinderType() {
		return "ComputerAD";
	}

	@Override
	public boolean isDnCorrect() {
		try {
			String[] classes = getArrayAttribute("objectClass");
			// Only the fifth objectClass value is checked; fewer than five values means not a
			// computer, and a failed lookup is logged and also gives false.
			return classes.length >= 5 && classes[4].compareTo("computer") == 0;
		} catch (ADException e) {
			log.info("Computer.isDnCorrect() ==> " + e.getMessage(), e);
			return false;
		}
	}

	static public boolean isDnCorrect(final String[] classes) {
		return (classes.length >= 5 && classes[4].compareTo("computer") == 0);
	}

	public int getUserAccountControl() {
		if (attributes != null && attributes.get("userAccountControl") != null) {
			try {
				// A missing or unreadable attribute gives -1, whose bits are all set, so
				// getEnabled then reports disabled.
				return Integer.parseInt((String) attributes.get("userAccountControl").get());
			} catch (javax.naming.NamingException nex) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Enabled property. When LDAP objects in active directory are disabled the
	 * way to manage this is by adding 2 to the userAccountControl of that user
	 * account.
	 */
	@ScriptingAttribute("Let's you enable or disable a computer")
	public boolean getEnabled() {
		try {
			// For example 4098 & 2 = 2 means disabled, while 4096 & 2 = 0 means enabled.
			return (getUserAccountControl() & C_ACCOUNTDISABLE) != C_ACCOUNTDISABLE;
		} catch (Exception ex) {
			log.error("User.getEnabled -> " + ex.getMessage(), ex);
			return false;
		}
	}

	public void setEnabled(boolean value) {
		// If the new value has the same AccountControl value as the original,
		// don't do anything!
		if (getEnabled() == value) {
			return;
		} else {
			int newValue;
			if (value) {
				// This branch runs only when the disable bit is set, so XOR clears it: 4098 ^ 2 =
				// 4096.
				newValue = getUserAccountControl() ^ C_ACCOUNTDISABLE;
			} else {
				// OR sets the bit: 4096 | 2 = 4098.
				newValue = getUserAccountControl() | C_ACCOUNTDISABLE;
			}
			try {
				setAttribute("userAccountControl", Integer.toString(newValue));
				invalidate();
			} catch (ADException e) {
				log.error("Cannot update userAccountControl: " + e.getMessage(), e);
				// Both failure kinds are logged, then rethrown unchecked, so callers see an
				// exception rather than a silent no-op.
				throw new RuntimeException("Cannot update userAccountControl: ", e);
			} catch (Exception e) {
				log.error("setEnabled(boolean) --> " + e.getMessage(), e);
				throw new RuntimeException("setEnabled(boolean) --> ", e);
			}
		}
	}

}
