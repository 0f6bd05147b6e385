/*
 * Builds the plugin's Active Directory object wrappers and records each one it creates in a
 * per-instance ADInventoryCache, which getItemByUuid searches and reset clears. Each create method
 * constructs one type from an LDAP context and its attributes, registers it and returns it. The
 * static createFromDistinguishedName resolves a DN against a base object's context and checks the
 * entry's objectClass values against the requested type. It then builds the object through the
 * factory instance that MSPluginFactory holds, retrying after refreshing the base when the
 * connection fails.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IFavoritesManager;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.object.RootItem;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.object.interfaces.IRootItem;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.wmi.object.tools.ADInventoryCache;

import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class ADObjectFactory {

	protected final static Logger log = Logger.getLogger(ADObjectFactory.class);

	/**
	 * Counts total attempts, not extra retries: with 2, one CommunicationException leads to a
	 * refresh and a second try, and a second failure ends the loop with null.
	 */
	private static final int MAX_RETRIES = 2;
	/**
	 * Filled by every create method below; getItemByUuid looks items up here and reset clears it.
	 */
	private ADInventoryCache cache = new ADInventoryCache();
	/**
	 * Creates a new AD attribute item.
	 * 
	 * @param name
	 *            the name of the attribute item
	 * @param value
	 *            the value of the attribute
	 * @param parent
	 *            the parent AD object class
	 * @return the new created attribute item
	 */
	public ADAttribute createADAttribute(String name, Object value, final IADBase parent) {
		ADAttribute attr = new ADAttribute(name, value, parent);
		cache.registerItem(attr);
		return attr;
	}

	public ADUnknown createADUnknown(final ICredentials credentials, final DirContext ctx,
			final Attributes attribs, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		ADUnknown obj = new ADUnknown(credentials, ctx, attribs, parent, notificationHandler, factory);
		cache.registerItem(obj);
		return obj;
	}

	public User createUser(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		User user = new User(credentials, ctx, attrib, parent, notificationHandler, factory);
		cache.registerItem(user);
		return user;
	}

	public UserGroup createUserGroup(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		UserGroup userGroup = new UserGroup(credentials, ctx, attrib, parent, notificationHandler, factory);
		cache.registerItem(userGroup);
		return userGroup;
	}

	public Computer createComputer(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		Computer computer = new Computer(credentials, ctx, attrib, parent, notificationHandler, factory);
		cache.registerItem(computer);
		return computer;
	}

	public Group createGroup(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		Group group = new Group(credentials, ctx, attrib, parent, notificationHandler, factory);
		cache.registerItem(group);
		return group;
	}

	public OU createOU(final ICredentials credentials, final DirContext ctx,
			final Attributes attrib, final IADBase parent,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory)
			throws NamingException {

		OU ou = new OU(credentials, ctx, attrib, parent, notificationHandler, factory);
		cache.registerItem(ou);
		return ou;
	}

	public FavoritesManager createFavoritesManager(final ICredentials credentials,
			final IRootItem parent, MSPluginFactory factory,
			final IPluginNotificationHandler notificationHandler) {
		FavoritesManager fm = new FavoritesManager(credentials, parent, factory, notificationHandler);
		cache.registerItem(fm);
		return fm;
	}

	public RootItem createRootItem(final ICredentials credentials, final IOU baseOU,
			final IFavoritesManager favManager,
			final IPluginNotificationHandler notificationHandler, MSPluginFactory factory,
			ServerConfiguration adHostConfig) {
		RootItem ri = new RootItem(credentials, baseOU, favManager, notificationHandler, factory,
				adHostConfig);
		cache.registerItem(ri);
		return ri;
	}
	
	/**
	 * Clears the cache that the create methods fill; objects already returned to callers are still
	 * held by them.
	 */
	public void reset() {
		cache.clear();
	}
	
	public IBase getItemByUuid(String id) {
		return cache.getItemByUuid(id);
	}
	

	/**
	 * Returns null when the entry's objectClass does not fit typeName, on any naming error other
	 * than a communication failure, or when every attempt fails to communicate. The created object
	 * always gets a null parent.
	 */
	public static IADBase createFromDistinguishedName(final String typeName, String dn,
			final ICredentials credentials, IADBase base,
			final IPluginNotificationHandler notificationHandler, final MSPluginFactory factory) {

		for (int numTries = 0; numTries < MAX_RETRIES; ++numTries) {
			try {
				DirContext ctx = base.getContext();
				
				log.debug("Creating from DN " + typeName + " " + dn);
				// Makes an absolute DN relative to the base context, since lookup resolves names
				// against ctx. Example: with dn CN=Bob,OU=Staff,DC=corp,DC=local and namespace
				// DC=corp,DC=local (16 chars), the cut is 32 - 16 - 1 = 15, leaving
				// CN=Bob,OU=Staff; the -1 drops the separating comma.
				if (dn.toLowerCase().contains(ctx.getNameInNamespace().toLowerCase())){
					dn = dn.substring(0, dn.length() - ctx.getNameInNamespace().length() - 1);
				}
				
				// ctx now points at the entry itself, so each getAttributes("") below reads that
				// entry's attributes, and the new object is bound to this context rather than to
				// the base.
				ctx = (DirContext) ctx.lookup(dn);
				
				if (typeName.equals(User.class.getSimpleName())) {
					if (User.isDnCorrect(getArrayAttributeFrom(ctx.getAttributes(""), "objectClass"))) {
						// Goes through the factory's ADObjectFactory instance because this method
						// is static and has no cache of its own, so the object is registered in
						// that instance.
						return factory.getADObjectFactory().createUser(credentials, ctx, ctx.getAttributes(""), null,
								notificationHandler, factory);
					} else {
						return null;
					}
				} else if (typeName.equals(UserGroup.class.getSimpleName())) {
					if (UserGroup.isDnCorrect(getArrayAttributeFrom(ctx.getAttributes(""), "objectClass"))) {
						return factory.getADObjectFactory().createUserGroup(credentials, ctx, ctx.getAttributes(""), null,
								notificationHandler, factory);
					} else {
						return null;
					}
				} else if (typeName.equals(Group.class.getSimpleName())) {
					if (Group.isDnCorrect(getArrayAttributeFrom(ctx.getAttributes(""), "objectClass"))) {
						return factory.getADObjectFactory().createGroup(credentials, ctx, ctx.getAttributes(""), null,
								notificationHandler, factory);
					} else {
						return null;
					}
				} else if (typeName.equals(OU.class.getSimpleName())) {
					if (OU.isDnCorrect(getArrayAttributeFrom(ctx.getAttributes(""), "objectClass"))) {
						return factory.getADObjectFactory().createOU(credentials, ctx, ctx.getAttributes(""), null,
								notificationHandler, factory);
					} else {
						return null;
					}
				} else {
					// Any typeName that is not User, UserGroup, Group or OU, including unexpected
					// ones, is treated as a Computer.
					if (Computer.isDnCorrect(getArrayAttributeFrom(ctx.getAttributes(""), "objectClass"))) {
						return factory.getADObjectFactory().createComputer(credentials, ctx, ctx.getAttributes(""), null,
								notificationHandler, factory);
					} else {
						return null;
					}
				}
			}catch (NamingException e) {
				log.warn(MSPluginFactory.localErrorMessage.getResourceString("CREATE_OBJECT_FROM_ID") + " "  + typeName + "  " + dn);
				log.debug(MSPluginFactory.localErrorMessage.getResourceString("CREATE_OBJECT_FROM_ID") + " "  + typeName + "  " + dn, e);
				
				// Only a communication failure leads to another pass, after base.refresh() and
				// before the loop asks base for its context again. Any other naming error returns
				// null at once.
				if (e instanceof CommunicationException) {
					log.warn("Retry connection to AD server");
					base.refresh();
				} else {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Returns each value of a multi-valued attribute such as objectClass as a String. A missing
	 * attribute or a NamingException yields an empty array, so the isDnCorrect checks never
	 * receive null from here.
	 */
	private static String[] getArrayAttributeFrom(final Attributes attributes, final String attribName) {
        try {
        	if (attributes.get(attribName) != null) {
	            NamingEnumeration<?> ne = (NamingEnumeration<?>) attributes.get(attribName).getAll();
	            Vector<String> v = new Vector<String>();
	            while (ne.hasMoreElements()) {
	                v.add((String) ne.nextElement());
	            }
	            return v.toArray(new String[v.size()]);
        	} else {
        		return new String[0];
        	}
        } catch (NamingException e) {
            return new String[0];
        }
	}
}
