package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADAttribute;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.common.object.Base;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.sun.jndi.ldap.LdapCtx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

public abstract class ADBase extends Base implements IADBase {
	protected static final Logger log = Logger.getLogger(ADBase.class);
	protected DirContext dirContext;
	protected Attributes attributes;
	protected final MSPluginFactory factory;
	protected IADBase parent;

	public ADBase(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent, IPluginNotificationHandler notificationHandler, MSPluginFactory factory) throws NamingException {
		super(credentials, getUUID(attrib), getUUID(attrib), (String) attrib.get("name").get(), notificationHandler);
		dirContext = ctx;
		attributes = attrib;
		this.parent = parent;
		this.factory = factory;
	}

	@Override
	public String getSuffix() {
		return internalUuid.split("=")[0];
	}



	@Override
	@ScriptingAttribute("Return the DN of the item")
	public String getDistinguishedName() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return (String) attributes.get("distinguishedName").get();
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("DISTINGUISHED_NAME_ATTRIBUTE"), e);
		}
	}

	@Override
	public String getObjectCategory() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return (String) attributes.get("objectCategory").get();
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("OBJECT_CATEGORY_ATTRIBUTE"), e);
		}
	}

	@Override
	public String getObjectCategoryName() throws ADException {
		String name = getObjectCategory();
		return name.split("((?<!\\\\),)|=")[1];
	}

	@Override
	public String getSubSchemaSubEntry() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return (String) attributes.get("subSchemaSubEntry").get();
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("SUB_SCHEMA_SUB_ENTRY_ATTRIBUTE"), e);
		}
	}

	@Override
	public String getCanonicalName() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return (String) attributes.get("canonicalName").get();
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("CANONICAL_NAME_ATTRIBUTE"), e);
		}
	}

	@Override
	public Calendar getWhenChanged() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return toCalendar(attributes.get("whenChanged").get());
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("WHEN_CHANGED_ATTRIBUTE"), e);
		}
	}

	@Override
	public Calendar getWhenCreated() throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			return toCalendar(attributes.get("whenCreated").get());
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("WHEN_CREATED_ATTRIBUTE"), e);
		}
	}

	@Override
	public IBase getParent() {
		return getParentItem();
	}

	@Override
	public IADBase getParentItem() {
		try {
			if (parent == null) {
				String ids[] = internalUuid.split("(?<!\\\\),", 2);
				if (ids.length < 2)
					return null;
				String parentDN = ids[1];
				String type = parentDN.substring(0, 2);
				if (type.equalsIgnoreCase("OU"))
					parent = (IADBase) factory.find("OU", "OU:" + parentDN);
				else if (parentDN.equalsIgnoreCase(factory.getBaseOU().getUUID()))
					parent = factory.getBaseOU();
				else
					parent = (IADBase) factory.find("Group", "Group:" + parentDN);
			}
			return parent;
		} catch (RuntimeException e) {
			log.error("Unable to find parent. Reason: " + e.getMessage(), e);
			return null;
		}

	}

	@Override
	public void refresh() {
		reconnectContext();
		try {
			attributes = dirContext.getAttributes("");
		} catch (NamingException e) {
			return;
		} finally {
			setNextRefresh();
		}
	}

	protected boolean reconnectContext() {
		try {
			if (log.isTraceEnabled())
				log.trace("Reconnecting ldap context " + getTypedUUID() +  "...");

			if (!((LdapCtx) dirContext).getEnvironment().containsKey(Context.SECURITY_PRINCIPAL)) {
				((LdapCtx) dirContext).addToEnvironment( Context.SECURITY_PRINCIPAL, credentials.getUsername());
			}
			((LdapCtx) dirContext).reconnect(((LdapCtx) dirContext).getConnectControls());
			if (log.isTraceEnabled())
				log.trace("Reconnecting ldap context completed.");

			return true;
		} catch (NamingException ne) {
			if (recreateDirContext())
				return true;
			else {
				log.warn(MSPluginFactory.localErrorMessage.getResourceString("RECONNECT_ACTIVE_DIRECTOY") + " on " + getFinderType());
				log.debug(MSPluginFactory.localErrorMessage.getResourceString("RECONNECT_ACTIVE_DIRECTOY") + " on " + getFinderType() + " (" + getUUID() + ")", ne);
				return false;
			}
		}
	}

	private static String getUUID(Attributes attrib) throws NamingException {
		try {
			return (String) attrib.get("distinguishedName").get();
		} catch (Exception e) {
			log.error("GetUUID", e);
			return "";
		}
	}

	private static Calendar toCalendar(Object value) throws NamingException {
		if (value instanceof Calendar)
			return (Calendar) value;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTime(fmt.parse(((String) value).substring(0, 14)));
			return cal;
		} catch (ParseException e) {
			NamingException ne = new NamingException(e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}
	}


	
	@Override
	@ScriptingFunction("Get an AD attribute")
	public String getAttribute(@ScriptingParameter("attibName") String attribName) throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			if (attributes.get(attribName) == null)
				return "";
			return (String) attributes.get(attribName).get();
		} catch (NamingException e) {
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("USER_DEFINED_ATTRIBUTE_BEFORE") + " " + attribName + " " + MSPluginFactory.localErrorMessage.getResourceString("USER_DEFINED_ATTRIBUTE_AFTER"), e);
		}

	}
	
	@ScriptingFunction("Get an AD attribute for an array of values")
	public String[] getArrayAttribute(@ScriptingParameter("attibName") String attribName) throws ADException {
		try {
			if (!isRefreshed())
				refresh();
			if (attributes.get(attribName) == null)
				return new String[0];
			NamingEnumeration ne = attributes.get(attribName).getAll();
			Vector<String> v = new Vector<String>();
			while (ne.hasMoreElements())
				v.add((String) ne.nextElement());
			return v.toArray(new String[v.size()]);
		} catch (NamingException e) {
			log.debug(getClearMessage(e.getMessage()), e);
			throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("USER_DEFINED_ATTRIBUTE_BEFORE") + " " + attribName + " " + MSPluginFactory.localErrorMessage.getResourceString("USER_DEFINED_ATTRIBUTE_AFTER"));
		}

	}

	@Override
	public DirContext getContext() {
		return dirContext;
	}

	protected void unbind(String name) throws ADException {
		try {
			dirContext.unbind(name);
		} catch (NamingException e) {
			log.debug(e);
			throw new ADException("Unable to unbind " + name + ": name not found");
		}
	}


	@Override
	@ScriptingAttribute("Returns all attributes")
	public List<IADAttribute> getAllAttributes() {
		if (!isRefreshed())
			refresh();
		if (attributes.size() == 0)
			return null;
		List<IADAttribute> attribs = new Vector<IADAttribute>();
		NamingEnumeration<? extends Attribute> ne = attributes.getAll();
		while (ne.hasMoreElements()) {
			Attribute attrib = ne.nextElement();
			if (attrib != null) {
				try {
					attribs.add(getADObjectFactory().createADAttribute(attrib.getID(), attrib.get(), this));
				} catch (NamingException e) {
					log.error("Unable to resolve attribute " + attrib.getID() + " value. " + e.getMessage());
				}
			}
		}
		return attribs;

	}

	public ADObjectFactory getADObjectFactory() {
		return factory.getADObjectFactory();
	}

	protected boolean recreateDirContext() {
		try {
			log.debug("Recreating context " + dirContext + ", TypedUUID [" + getTypedUUID() + "]");
			dirContext = ((LdapCtx) dirContext).newInstance(((LdapCtx) dirContext).getRequestControls());
			if (!((LdapCtx) dirContext).getEnvironment().containsKey(Context.SECURITY_PRINCIPAL)) {
				((LdapCtx) dirContext).addToEnvironment( Context.SECURITY_PRINCIPAL, credentials.getUsername());
			}
			((LdapCtx) dirContext).reconnect(((LdapCtx) dirContext).getConnectControls());

			return true;
		} catch (NamingException e) {
			log.fatal("Error reconnecting to LDAP (Active Directory)");
			log.debug("Error reconnecting to LDAP (Active Directory)", e);
			return false;
		}
	}


	@Override
	public void applyModification(IADBase target, ModificationItem[] mods) throws ADException {
		try {
			reconnectContext();
			String objectName = target.getDistinguishedName().split("(?<!\\\\),")[0];
			log.info("Modifying object " + objectName);
			dirContext.modifyAttributes(objectName, mods);
			target.refresh();
		} catch (NamingException ne) {
			throw new ADException("Error while modifying element: " + getClearMessage(ne.getMessage()), ne);
		}

	}

	@ScriptingFunction("Change the value of an existing attribute")
	public void setAttribute(@ScriptingParameter("attribName") String attribName, @ScriptingParameter("newValue") Object newValue) throws ADException {
		try {

			ModificationItem[] mods = new ModificationItem[1];
			mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(attribName, newValue));
			getParentItem().applyModification(this, mods);
		}
		catch (Exception ex) {
			log.error(getClearMessage(ex.getMessage()));
			log.debug(getClearMessage(ex.getMessage()), ex);
			throw new ADException("Unable to remove attribute: " + getClearMessage(ex.getMessage()), ex);
		}
	}


	@ScriptingFunction("Adds an attribute")
	public void addAttribute(@ScriptingParameter("attribName") String attribName, @ScriptingParameter("newValue") Object newValue) throws ADException {
		try {
			
			ModificationItem[] mods = new ModificationItem[1];
			mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(attribName, newValue));
			getParentItem().applyModification(this, mods);
		}
		catch (Exception ex) {
			log.error(getClearMessage(ex.getMessage()));
			log.debug(getClearMessage(ex.getMessage()), ex);
			throw new ADException("Unable to remove attribute: " + getClearMessage(ex.getMessage()), ex);
		}
	}

	@ScriptingFunction("Removes an attribute as specified by the attribName parameter")
	public void removeAttribute(@ScriptingParameter("attribName") String attribName) throws ADException {
		try {
			ModificationItem[] mods = new ModificationItem[1];
			mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attribName));
			getParentItem().applyModification(this, mods);
		}
		catch (Exception ex) {
			log.error(getClearMessage(ex.getMessage()));
			log.debug(getClearMessage(ex.getMessage()), ex);
			throw new ADException("Unable to remove attribute: " + getClearMessage(ex.getMessage()), ex);
		}
	}

	@Override
	@ScriptingFunction("Change the name attribute by the new one given in parameter")
	public void rename(@ScriptingParameter("newName") String newName) throws ADException {
		getParentItem().renameChild(this, newName);
	}

	@Override
	public void renameChild(IADBase element, String newName) throws ADException {
		// No type prefix (such as "CN=") given: reuse the one of the element
		if (newName.length() < 3 || newName.charAt(2) != '=')
		newName = element.getDistinguishedName().split("=")[0] + "=" + newName;
		try {
			dirContext.rename(element.getDistinguishedName().split("(?<!\\\\),")[0], newName);
		} catch (NamingException e) {
			log.error("Error when renaming element " + element.getDistinguishedName() + ": " + e.getMessage());
			log.debug("Error when renaming element " + element.getDistinguishedName() + ": " + e.getMessage(), e);
			throw new ADException("Error when renaming an element: " + getClearMessage(e.getMessage()), e);
		}
	}
	
	@Override
	@ScriptingFunction("Destroy this element from the AD. Take care, this action PERMANENTLY DESTROY the element")
	public void destroy(boolean recursive) throws ADException {
		log.info("Destroying object!!! " + getDistinguishedName());
		getParentItem().destroyChild(this, recursive);
	}

	@Override
	public void destroyChild(IADBase element, boolean recursive) throws ADException {
		try {
			try {
				dirContext.destroySubcontext(element.getDistinguishedName().split("(?<!\\\\),")[0]);
				refresh();
				notifyElementInvalidate();
			} catch (ContextNotEmptyException cne) {
				if (dirContext instanceof LdapContext && recursive) {
					LdapContext ldapCtx = (LdapContext) dirContext;
					Control[] oldCtrls = ldapCtx.getRequestControls();
					Control[] tdCtls = new Control[] { new TreeDeleteControl() };
					ldapCtx.setRequestControls(tdCtls);
					try {
						ldapCtx.destroySubcontext(element.getDistinguishedName().split("(?<!\\\\),")[0]);
					} finally {
						ldapCtx.setRequestControls(null);
						ldapCtx.setRequestControls(oldCtrls);
					}
				} else
					throw cne;
			}
		} catch (NamingException e) {
			log.error("Error when destroying an element: " + getClearMessage(e.getMessage()));
			log.debug("Error when destroying an element: " + getClearMessage(e.getMessage()), e);
			throw new ADException("Error when destroyingan element: " + getClearMessage(e.getMessage()), e);
		}
	}

	@Override
	public boolean isDnCorrect() {
		return false;
	}

	@Override
	public void remove() {
		try {
			dirContext.close();
		} catch (NamingException e) {
		}

		super.remove();
	};

	// LDAP tree delete control, used to destroy a non-empty subtree
	class TreeDeleteControl implements Control {
		private static final long serialVersionUID = 1L;

		@Override
		public byte[] getEncodedValue() {
			byte[] b = new byte[0];
			return b;
		}

		@Override
		public String getID() {
			return "1.2.840.113556.1.4.805";
		}

		@Override
		public boolean isCritical() {
			return true;
		}
	}
	
	protected String getDomainName() throws ADException {
		try {
		String[] dn = this.getDistinguishedName().split("(?<!\\\\),");
		log.debug("dn.length=" + dn.length);
		int i = dn.length-1;
		String domainName = "";
		while (dn[i].startsWith("DC=")) {
			log.debug("i=" + i + ": domainName = " + domainName);

			if (domainName.length() > 0) {
				domainName = dn[i--].substring("DC=".length()).toLowerCase() + "." + domainName;
			}
			else {
				domainName = dn[i--].substring("DC=".length()).toLowerCase();
			}
		}
		log.debug("Domain name is " + domainName);
		return domainName;
		} catch (ADException e) {
			throw e;
		} catch (Exception e2) {
			log.error("getDomainName() --> " + getClearMessage(e2.getMessage()));
			log.debug("getDomainName() --> " + getClearMessage(e2.getMessage()), e2);
			throw new ADException("Unable to get domain name. " + getClearMessage(e2.getMessage()));
		}
	}
	
	protected String getClearMessage(String message) {
		message = message.replace('\u0000', ' ');
		return message;
		
	}

}
