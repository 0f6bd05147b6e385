/*
 * Models a directory container whose direct children are cached in six typed lists, one per kind
 * of child, and which can search, create and remove entries beneath it. The getters and
 * findRelation reload the lists through refreshChildren once the refresh deadline in
 * nextRefreshChildren has passed; hasChildrenInRelation only reads the cache and never triggers a
 * load. refreshChildren empties the lists through prepareLists, lists the bindings of dirContext,
 * sorts each child by its objectclass values into a list, and then pushes the deadline forward.
 * The search methods run an LDAP subtree search with a count limit and skip the offset on the
 * client side. The create methods build an attribute set, call createSubcontext and then
 * invalidate the cache so that the next read reloads.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IADUnknown;
import ch.dunes.ad.object.interfaces.IComputer;
import ch.dunes.ad.object.interfaces.IContainer;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.ad.object.interfaces.IUser;
import ch.dunes.ad.object.interfaces.IUserGroup;
import ch.dunes.ad.util.NameUtil;
import ch.dunes.ad.util.PasswordUtil;
import ch.dunes.common.MSException;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.common.tools.ADFilter;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used to represent Active Directory Group
 * 
 */
public abstract class Container extends ADBase implements IContainer {

   /**
    * Number of seconds to next refresh
    */
   private static final int REFRESH_CHILDREN_PERIOD = Integer.getInteger("ch.dunes.vso.sdk.microsoft.refresh.children.interval", 300);
   /**
    * One filter builder, shared by every instance, that turns a type and a query into an LDAP
    * filter string for both public search methods.
    */
   private static final ADFilter AD_FILTER = new ADFilter();
   protected static final Logger log = Logger.getLogger(Container.class);

   /**
    * The child lists stay null until the first refresh. Getters return these same list objects,
    * not copies, so a caller's reference is cleared and refilled by later refreshes.
    */
   protected List<IUser> users;
   protected List<IUserGroup> usersGroups;
   protected List<IContainer> containers;
   protected List<IOU> organizationalUnit;
   protected List<IComputer> computers;
   protected List<IADUnknown> unknown;

   /**
    * Time of the next children refresh
    */
   protected Calendar nextRefreshChildren = new GregorianCalendar(0, 0, 0, 0, 0, 0);

   /**
    * Creates the container.
    *
    * @throws NamingException
    */
   public Container(final ICredentials credentials, final DirContext ctx, final Attributes attrib, final IADBase parent, final IPluginNotificationHandler notificationHandler, final MSPluginFactory factory) throws NamingException {
      // No children are loaded here. The lists stay null until a getter, findRelation or
      // refreshChildren runs for the first time.
      super(credentials, ctx, attrib, parent, notificationHandler, factory);
   }

   /**
    * Gets list of all groups in this group
    */
   @Override
   @ScriptingAttribute("List of all Group (read-only)")
   public List<? extends IContainer> getContainers() {
      // Lazy load: the lists are rebuilt only when the cache deadline has passed, so repeated
      // calls within the refresh period reuse the same directory results.
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.containers;
   }

   /**
    * Gets list of all Organizational Unit in this group
    */
   @Override
   @ScriptingAttribute("List of all OU (read-only)")
   public List<? extends IContainer> getOrganizationalUnits() {
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.organizationalUnit;
   }

   /**
    * Gets list of all others object in this group
    */
   @Override
   public List<IADUnknown> getOther() {
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.unknown;
   }

   /**
    * Gets list of all users groups in this group
    */
   @Override
   @ScriptingAttribute("List of all user groups (read-only)")
   public List<IUserGroup> getUserGroups() {
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.usersGroups;
   }

   /**
    * Gets list of all users in this group
    */
   @Override
   @ScriptingAttribute("List of all users (read-only)")
   public List<IUser> getUsers() {
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.users;
   }

   /**
    * @return the computers
    */
   @Override
   @ScriptingAttribute("List of all computers (read-only)")
   public List<IComputer> getComputers() {
      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }
      return this.computers;
   }

   /**
    * Resets the deadline to a date far in the past, so isRefreshedChildren returns false and the
    * next getter or findRelation reloads the children.
    */
   @Override
   public void invalidate() {
      this.nextRefreshChildren = new GregorianCalendar(0, 0, 0, 0, 0, 0);
      super.invalidate();
   }

   /**
    * The id list must hold at least one element. Its first element is compared, ignoring case,
    * with this object's internal UUID. A single-element path resolves to this container, and a
    * longer path throws, because no sub-element lookup is offered here.
    */
   @Override
   public IBase getById(final String typeName, final List<String> id) throws MSException {
      if (!id.get(0).equalsIgnoreCase(this.internalUuid)) {
         log.warn("internal UUID not equals to object ID");
         return null;
      }

      if (!isDnCorrect()) {
         log.warn("DN not corresponding to an object of this type");
         return null;
      }

      if (id.size() == 1) {
         return this;
      } else {
         throw new ADException(MSPluginFactory.localErrorMessage.getResourceString("GETTING_SUB_ELEMENT_FOR_NON_COMPUTER_ITEM"));
      }
   }

   /**
    * Never loads from the directory. If the cache has expired it answers Unknown, so callers can
    * decide cheaply whether to expand the node. Names are matched case-sensitively. "SubDomain",
    * "Attribute" and unrecognised names all give No.
    */
   @Override
   public HasChildrenResult hasChildrenInRelation(final String relationName) {

      if (!isRefreshedChildren()) {
         return HasChildrenResult.Unknown;
      }

      if (relationName.equals("Group")) {
         if (this.containers.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      } else if (relationName.equals("OrganizationalUnit")) {
         if (this.organizationalUnit.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      } else if (relationName.equals("Computer")) {
         if (this.computers.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      } else if (relationName.equals("User")) {
         if (this.users.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      } else if (relationName.equals("UserGroup")) {
         if (this.usersGroups.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      } else if (relationName.equals("Unknown")) {
         if (this.unknown.size() == 0) {
            return HasChildrenResult.No;
         }
         return HasChildrenResult.Yes;
      }
      // Not available
      return HasChildrenResult.No;
   }

   /**
    * Refreshes first when needed. "SubDomain" and "Group" both map to the containers list, and
    * "Attribute" is served from the object's own attributes rather than the cache. An unrecognised
    * name returns null, not an empty list.
    */
   @Override
   public List<? extends IBase> findRelation(final String relationName) {

      if (!isRefreshedChildren()) {
         this.refreshChildren();
      }

      if (relationName.equals("SubDomain")) {
         return this.containers;
      } else if (relationName.equals("Group")) {
         return this.containers;
      } else if (relationName.equals("OrganizationalUnit")) {
         return this.organizationalUnit;
      } else if (relationName.equals("Computer")) {
         return this.computers;
      } else if (relationName.equals("User")) {
         return this.users;
      } else if (relationName.equals("UserGroup")) {
         return this.usersGroups;
      } else if (relationName.equals("Unknown")) {
         return this.unknown;
      } else if (relationName.equals("Attribute")) {
         return this.getAllAttributes();
      }
      // Not available
      return null;
   }

   /**
    * Checks if the cache is still valid for children of this object.
    * 
    * @return result of the check
    */
   public boolean isRefreshedChildren() {
      // Uses a strict comparison: the cache counts as valid only while the deadline is later than
      // the current time.
      final Calendar now = GregorianCalendar.getInstance();
      return this.nextRefreshChildren.after(now);
   }

   /**
    * Sets the next refresh period for this object to now plus refreshPeriod Seconds.
    * 
    */
   public void setNextRefreshChildren() {
      // The period comes from a system property that is read once when the class loads. With the
      // default of 300, a refresh at 10:00:00 keeps the children cached until 10:05:00.
      this.nextRefreshChildren = GregorianCalendar.getInstance();
      this.nextRefreshChildren.add(Calendar.SECOND, REFRESH_CHILDREN_PERIOD);
   }

   /**
    * Loads all children of this group.
    */
   public void refreshChildren() {
      // Full reload. The old lists are emptied first, the bindings are listed, each child is built
      // and sorted, and the deadlines are always advanced at the end.
      log.debug("refreshChildren TypedUUID[" + this.getTypedUUID() + "] started.");
      final long started = System.currentTimeMillis();
      // The lists are cleared before any directory call. If the listing then fails, the lists stay
      // empty until the next expiry, because the finally block still sets the deadline.
      this.prepareLists();
      this.reconnectContext();

      try {
         NamingEnumeration<Binding> ne;

         long totalListBindings = 0;
         // A failed listBindings gets exactly one retry on a recreated context. A second
         // NamingException escapes to the outer catch, where it is only logged.
         try {
            final long before = System.currentTimeMillis();
            ne = this.dirContext.listBindings("");
            totalListBindings = System.currentTimeMillis() - before;
         } catch (final NamingException e) {
            this.recreateDirContext();
            final long before = System.currentTimeMillis();
            ne = this.dirContext.listBindings("");
            totalListBindings += System.currentTimeMillis() - before;
         }

         if (log.isTraceEnabled()) {
            log.trace("refreshChildren TypedUUID[" + this.getTypedUUID() + "] load children.");
         }

         long totalGetAttributesTime = 0;

         // Each bound object is cast to DirContext, and getAttributes("") fetches that child's own
         // attributes. The time spent in these calls is added up for the trace log.
         while (ne.hasMoreElements()) {
            final Binding ncp = ne.nextElement();
            final DirContext dirctx = (DirContext) ncp.getObject();

            final long before = System.currentTimeMillis();
            final Attributes attribs = dirctx.getAttributes("");
            totalGetAttributesTime += (System.currentTimeMillis() - before);

            final Attribute objectClass = attribs.get("objectclass");
            this.putNewInstanceInList(dirctx, attribs, objectClass);
         }
         if (log.isTraceEnabled()) {
            log.trace("refreshChildren TypedUUID[" + this.getTypedUUID() + "] completed for " + (System.currentTimeMillis() - started) + "ms." + "\n totalListBindings = " + totalListBindings + "\n getAttributes time = " + totalGetAttributesTime);
         }
      } catch (final NamingException e) {
         log.warn(MSPluginFactory.localErrorMessage.getResourceString("ADDING_ITEM_TO_CONTAINER") + " " + this.getName());
         log.debug(MSPluginFactory.localErrorMessage.getResourceString("ADDING_ITEM_TO_CONTAINER") + " " + this.getName(), e);
      } finally {
         // Set the next refresh time
         this.setNextRefresh();
         // Runs in finally, so a failed refresh still postpones the next attempt by a full period
         // instead of retrying on every getter call.
         this.setNextRefreshChildren();
      }
      log.debug("refreshChildren TypedUUID[" + this.getTypedUUID() + "] completed.");
   }

   /**
    * Creates the child object matching the object class and adds it to the corresponding list.
    */
   private void putNewInstanceInList(final DirContext dirctx, final Attributes attribs, final Attribute objectClass) throws NamingException {
      // The order of the checks matters. Active Directory computer entries also carry the user
      // class in objectclass, so testing for computer first keeps them out of the users list. An
      // entry that matches no class and has no name attribute is dropped.
      if (this.attribContain(objectClass, "computer")) {
         this.computers.add(this.getADObjectFactory().createComputer(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      } else if (this.attribContain(objectClass, "user")) {
         this.users.add(this.getADObjectFactory().createUser(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      } else if (this.attribContain(objectClass, "group")) {
         this.usersGroups.add(this.getADObjectFactory().createUserGroup(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      } else if (this.attribContain(objectClass, "container")) {
         this.containers.add(this.getADObjectFactory().createGroup(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      } else if (this.attribContain(objectClass, "organizationalUnit")) {
         this.organizationalUnit.add(this.getADObjectFactory().createOU(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      } else if (attribs != null && attribs.get("name") != null) {
         this.unknown.add(this.getADObjectFactory().createADUnknown(this.credentials, dirctx, attribs, this, this.notificationHandler, this.factory));
      }
   }

   /**
    * Prepare lists to refresh all children.
    */
   private synchronized void prepareLists() {
      // Synchronized only around the preparation step; the lists are filled afterwards without the
      // lock. On the first call each list is created. On later calls remove() is called on every
      // old child before the list is cleared.
      if (this.users == null) {
         this.users = new ArrayList<IUser>();
      } else {
         for (final IUser user : this.users) {
            user.remove();
         }
         this.users.clear();
      }

      if (this.usersGroups == null) {
         this.usersGroups = new ArrayList<IUserGroup>();
      } else {
         for (final IUserGroup userGroup : this.usersGroups) {
            userGroup.remove();
         }
         this.usersGroups.clear();
      }

      if (this.containers == null) {
         this.containers = new ArrayList<IContainer>();
      } else {
         for (final IContainer ctr : this.containers) {
            ctr.remove();
         }
         this.containers.clear();
      }

      if (this.organizationalUnit == null) {
         this.organizationalUnit = new ArrayList<IOU>();
      } else {
         for (final IOU ou : this.organizationalUnit) {
            ou.remove();
         }
         this.organizationalUnit.clear();
      }

      if (this.computers == null) {
         this.computers = new ArrayList<IComputer>();
      } else {
         for (final IComputer comp : this.computers) {
            comp.remove();
         }
         this.computers.clear();
      }

      if (this.unknown == null) {
         this.unknown = new ArrayList<IADUnknown>();
      } else {
         for (final IADUnknown un : this.unknown) {
            un.remove();
         }
         this.unknown.clear();
      }
   }

   /**
    * A null attribute, such as an entry with no objectclass, counts as no match, so callers need
    * no null checks of their own.
    */
   private boolean attribContain(final Attribute attrib, final String val) {
      return attrib != null && attrib.contains(val);
   }

   /**
    * Search any item of the given type corresponding to the query
    *
    * @param type
    * what kind of item you search
    * @param query
    * the text to search for
    * @param exact
    * flag to verify if you search only exact item
    * @param limit
    * maximum number of results (no limit if null)
    * @return the list of found objects
    */
   @Override
   @ScriptingAttribute("Search the container for any item corresponding to the query")
   public List<Object> search(final String type, final String query, final boolean exact, final Long limit) {
      // The query is escaped before the filter is built. A null limit becomes -1, meaning no count
      // limit, and the offset is always 0.
      final long beforeSearch = System.currentTimeMillis();
      try {
         this.reconnectContext();

         final String filter = AD_FILTER.constructSearchFilter(type, NameUtil.escapeSpecialCharacters(query), exact);
         return this.search(type, filter, 0, limit == null ? -1 : limit.intValue());
      } finally {
         final long timeToSearch = System.currentTimeMillis() - beforeSearch;
         log.debug("Time to search and construct tree node = " + timeToSearch + " milliseconds");
      }
   }

   /**
    * The filter comes straight from the QuerySpec without escaping. The paging offset and size are
    * passed through for client-side paging.
    */
   @Override
   public List<Object> search(final String type, final QuerySpec query) {
      final long beforeSearch = System.currentTimeMillis();
      try {
         this.reconnectContext();

         final String filter = AD_FILTER.constructSearchFilterWithType(type, query.getFilter());
         return this.search(type, filter, query.getPaging().getOffset(), query.getPaging().getSize());
      } finally {
         final long timeToSearch = System.currentTimeMillis() - beforeSearch;
         log.debug("Time to search and construct tree node = " + timeToSearch + " milliseconds");
      }
   }

   /**
    * Paging happens in memory. The directory is asked for offset plus size results, and the first
    * offset results are discarded. Example: page 20 and size 10 give a count limit of 30; 20
    * results are skipped and up to 10 are kept. The long arithmetic with Math.min keeps a large
    * page plus size from overflowing int. A size of 0 or -1 is passed unchanged and leaves the
    * count unlimited.
    */
   private List<Object> search(final String type, final String filter, final int page, final int size) {
      final List<Object> result = new ArrayList<Object>();
      try {
         final long beforeSearchInAD = System.currentTimeMillis();
         final NamingEnumeration<SearchResult> answer = this.search(filter, size > 0 ? (int) Math.min((long) size + page, Integer.MAX_VALUE) : size);
         final long timeToSearch = System.currentTimeMillis() - beforeSearchInAD;
         log.debug("Time to search AD = " + timeToSearch + "milliseconds");

         // Search results carry full DNs, while lookup needs a name relative to this context.
         // Trimming the base DN plus its separating comma turns "CN=Bob,OU=Sales,DC=ex,DC=com"
         // under "OU=Sales,DC=ex,DC=com" into "CN=Bob".
         final int charsToTrim = this.dirContext.getNameInNamespace().length() + 1;
         long totalLookupTime = 0;
         int skipped = 0;
         while (answer.hasMoreElements()) {
            final SearchResult sr = answer.nextElement();
            // Skipped entries have already counted toward the count limit, which is why that limit
            // includes the offset.
            if (skipped < page) {
               skipped++;
               continue;
            }

            final Attributes attribs = sr.getAttributes();
            final String relativeName = sr.getNameInNamespace().substring(0, sr.getNameInNamespace().length() - charsToTrim);

            final long beforeLookup = System.currentTimeMillis();
            final DirContext newCtx = (DirContext) this.dirContext.lookup(relativeName);
            final long timeToLookup = System.currentTimeMillis() - beforeLookup;
            totalLookupTime += timeToLookup;
            log.debug("Time to lookup dir context = " + timeToLookup + " milliseconds");

            // An entry is kept only when both the requested type and its objectclass match. Other
            // entries are silently dropped, so a page can hold fewer than size items. Objects are
            // built with a null parent, so they are not linked to this container's cached lists.
            final Attribute objectClass = attribs.get("objectclass");
            if (type.equals("ComputerAD") && this.attribContain(objectClass, "computer")) {
               result.add(this.getADObjectFactory().createComputer(this.credentials, newCtx, attribs, null, this.notificationHandler, this.factory));
               continue;
            }

            if (type.equals("User") && this.attribContain(objectClass, "user")) {
               result.add(this.getADObjectFactory().createUser(this.credentials, newCtx, attribs, null, this.notificationHandler, this.factory));
               continue;
            }

            if (type.equals("UserGroup") && this.attribContain(objectClass, "group")) {
               result.add(this.getADObjectFactory().createUserGroup(this.credentials, newCtx, attribs, null, this.notificationHandler, this.factory));
               continue;
            }

            if (type.equals("Group") && this.attribContain(objectClass, "container")) {
               result.add(this.getADObjectFactory().createGroup(this.credentials, newCtx, attribs, null, this.notificationHandler, this.factory));
               continue;
            }

            if (type.equals("OrganizationalUnit") && this.attribContain(objectClass, "organizationalUnit")) {
               result.add(this.getADObjectFactory().createOU(this.credentials, newCtx, attribs, null, this.notificationHandler, this.factory));
            }
         }
         log.debug("Total time to lookup dir context = " + totalLookupTime + " milliseconds");
      } catch (final NamingException e) {
         // Any NamingException discards the results gathered so far and returns an empty list
         // instead of throwing.
         log.error(MSPluginFactory.localErrorMessage.getResourceString("GETTING_ITEM_FROM_ID"), e);
         return new ArrayList<Object>();
      }
      return result;
   }

   /**
    * Runs a subtree search below this container.
    *
    * @param filter
    * @param size
    * maximum number of results (-1 for no limit)
    * @throws NamingException
    */
   private NamingEnumeration<SearchResult> search(final String filter, final int size) throws NamingException {
      // With -1 no count limit is set, and SearchControls keeps its default of 0, which means
      // unlimited. Subtree scope searches this entry and everything beneath it.
      final SearchControls ctls = new SearchControls();

      if (size != -1) {

         ctls.setCountLimit(size);
      }

      ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

      return this.dirContext.search("", filter, ctls);
   }

   /**
    * Search any computer with name corresponding to the given one.
    *
    * @param computerName
    * the computer's name
    * @return the matching computer if exactly one is found (null otherwise)
    */
   @Override
   public IComputer searchComputer(final String computerName) {
      // Runs an exact search. Zero matches and more than one match both return null, so an
      // ambiguous name never resolves to a single computer.
      if (computerName == null) {
         return null;
      }
      final List<Object> computers = this.search("ComputerAD", computerName, true, null);
      if (computers.size() == 1) {
         return (IComputer) computers.get(0);
      }
      return null;
   }

   /**
    * Removing a computer with computer name
    *
    * @param computerName
    * The name of the computer
    * @throws ADException
    */
   public void removeComputer(final String computerName) throws ADException {
      // Only the part before the first dot is used, relative to this container. For example,
      // "pc01.example.com" unbinds "CN=pc01". Failures are logged and then rethrown unchanged.
      if (computerName == null) {
         return;
      }

      try {
         super.unbind("CN=" + computerName.split("\\.")[0]);
      } catch (final ADException e) {
         Container.log.warn(e.getMessage(), e);
         throw e;
      }

   }

   /**
    * Delegates with no password and no first or last name, so createUserWithDetails falls back to
    * the display and account names.
    */
   @Override
   @ScriptingFunction("Creates a new user and adds it to this container")
   public void createUser(@ScriptingParameter("accountName") final String accountName, @ScriptingParameter("domainName") final String domainName, @ScriptingParameter("displayName") final String displayName) throws ADException {
      this.createUserWithDetails(accountName, null, domainName, displayName, null, null);
   }

   @Override
   @ScriptingFunction("Creates a new user, sets its password and adds it to this container")
   public void createUserWithPassword(@ScriptingParameter("accountName") final String accountName, @ScriptingParameter("password") final String password, @ScriptingParameter("domainName") final String domainName, @ScriptingParameter("displayName") final String displayName) throws ADException {

      this.createUserWithDetails(accountName, password, domainName, displayName, null, null);
   }

   @Override
   @ScriptingFunction("Creates a new user, sets its password and adds it to this container")
   public void createUserWithDetails(@ScriptingParameter("accountName") String accountName, @ScriptingParameter("password") final String password, @ScriptingParameter("domainName") final String domainName, @ScriptingParameter("displayName") String displayName, @ScriptingParameter("firstName") final String firstName, @ScriptingParameter("lastName") final String lastName) throws ADException {

      // The names are escaped before the attributes are built, so the CN, sAMAccountName,
      // displayName and userPrincipalName all use the escaped form. Any exception, including one
      // from createSubcontext, is rethrown as an ADException carrying the cleaned message.
      try {
         log.debug("createUserWithPassword TypedUUID[" + this.getTypedUUID() + " ]");

         // Escape special characters
         accountName = NameUtil.escapeSpecialCharacters(accountName);
         displayName = NameUtil.escapeSpecialCharacters(displayName);

         final BasicAttributes allAttibs = this.setUserAttributes(accountName, password, domainName, displayName, firstName, lastName);

         // Create the context
         this.dirContext.createSubcontext("CN=" + accountName, allAttibs);

         // Invalidating forces the next getter to reload, so the new child appears in the cached
         // lists.
         this.invalidate();
         this.notifyElementInvalidate();

      } catch (final Exception ex) {
         final String msg = this.getClearMessage(ex.getMessage());
         log.error("Failed to create user account... " + msg);
         log.debug(msg, ex);
         throw new ADException("Failed to create user account... " + msg);
      }
   }

   private BasicAttributes setUserAttributes(final String accountName, final String password, final String domainName, final String displayName, final String firstName, final String lastName) {
      final BasicAttributes allAttibs = new BasicAttributes();

      final BasicAttribute attribObjectClass = new BasicAttribute("objectclass");
      attribObjectClass.add("top");
      attribObjectClass.add("person");
      attribObjectClass.add("organizationalPerson");
      attribObjectClass.add("user");
      allAttibs.put(attribObjectClass);

      String myFirstName = firstName;
      String myLastName = lastName;

      // Fall back to the display name and account name when first or last name is missing
      if (firstName == null) {
         myFirstName = displayName;
      }

      if (lastName == null) {
         myLastName = accountName;
      }

      final BasicAttribute attribGivenName = new BasicAttribute("givenName", myFirstName);
      allAttibs.put(attribGivenName);

      final BasicAttribute attribSN = new BasicAttribute("sn", myLastName);
      allAttibs.put(attribSN);

      // With a null password no unicodePwd attribute is sent, and the entry is created without
      // one.
      if (password != null) {
         final BasicAttribute pass = new BasicAttribute("unicodePwd", PasswordUtil.createUnicodePassword(password));
         allAttibs.put(pass);
      }

      // Normal account
      final BasicAttribute attribUAC = new BasicAttribute("userAccountControl", "512");
      allAttibs.put(attribUAC);

      final BasicAttribute attribSamAccountName = new BasicAttribute("samaccountname", accountName);
      allAttibs.put(attribSamAccountName);

      final BasicAttribute attribDisplayName = new BasicAttribute("displayName", displayName);
      allAttibs.put(attribDisplayName);

      final BasicAttribute userPrincipalName = new BasicAttribute("userPrincipalName", accountName + "@" + domainName);
      allAttibs.put(userPrincipalName);
      return allAttibs;
   }

   /**
    * Only the objectclass is supplied, with the escaped name as the CN. Like the other create
    * methods, it invalidates the cache on success and wraps any failure in an ADException.
    */
   @ScriptingFunction("Creates a new user group and adds it to this container")
   public void createUserGroup(@ScriptingParameter("groupName") String groupName) throws ADException {
      try {
         // Escape special characters
         groupName = NameUtil.escapeSpecialCharacters(groupName);

         final BasicAttributes allAttibs = new BasicAttributes();

         final BasicAttribute attribObjectClass = new BasicAttribute("objectclass");
         attribObjectClass.add("top");
         attribObjectClass.add("group");
         allAttibs.put(attribObjectClass);

         // Create the context
         this.dirContext.createSubcontext("CN=" + groupName, allAttibs);

         this.invalidate();
         this.notifyElementInvalidate();

      } catch (final Exception ex) {
         final String msg = this.getClearMessage(ex.getMessage());
         log.error("Failed to create user group... " + msg);
         log.debug(msg, ex);
         throw new ADException("Failed to create user group... " + msg);
      }
   }

   /**
    * Uses an "OU=" relative name rather than "CN=", with the escaped name and only the objectclass
    * attribute.
    */
   @ScriptingFunction("Creates a new organizational unit and adds it to this container")
   public void createOrganizationalUnit(@ScriptingParameter("ouName") String ouName) throws ADException {
      try {
         // Escape special characters
         ouName = NameUtil.escapeSpecialCharacters(ouName);

         final BasicAttributes allAttibs = new BasicAttributes();

         final BasicAttribute attribObjectClass = new BasicAttribute("objectclass");
         attribObjectClass.add("top");
         attribObjectClass.add("organizationalUnit");
         allAttibs.put(attribObjectClass);

         // Create the context
         this.dirContext.createSubcontext("OU=" + ouName, allAttibs);

         this.invalidate();
         this.notifyElementInvalidate();

      } catch (final Exception ex) {
         final String msg = this.getClearMessage(ex.getMessage());
         log.error("Failed to create organizational unit... " + msg);
         log.debug(msg, ex);
         throw new ADException("Failed to create organizational unit... " + msg);
      }
   }

   /**
    * Derives the host name and account name from the escaped computer name. Example: "PC01" with
    * domain "Example.COM" gives dNSHostName "pc01.example.com" and sAMAccountName "PC01$". A null
    * or empty domain uses getDomainName() instead, without lowercasing it.
    */
   @ScriptingFunction("Create a new computer and add it to this container")
   public void createComputer(@ScriptingParameter("computerName") String computerName, @ScriptingParameter("domainName") final String domainName) throws ADException {

      try {

         // Escape special characters
         computerName = NameUtil.escapeSpecialCharacters(computerName);

         final BasicAttributes allAttibs = new BasicAttributes();

         final BasicAttribute attribObjectClass = new BasicAttribute("objectclass");
         attribObjectClass.add("top");
         attribObjectClass.add("computer");
         allAttibs.put(attribObjectClass);

         BasicAttribute attribdnsHostName;
         if ((domainName != null) && (domainName.length() > 0)) {
            attribdnsHostName = new BasicAttribute("dNSHostName", computerName.toLowerCase() + "." + domainName.toLowerCase());
         } else {
            attribdnsHostName = new BasicAttribute("dNSHostName", computerName.toLowerCase() + "." + this.getDomainName());
         }
         allAttibs.put(attribdnsHostName);

         final BasicAttribute attribSAM = new BasicAttribute("sAMAccountName", computerName.toUpperCase() + "$");
         allAttibs.put(attribSAM);

         // Workstation trust account / Password not required
         final BasicAttribute attribUAC = new BasicAttribute("userAccountControl", "4128");
         allAttibs.put(attribUAC);

         // Create the context
         this.dirContext.createSubcontext("CN=" + computerName, allAttibs);

         this.invalidate();
         this.notifyElementInvalidate();

      } catch (final Exception ex) {
         final String msg = this.getClearMessage(ex.getMessage());
         log.error("Failed to create computer... " + msg, ex);
         log.debug(msg, ex);
         throw new ADException("Failed to create computer... " + msg);
      }
   }
}
