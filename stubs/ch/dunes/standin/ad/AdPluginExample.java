// Stands for: the orchestration server hosting the Active Directory plug-in (its settings folder, its loading of the adaptor, and scripts calling the plug-in's objects).
package ch.dunes.standin.ad;

import ch.dunes.ad.object.ADSingleton;
import ch.dunes.ad.object.ConfigurationManager;
import ch.dunes.ad.object.OU;
import ch.dunes.ad.object.ServerConfiguration;
import ch.dunes.ad.object.User;
import ch.dunes.ad.object.UserGroup;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IComputer;
import ch.dunes.ad.object.interfaces.IContainer;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.ad.object.interfaces.IUser;
import ch.dunes.common.object.RootItem;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.plugin.MSPluginAdaptor;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Starts the local directory ({@link LocalDirectory}), writes the plug-in's settings, loads the
 * plug-in as the server does and, as a script would, connects and browses, creates, renames,
 * changes and deletes objects, and changes group membership, account state and password.
 * The directory's port is free, or the system property ldap.port.
 */
public class AdPluginExample {

    /** The module name the server gives the plug-in. */
    public static final String PLUGIN_NAME = "AD";

    /** The adaptor-class of the plug-in's descriptor. */
    public static final String ADAPTOR_CLASS = MSPluginAdaptor.class.getName();

    /** The server forwards notifications to its clients; here nobody listens. */
    public static final IPluginNotificationHandler NO_CLIENTS = new IPluginNotificationHandler() {
        public void notifyElementInvalidate(String type, String id) {
        }

        public void notifyElementUpdated(String type, String id) {
        }

        public void notifyElementDeleted(String type, String id) {
        }

        public void notifyMessage(ErrorLevel level, String type, String id, String message) {
        }
    };

    /**
     * Writes the plug-in's settings (read through SDKHelper) for the directory at ldapUrl, logins
     * in domain CORP, no shared session. Without a server home or install path, the install path
     * becomes a new temporary folder.
     */
    public static void writeSettings(String ldapUrl) throws Exception {
        // A running server sets jboss.server.home.dir or ch.dunes.install-path, which tell
        // SDKHelper where the plug-in's settings live. When neither is set, this stub uses a fresh
        // temporary folder instead, so the settings written here stay in that folder and a later
        // run, which gets a new folder, does not see them.
        if (System.getProperty("jboss.server.home.dir") == null && System.getProperty("ch.dunes.install-path") == null) {
            System.setProperty("ch.dunes.install-path", Files.createTempDirectory("vso-server").toString());
        }
        Properties settings = new Properties();
        settings.setProperty("ch.dunes.vso.sdk.microsoft.ldap-url", ldapUrl);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.ldap-base", LocalDirectory.BASE);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.default-domain", LocalDirectory.DOMAIN);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession", "false");
        SDKHelper.savePropertiesForPluginName(settings, PLUGIN_NAME);
    }

    /**
     * The server's loading of the plug-in: the adaptor class named by the descriptor, then
     * setPluginName (which reads the settings) and setPluginPublisher.
     */
    public static IPluginAdaptor loadAdaptor() throws Exception {
        IPluginAdaptor adaptor = (IPluginAdaptor) Class.forName(ADAPTOR_CLASS).getDeclaredConstructor().newInstance();
        adaptor.setPluginName(PLUGIN_NAME);
        // This publisher drops every event the plug-in publishes, whereas a server passes such
        // events on to whatever in the server waits for them.
        adaptor.setPluginPublisher((eventName, properties) -> {
        });
        return adaptor;
    }

    /**
     * The factory of a new session of the given user, as the server creates one per session.
     */
    public static MSPluginFactory openSession(IPluginAdaptor adaptor, String user, String password) throws Exception {
        return (MSPluginFactory) adaptor.createPluginFactory(UUID.randomUUID().toString(), user, password, NO_CLIENTS);
    }

    /**
     * Whether a session of the user gets connected to the directory; the session is closed again.
     */
    public static boolean canLogIn(IPluginAdaptor adaptor, String user, String password) throws Exception {
        MSPluginFactory session = openSession(adaptor, user, password);
        try {
            return session.findAll("AdHost", null) != null;
        } finally {
            adaptor.uninstallPluginFactory(session);
        }
    }

    public static void main(String[] args) throws Exception {
        try (LocalDirectory directory = new LocalDirectory(Integer.getInteger("ldap.port", 0))) {
            writeSettings(directory.getUrl());
            System.out.println("Directory " + directory.getUrl() + ", domain " + LocalDirectory.BASE);
            System.out.println("Plug-in settings: " + SDKHelper.getConfigurationPathForPluginName(PLUGIN_NAME));
            IPluginAdaptor adaptor = loadAdaptor();
            MSPluginFactory factory = openSession(adaptor, LocalDirectory.ADMIN, LocalDirectory.ADMIN_PASSWORD);
            connectAndBrowse(factory);
            createChangeDelete(factory);
            membershipAndAccount(adaptor, factory);
            adaptor.uninstallPluginFactory(factory);
        }
    }

    private static void connectAndBrowse(MSPluginFactory factory) throws Exception {
        System.out.println("== connect, search and browse");
        ServerConfiguration config = ServerConfiguration.fromActiveDirectoryConfiguration(ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration());
        ConfigurationManager.createScriptingSingleton(factory).validateConfiguration(config);
        System.out.println("configuration " + config.getUrl() + " (domain " + config.getDefaultDomain() + ") is valid");
        RootItem host = (RootItem) factory.findAll("AdHost", null).getElements().get(0);
        System.out.println("host " + host.getName() + ", domain " + host.getActiveDirectory().getDistinguishedName());
        IOU domain = host.getActiveDirectory();
        for (IContainer container : domain.getContainers()) {
            System.out.println("  container " + container.getName());
        }
        for (IBase ou : relation(factory, "ActiveDirectory", domain, "OrganizationalUnit")) {
            System.out.println("  OU " + ou.getName());
            for (String relation : new String[] { "User", "UserGroup", "Computer" }) {
                for (IBase child : relation(factory, ou.getFinderType(), ou, relation)) {
                    System.out.println("    " + relation + " " + child.getName() + " (" + ((IADBase) child).getDistinguishedName() + ")");
                }
            }
        }
        ADSingleton ad = ADSingleton.createScriptingSingleton(factory);
        System.out.println("users with a name (account, first, last, ...) starting with 'j': " + names(ad.search("User", "j")));
        System.out.println("group 'Sales Team': " + names(ad.searchExactMatch("UserGroup", "Sales Team", 10L)));
        System.out.println("computers of the domain tree: " + names(ad.searchRecursively("ComputerAD", "")));
        IComputer pc = ad.getComputerAD("PC01");
        System.out.println("computer PC01: host name " + pc.getHostname() + ", id " + pc.getTypedUUID());
        System.out.println("domain controller: " + ad.getDC().getHostname());
        User john = (User) factory.find("User", "User:CN=jsmith," + LocalDirectory.SALES);
        System.out.println("found by id: " + john.getDisplayName() + " <" + john.getUserPrincipalName() + ">, account " + john.getAccountName());
    }

    private static void createChangeDelete(MSPluginFactory factory) throws Exception {
        System.out.println("== create, rename, read and set attributes, delete");
        OU domain = (OU) factory.getBaseOU();
        domain.createOrganizationalUnit("Marketing");
        String ouDn = "OU=Marketing," + LocalDirectory.BASE;
        OU marketing = (OU) factory.find("OrganizationalUnit", "OU:" + ouDn);
        marketing.createUserWithDetails("akim", "Welc0me!", "corp.local", "Alex Kim", "Alex", "Kim");
        marketing.createUserWithPassword("bdoe", "Welc0me!", "corp.local", "Bo Doe");
        marketing.createUserGroup("Marketing Team");
        marketing.createComputer("PC02", null);
        System.out.println("created in " + marketing.getDistinguishedName() + ": users " + names(marketing.getUsers()) + ", groups "
                + names(marketing.getUserGroups()) + ", computers " + names(marketing.getComputers()) + " (host name "
                + marketing.getComputers().get(0).getHostname() + ")");

        IUser alex = marketing.getUsers().get(0);
        alex.rename("alex.kim");
        User renamed = (User) factory.find("User", "User:CN=alex.kim," + ouDn);
        System.out.println("renamed akim: " + renamed.getDistinguishedName() + ", account " + renamed.getAccountName());

        renamed.setAttribute("description", "Campaign manager");
        renamed.addAttribute("telephoneNumber", "+41 22 555 01 01");
        System.out.println("set description '" + renamed.getAttribute("description") + "', added telephoneNumber '"
                + renamed.getAttribute("telephoneNumber") + "'");
        renamed.removeAttribute("telephoneNumber");
        System.out.println("removed telephoneNumber, now '" + renamed.getAttribute("telephoneNumber") + "'; " + renamed.getAllAttributes().size()
                + " attributes, objectClass " + String.join(", ", renamed.getArrayAttribute("objectClass")));

        marketing.getComputers().get(0).destroy(false);
        marketing.getUserGroups().get(0).destroy(false);
        renamed.destroy(false);
        System.out.println("deleted PC02, Marketing Team, alex.kim; found again: " + (factory.find("ComputerAD", "ComputerAD:CN=PC02," + ouDn) != null) + ", "
                + (factory.find("UserGroup", "UserGroup:CN=Marketing Team," + ouDn) != null) + ", " + (factory.find("User", "User:CN=alex.kim," + ouDn) != null));
        marketing.destroy(true);
        System.out.println("deleted OU Marketing with bdoe in it; found again: " + (factory.find("OrganizationalUnit", "OU:" + ouDn) != null) + ", "
                + (factory.find("User", "User:CN=bdoe," + ouDn) != null));
    }

    private static void membershipAndAccount(IPluginAdaptor adaptor, MSPluginFactory factory) throws Exception {
        System.out.println("== group membership, account state, password");
        UserGroup team = (UserGroup) factory.find("UserGroup", "UserGroup:CN=Sales Team," + LocalDirectory.SALES);
        User mary = (User) factory.find("User", "User:CN=mjones," + LocalDirectory.SALES);
        IComputer pc = ADSingleton.createScriptingSingleton(factory).getComputerAD("PC01");
        team.addElements(new IADBase[] { mary, pc });
        mary.refresh();
        System.out.println("added mjones and PC01 to Sales Team: users " + names(List.of(team.getUserMembers())) + ", computers "
                + names(List.of(team.getComputerMembers())) + "; mjones is member of " + names(List.of(mary.getMemberOf())));
        team.removeElements(new IADBase[] { pc });
        System.out.println("removed PC01: computers " + names(List.of(team.getComputerMembers())));

        mary.setEnabled(false);
        System.out.println("disabled mjones: enabled " + mary.getEnabled() + ", userAccountControl " + mary.getUserAccountControl() + ", can log in "
                + canLogIn(adaptor, "mjones", LocalDirectory.USER_PASSWORD));
        mary.setEnabled(true);
        System.out.println("enabled mjones: enabled " + mary.getEnabled() + ", can log in " + canLogIn(adaptor, "mjones", LocalDirectory.USER_PASSWORD));

        mary.setPassword("N3w!secret");
        System.out.println("set password of mjones: old one works " + canLogIn(adaptor, "mjones", LocalDirectory.USER_PASSWORD) + ", new one works "
                + canLogIn(adaptor, "mjones@corp.local", "N3w!secret"));
        mary.setChangePasswordAtNextLogon(true);
        System.out.println("change at next logon: pwdLastSet " + mary.getAttribute("pwdLastSet"));
        mary.setChangePasswordAtNextLogon(false);
        System.out.println("no change at next logon: pwdLastSet " + mary.getAttribute("pwdLastSet"));
    }

    /**
     * The children in a relation, asked for as the server's inventory asks for them (the domain's
     * OU under the type ActiveDirectory).
     */
    @SuppressWarnings("unchecked")
    private static List<IBase> relation(MSPluginFactory factory, String parentType, IBase parent, String relation) {
        return (List<IBase>) factory.findRelation(parentType, parent.getTypedUUID(), relation);
    }

    private static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<String>();
        for (Object object : objects) {
            names.add(((IBase) object).getName());
        }
        return names;
    }
}
