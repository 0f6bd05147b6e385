package ch.dunes.common.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.ad.object.ADSingleton;
import ch.dunes.ad.object.ConfigurationManager;
import ch.dunes.ad.object.ServerConfiguration;
import ch.dunes.ad.object.User;
import ch.dunes.ad.object.UserGroup;
import ch.dunes.ad.object.interfaces.IOU;
import ch.dunes.common.object.RootItem;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.common.plugin.config.MSConfigurationAdaptor;
import ch.dunes.common.tools.AdConnectionFailedException;
import ch.dunes.standin.ad.AdPluginExample;
import ch.dunes.standin.ad.LocalDirectory;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.vso.sdk.api.query.QuerySpec.Filter;
import ch.dunes.vso.sdk.api.query.QuerySpec.Paging;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in loaded as the server loads it, connected to the local directory; browsing,
 * searching, finding by id, and what a wrong login or a missing object gives.
 */
class MSPluginFactoryTest {

    private static LocalDirectory directory;
    private static IPluginAdaptor adaptor;
    private static MSPluginFactory admin;

    /**
     * Each test class starts its own directory and writes the plug-in settings for it; the admin
     * session is shared by all tests here.
     */
    @BeforeAll
    static void connect() throws Exception {
        directory = new LocalDirectory(0);
        AdPluginExample.writeSettings(directory.getUrl());
        adaptor = AdPluginExample.loadAdaptor();
        admin = AdPluginExample.openSession(adaptor, LocalDirectory.ADMIN, LocalDirectory.ADMIN_PASSWORD);
    }

    @AfterAll
    static void close() {
        adaptor.uninstallPluginFactory(admin);
        directory.close();
    }

    @Test
    void browsesTheDomainThroughTheFinders() throws Exception {
        // The one AdHost is named after the directory URL, and its OrganizationalUnit relation
        // gives the domain base.
        RootItem host = (RootItem) admin.findAll("AdHost", null).getElements().get(0);
        assertEquals(directory.getUrl(), host.getName());
        IOU domain = (IOU) admin.findRelation("AdHost", host.getTypedUUID(), "OrganizationalUnit").get(0);
        assertEquals(LocalDirectory.BASE, domain.getDistinguishedName());

        // The domain's children are split by type, OUs apart from groups; the expected lists
        // follow the seed data.
        assertEquals(List.of("Domain Controllers", "Sales"), names(admin.findRelation("ActiveDirectory", domain.toString(), "OrganizationalUnit")));
        assertEquals(List.of("Computers", "Users"), names(admin.findRelation("ActiveDirectory", domain.toString(), "Group")));
        String sales = "OU:" + LocalDirectory.SALES;
        assertEquals(List.of("jsmith", "mjones"), names(admin.findRelation("OrganizationalUnit", sales, "User")));
        assertEquals(List.of("Sales Team"), names(admin.findRelation("OrganizationalUnit", sales, "UserGroup")));
        assertEquals(List.of("PC01"), names(admin.findRelation("OrganizationalUnit", sales, "Computer")));
    }

    @Test
    void searchesAndFindsById() throws Exception {
        ADSingleton ad = ADSingleton.createScriptingSingleton(admin);
        // An empty query returns every user, computers and the administrator included.
        assertEquals(List.of("Administrator", "DC01", "jsmith", "mjones", "PC01"), names(ad.search("User", "")), "computers are users in AD");
        // A name query matches the given name as well, so "Mar" finds mjones.
        assertEquals(List.of("mjones"), names(ad.search("User", "Mar")), "a name query matches givenName too");
        // Exact match, with at most 10 results.
        assertEquals(List.of("Sales Team"), names(ad.searchExactMatch("UserGroup", "Sales Team", 10L)));
        assertEquals(List.of("DC01", "PC01"), names(admin.findAll("ComputerAD", "").getElements()));
        assertEquals("pc01.corp.local", ad.getComputerAD("pc01").getHostname());
        assertEquals("dc01.corp.local", ad.getDC().getHostname());

        User john = (User) admin.find("User", "User:CN=jsmith," + LocalDirectory.SALES);
        assertEquals("John Smith", john.getDisplayName());
        assertEquals("jsmith@corp.local", john.getUserPrincipalName());
        // Passwords are never read back; the attribute reads as an empty string.
        assertEquals("", john.getAttribute("userPassword"), "passwords are not read back");
        assertEquals("Sales Team", john.getMemberOf()[0].getName());
    }

    @Test
    void queriesReturnTheAskedPage() {
        // All five users; the page of two starting at index 2 matches subList(2, 4).
        List<String> all = names(admin.findAll("User", null, new QuerySpec(Filter.startWith("name", ""), null)).getElements());
        assertEquals(5, all.size());
        assertEquals(all.subList(2, 4), names(admin.findAll("User", null, new QuerySpec(Filter.startWith("name", ""), new Paging(2, 2))).getElements()));
    }

    @Test
    void aComputerFoundAsAUserHasEmptyNames() {
        User pc = (User) ADSingleton.createScriptingSingleton(admin).search("User", "PC01").get(0);
        // Name attributes a computer lacks read as empty strings, not null.
        assertEquals("", pc.getDisplayName());
        assertEquals("", pc.getGivenName());
        assertEquals("", pc.getUserPrincipalName());
    }

    @Test
    void aUserInNoGroupIsMemberOfNone() {
        User mary = (User) admin.find("User", "User:CN=mjones," + LocalDirectory.SALES);
        // Being in no group gives an empty array, not null.
        assertEquals(0, mary.getMemberOf().length);
    }

    @Test
    void aGroupInNoGroupIsMemberOfNone() {
        UserGroup team = (UserGroup) admin.find("UserGroup", "UserGroup:CN=Sales Team," + LocalDirectory.SALES);
        assertEquals(0, team.getMemberOf().length);
    }

    @Test
    void missingObjectsAreNotFound() {
        assertNull(admin.find("User", "User:CN=nobody," + LocalDirectory.SALES));
        // An id names one type, so the group's DN under User gives null.
        assertNull(admin.find("User", "User:CN=Sales Team," + LocalDirectory.SALES), "a group is no user");
        // A relation from a missing OU gives null, while a search without hits gives an empty
        // list.
        assertNull(admin.findRelation("OrganizationalUnit", "OU:OU=Nowhere," + LocalDirectory.BASE, "User"));
        assertTrue(ADSingleton.createScriptingSingleton(admin).search("User", "nobody").isEmpty());
    }

    @Test
    void wrongLoginLeavesTheSessionDisconnected() throws Exception {
        // A wrong password still opens a session, but it reads nothing, and validating the
        // configuration through it fails with AdConnectionFailedException.
        MSPluginFactory session = AdPluginExample.openSession(adaptor, "jsmith", "wrong");
        try {
            assertNull(session.findAll("AdHost", null));
            assertNull(session.find("User", "User:CN=jsmith," + LocalDirectory.SALES));
            ServerConfiguration config = ServerConfiguration.fromActiveDirectoryConfiguration(ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration());
            assertThrows(AdConnectionFailedException.class, () -> ConfigurationManager.createScriptingSingleton(session).validateConfiguration(config));
        } finally {
            // Uninstalled in finally so that a failing check leaves no session behind.
            adaptor.uninstallPluginFactory(session);
        }
        // The failed login left jsmith able to log in.
        assertTrue(AdPluginExample.canLogIn(adaptor, "jsmith@corp.local", LocalDirectory.USER_PASSWORD));
    }

    @Test
    void configurationAdaptorReportsAWrongSharedUser() throws Exception {
        MSConfigurationAdaptor configuration = new MSConfigurationAdaptor();
        // Settings arrive as a properties stream with the password encrypted, as they are stored.
        configuration.loadConfiguration(settings(true, LocalDirectory.ADMIN, "wrong"));
        ConfigurationError[] errors = configuration.validateConfiguration();
        assertEquals(1, errors.length);
        // A wrong shared user gives exactly one error with this message; correct credentials give
        // none.
        assertEquals("Wrong shared session user or password", errors[0].getMessage());

        configuration.loadConfiguration(settings(true, LocalDirectory.ADMIN, LocalDirectory.ADMIN_PASSWORD));
        assertEquals(0, configuration.validateConfiguration().length);
    }

    @Test
    void sharedSessionConfigurationReconnectsOpenSessions() throws Exception {
        // guest cannot read on its own; once the shared session is set, the same open session can.
        MSPluginFactory guest = AdPluginExample.openSession(adaptor, "guest", "guest");
        ServerConfiguration config = ServerConfiguration.fromActiveDirectoryConfiguration(ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration());
        try {
            assertNull(guest.findAll("AdHost", null));
            config.setUseSharedSession(true);
            config.setSharedUserName(LocalDirectory.ADMIN);
            config.setSharedUserPassword(LocalDirectory.ADMIN_PASSWORD);
            // updateConfiguration reconnects open sessions and saves the settings, with the shared
            // password stored encrypted.
            ConfigurationManager.createScriptingSingleton(guest).updateConfiguration(config);

            assertNotNull(guest.find("User", "User:CN=jsmith," + LocalDirectory.SALES));
            Properties saved = SDKHelper.loadPropertiesForPluginName(AdPluginExample.PLUGIN_NAME);
            assertEquals("true", saved.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession"));
            assertEquals(LocalDirectory.ADMIN_PASSWORD, EncryptHelper.decrypt(saved.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password")));
        } finally {
            // The shared session is switched off again in finally so that later tests see each
            // user's own rights.
            config.setUseSharedSession(false);
            ConfigurationManager.createScriptingSingleton(guest).updateConfiguration(config);
            adaptor.uninstallPluginFactory(guest);
        }
    }

    private static ByteArrayInputStream settings(boolean shared, String user, String password) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("ch.dunes.vso.sdk.microsoft.ldap-url", directory.getUrl());
        settings.setProperty("ch.dunes.vso.sdk.microsoft.ldap-base", LocalDirectory.BASE);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.default-domain", LocalDirectory.DOMAIN);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession", Boolean.toString(shared));
        settings.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession.user", user);
        settings.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password", EncryptHelper.encrypt(password));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        settings.store(out, null);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<String>();
        for (Object object : objects) {
            names.add(((IBase) object).getName());
        }
        return names;
    }
}
