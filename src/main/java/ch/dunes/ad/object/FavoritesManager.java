/*
 * Keeps the favorite directory objects as five static lists of typed IDs, one each for users, user
 * groups, computers, groups and organizational units, and every instance shares them. The first
 * instance that is constructed fills the lists from the plugin configuration. Adding or removing a
 * favorite edits one list and then writes that list back as one semicolon-joined configuration
 * property. The getters resolve the stored IDs into objects through the factory, and the relation
 * methods give callers access to the lists by relation name. refresh reloads all five lists from
 * the configuration.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IComputer;
import ch.dunes.ad.object.interfaces.IFavoritesManager;
import ch.dunes.ad.object.interfaces.IGroup;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.ad.object.interfaces.IUser;
import ch.dunes.ad.object.interfaces.IUserGroup;
import ch.dunes.common.MSException;
import ch.dunes.common.object.Base;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.object.interfaces.IRootItem;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.common.plugin.config.ActiveDirectoryConfiguration;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FavoritesManager extends Base implements IFavoritesManager {

	/**
	 * Returned unchanged by getParent; it is the root item passed to the constructor.
	 */
	protected final IBase parent;
	/**
	 * Used by every getter to turn a stored typed ID back into a directory object.
	 */
	protected final MSPluginFactory factory;
	
	/**
	 * Guards the one-time load in loadProps. It is read and set only while holding the usersIDs
	 * lock, so instances built after the first skip the configuration read.
	 */
	private static boolean propsLoaded = false;
	/**
	 * Static, so every FavoritesManager sees the same favorites. Each entry is a typed ID whose
	 * text before the first colon names its type, as in "User:abc". Writers lock on the list
	 * itself while they edit it.
	 */
	protected static final List<String> usersIDs = new Vector<String>();
	protected static final List<String> usersGroupsIDs = new Vector<String>();
	protected static final List<String> computersIDs = new Vector<String>();
	protected static final List<String> groupsIDs = new Vector<String>();
	protected static final List<String> ouIDs = new Vector<String>();
	
	public FavoritesManager(ICredentials credentials, IRootItem parent, MSPluginFactory factory,
			IPluginNotificationHandler notificationHandler) {
		super(credentials, FavoritesManager.class.getName(),FavoritesManager.class.getName(), "Favorites", notificationHandler);
		this.parent = parent;
		this.factory = factory;
		// Only the first call across all instances reads the configuration; later instances reuse
		// the static lists as they are.
		loadProps();
	}
	
	@Override
	public void addFavorite(IADBase item) {
		// Delegates to the static method with the item's typed ID. No update notification is sent
		// here.
		addGlobalFavorite(item.getTypedUUID());
		
	}

	/**
	 * Picks the list and the configuration key from the type prefix, adds the ID if it is absent
	 * and saves the whole list. An ID whose prefix matches no type is ignored. An ID with no colon
	 * is taken whole as its type name.
	 */
	public static void addGlobalFavorite(String itemId){
		String typeName = itemId.split(":")[0];
		List<String> lst;
		String propName;
		if(typeName.equals(User.class.getSimpleName())) {
			lst = usersIDs;
			propName = PropertiesNames.favoritesUsers;
		} else if (typeName.equals(UserGroup.class.getSimpleName())) {
			lst = usersGroupsIDs;
			propName = PropertiesNames.favoritesUserGroups;
		} else if(typeName.equals(Computer.class.getSimpleName()) || typeName.startsWith(Computer.class.getSimpleName())) {
			lst = computersIDs;
			propName = PropertiesNames.favoritesComputers;
		} else if(typeName.equals(Group.class.getSimpleName())) {
			lst = groupsIDs;
			propName = PropertiesNames.favoritesGroups;
		} else if(typeName.equals(OU.class.getSimpleName())) {
			lst = ouIDs;
			propName = PropertiesNames.favoritesOUs;
		} else {
			return;
		}
		
		String s = "";
		// The add and the join share one lock, so the saved string matches the list after this
		// add. Duplicates are skipped, so adding an ID twice writes the same value. Example: the
		// list [User:a] plus User:b saves "User:a;User:b".
		synchronized (lst) {
			if(!lst.contains(itemId)) {
				lst.add(itemId);
			}
			Iterator<String> iter = lst.iterator();
			while (iter.hasNext()) {
				String id = iter.next();
				if (s.length() > 0) {
					s += ";";
				}
				s += id;
			}
			// A fresh configuration object carrying only this one property is handed to
			// updateConfiguration.
			ActiveDirectoryConfiguration adConfig = new ActiveDirectoryConfiguration();
			adConfig.setProperty(propName, s);
			ActiveDirectoryConfigurationManagerImpl.Instance.updateConfiguration(adConfig);
		}
		
	}
	
	@Override
	public void removeFavorite(IADBase item) {
		removeGlobalFavorite(item.getTypedUUID());
		
		// Listeners are told that this node changed, after the list and the configuration have
		// been updated.
		this.notifyElementUpdated();
	}
	
	/**
	 * Uses the same type dispatch as addGlobalFavorite, removes the ID if present and saves the
	 * rest. Removing the last ID writes an empty string, which loadProps later reads back as an
	 * empty list.
	 */
	public static void removeGlobalFavorite(String itemId){
		String typeName = itemId.split(":")[0];
		List<String> lst;
		String propName;
		if(typeName.equals(User.class.getSimpleName())) {
			lst = usersIDs;
			propName = PropertiesNames.favoritesUsers;
		} else if (typeName.equals(UserGroup.class.getSimpleName())) {
			lst = usersGroupsIDs;
			propName = PropertiesNames.favoritesUserGroups;
		} else if(typeName.equals(Computer.class.getSimpleName()) || typeName.startsWith(Computer.class.getSimpleName())) {
			lst = computersIDs;
			propName = PropertiesNames.favoritesComputers;
		} else if(typeName.equals(Group.class.getSimpleName())) {
			lst = groupsIDs;
			propName = PropertiesNames.favoritesGroups;
		} else if(typeName.equals(OU.class.getSimpleName())) {
			lst = ouIDs;
			propName = PropertiesNames.favoritesOUs;
		} else {
			return;
		}
		
		synchronized (lst) {
			if(lst.contains(itemId)) {
				lst.remove(itemId);
			}
			String s = "";
			Iterator iter = lst.iterator();
			while (iter.hasNext()) {
				String id = (String)iter.next();
				if (s.length() > 0) {
					s += ";";
				}
				s += id;
			}
			ActiveDirectoryConfiguration adConfig = new ActiveDirectoryConfiguration();
			adConfig.setProperty(propName, s);
			ActiveDirectoryConfigurationManagerImpl.Instance.updateConfiguration(adConfig);
		}
	}

	@Override
	public List<IUser> getUsers() {
		// Builds a new list on each call by resolving every stored ID through the factory, in
		// stored order. The cast requires the factory to return an IUser for a "User:" ID.
		List<IUser> lstUsers = new Vector<IUser>();
		Iterator iter = usersIDs.iterator();
		while (iter.hasNext()) {
			String uuid = (String) iter.next();
			lstUsers.add((IUser) factory.find("", uuid));
		}
		
		return lstUsers;
	}
	
	@Override
	public List<IUserGroup> getUserGroups() {
		List<IUserGroup> lstUsersGroups = new Vector<IUserGroup>();
		Iterator iter = usersGroupsIDs.iterator();
		while (iter.hasNext()) {
			String uuid = (String) iter.next();
			lstUsersGroups.add((IUserGroup) factory.find("", uuid));
		}
		
		return lstUsersGroups;
	}

	@Override
	public List<IComputer> getComputers() {
		List<IComputer> lstComputers = new Vector<IComputer>();
		Iterator iter = computersIDs.iterator();
		while (iter.hasNext()) {
			String uuid = (String) iter.next();
			lstComputers.add((IComputer) factory.find("", uuid));
		}
		
		return lstComputers;
	}
	
	@Override
	public List<IGroup> getGroup() {
		List<IGroup> lstGroups = new Vector<IGroup>();
		Iterator iter = groupsIDs.iterator();
		while (iter.hasNext()) {
			String uuid = (String) iter.next();
			lstGroups.add((IGroup) factory.find("", uuid));
		}
		
		return lstGroups;
	}
	
	@Override
	public List<IOU> getOU() {
		List<IOU> lstOU = new Vector<IOU>();
		Iterator iter = ouIDs.iterator();
		while (iter.hasNext()) {
			String uuid = (String) iter.next();
			lstOU.add((IOU) factory.find("", uuid));
		}
		
		return lstOU;
	}

	@Override
	public IBase getParent() {
		return parent;
	}
	
	@Override
	public void refresh() {
		// Replaces every list with the current configuration. Like loadProps, this skips null
		// properties and drops empty entries.
		ActiveDirectoryConfiguration conf = ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration();
		setListFromString(usersIDs, conf.getProperty(PropertiesNames.favoritesUsers));
		setListFromString(usersGroupsIDs, conf.getProperty(PropertiesNames.favoritesUserGroups));
		setListFromString(computersIDs, conf.getProperty(PropertiesNames.favoritesComputers));
		setListFromString(groupsIDs, conf.getProperty(PropertiesNames.favoritesGroups));
		setListFromString(ouIDs, conf.getProperty(PropertiesNames.favoritesOUs));
	}
	
	/**
	 * Clears and refills while holding the lock, so holders of the lock never see a half-filled
	 * list. A null string leaves the list empty, and empty pieces are skipped.
	 */
	private void setListFromString(List<String> lst, String str){
		synchronized (lst) {
			lst.clear();
			if(str != null){
				for(String id:str.split(";")){
					if(id.length() > 0){
						lst.add(id);
					}
				}
			}
		}
	}
	
	@Override
	public IBase getById(String typeName, List<String> id) throws MSException {
		// Answers only for this node's own ID: the list must hold exactly one non-null entry equal
		// to internalUuid. Anything else gives null.
		if (id.size() == 1 && id.get(0) != null && id.get(0).equals(internalUuid.toString())) {
			return this;
		}
		
		return null;
	}
	
	@Override
	public HasChildrenResult hasChildrenInRelation(String relationName) {
		// Relation names are matched exactly and case-sensitively, and relationName must not be
		// null. The answer counts stored IDs without resolving them. An unknown name or an empty
		// list answers No.
		if(relationName.equals("Group")) {
			if(groupsIDs.size() == 0) {
				return HasChildrenResult.No;
			} else {
				return HasChildrenResult.Yes;
			}
		}

		if(relationName.equals("OrganizationalUnit")) {
			if(ouIDs.size() == 0) {
				return HasChildrenResult.No;
			} else {
				return HasChildrenResult.Yes;
			}
		}

		if(relationName.equals("Computer")) {
			if(computersIDs.size() == 0) {
				return HasChildrenResult.No;
			} else {
				return HasChildrenResult.Yes;
			}
		}

		if(relationName.equals("User")) {
			if(usersIDs.size() == 0) {
				return HasChildrenResult.No;
			} else {
				return HasChildrenResult.Yes;
			}
		}

		if(relationName.equals("UserGroup")) {
			if(usersGroupsIDs.size() == 0) {
				return HasChildrenResult.No;
			} else {
				return HasChildrenResult.Yes;
			}
		}

		return HasChildrenResult.No;
	}
	
	@Override
	public List<? extends IBase> findRelation(String relationName) {
		// Accepts the same names as hasChildrenInRelation. An unknown name returns null rather
		// than an empty list.
		if(relationName.equals("Group")) {
			return getGroup();
		}

		if(relationName.equals("OrganizationalUnit")) {
			return getOU();
		}

		if(relationName.equals("Computer")) {
			return getComputers();
		}

		if(relationName.equals("User")) {
			return getUsers();
		}

		if(relationName.equals("UserGroup")) {
			return getUserGroups();
		}

		return null;
	}
	
	/**
	 * Configuration keys under which each list is saved as a semicolon-joined string.
	 */
	private static class PropertiesNames {
		public static String favoritesUsers = "ch.dunes.vso.sdk.microsoft.favorites-users";
		public static String favoritesUserGroups = "ch.dunes.vso.sdk.microsoft.favorites-user-groups";
		public static String favoritesComputers = "ch.dunes.vso.sdk.microsoft.favorites-computers";
		public static String favoritesGroups = "ch.dunes.vso.sdk.microsoft.favorites-groups";
		public static String favoritesOUs = "ch.dunes.vso.sdk.microsoft.favorites-ous";
	}

	@Override
	public boolean isRefreshed() {
		// Always true: the lists live in memory and this class keeps no staleness state.
		return true;
	}
	
	@Override
	public String getFinderType(){
		return "Favorites";
	}
	
	private void loadProps() {
		// The lock on usersIDs makes the check and the set of propsLoaded atomic across threads.
		// All five lists are filled inside that same block.
		synchronized (usersIDs) {
			if(!propsLoaded){
				ActiveDirectoryConfiguration config = ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration();
				
				// Each property is split on ';' and empty pieces are dropped, so "User:a;;User:b"
				// yields two IDs. A missing property leaves its list empty.
				String sProp =  config.getProperty(PropertiesNames.favoritesUsers);
				if(sProp != null){
					for(String id:sProp.split(";")){
						if(id.length() > 0){
							usersIDs.add(id);
						}
					}
				}
				
				sProp =  config.getProperty(PropertiesNames.favoritesUserGroups);
				if(sProp != null){
					for(String id:sProp.split(";")){
						if(id.length() > 0){
							usersGroupsIDs.add(id);
						}
					}
				}
				
				sProp =  config.getProperty(PropertiesNames.favoritesComputers);
				if(sProp != null){
					for(String id:sProp.split(";")){
						if(id.length() > 0){
							computersIDs.add(id);
						}
					}
				}
				
				sProp =  config.getProperty(PropertiesNames.favoritesGroups);
				if(sProp != null){
					for(String id:sProp.split(";")){
						if(id.length() > 0){
							groupsIDs.add(id);
						}
					}
				}
				
				sProp =  config.getProperty(PropertiesNames.favoritesOUs);
				if(sProp != null){
					for(String id:sProp.split(";")){
						if(id.length() > 0){
							ouIDs.add(id);
						}
					}
				}
				
				// Set only after all five lists are filled. If reading the configuration throws,
				// the flag stays false and the next constructor tries the load again.
				propsLoaded = true;
			}
		}
	}

}
