/*
 * Tests the plugin's directory objects end to end against an in-process local directory, through
 * one admin session opened once for the whole class. Objects are looked up with find(type, id),
 * where the id is a type prefix, a colon and the distinguished name, so an entry's id follows from
 * its relative name and its parent, for example "User:CN=x," + SALES. A lookup that matches
 * nothing gives null, and the tests use this to check renames and deletions. The tests share the
 * directory and the session, rely on entries the directory already holds, and destroy what they
 * create before they end.
 */
package ch.dunes.ad.object;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADAttribute;
import ch.dunes.ad.object.interfaces.IContainer;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.standin.ad.AdPluginExample;
import ch.dunes.standin.ad.LocalDirectory;
import ch.dunes.vso.sdk.api.IPluginAdaptor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating, renaming, changing and deleting directory objects through a container, as scripts
 * do, against the local directory.
 */
class ContainerTest {

    /**
     * Distinguished name of an OU the local directory already holds; each id below puts it after
     * the new entry's own CN= or OU= part.
     */
    private static final String SALES = LocalDirectory.SALES;

    private static LocalDirectory directory;
    private static IPluginAdaptor adaptor;
    private static MSPluginFactory admin;

    /**
     * The directory starts first so that its URL can be written into the plugin settings, and the
     * adaptor is loaded only after that; the session opened on the adaptor serves every test.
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
        // Torn down in reverse order: the session leaves the adaptor before the directory it talks
        // to is closed.
        adaptor.uninstallPluginFactory(admin);
        directory.close();
    }

    @Test
    void createsRenamesAndDeletesObjects() throws Exception {
        OU sales = (OU) admin.find("OrganizationalUnit", "OU:" + SALES);
        sales.createUserWithDetails("akim", "Welc0me!", "corp.local", "Alex Kim", "Alex", "Kim");
        sales.createUserGroup("Interns");
        sales.createComputer("PC02", null);
        sales.createOrganizationalUnit("Archive");

        User alex = (User) admin.find("User", "User:CN=akim," + SALES);
        // The principal name joins the account and domain arguments, and the surname argument ends
        // up in sn, as these checks read back.
        assertEquals("akim@corp.local", alex.getUserPrincipalName());
        assertEquals("Kim", alex.getAttribute("sn"));
        assertTrue(alex.getEnabled());
        assertTrue(AdPluginExample.canLogIn(adaptor, "akim", "Welc0me!"));
        Computer pc = (Computer) admin.find("ComputerAD", "ComputerAD:CN=PC02," + SALES);
        // Only a name and null were passed, yet the computer gets a host name made of its
        // lowercase name plus the domain, and an account name ending in $.
        assertEquals("pc02.corp.local", pc.getHostname());
        assertEquals("PC02$", pc.getAttribute("sAMAccountName"));
        UserGroup interns = (UserGroup) admin.find("UserGroup", "UserGroup:CN=Interns," + SALES);
        OU archive = (OU) admin.find("OrganizationalUnit", "OU:OU=Archive," + SALES);

        alex.rename("alex.kim");
        // A rename changes the CN and with it the id, so the old id finds nothing, while the logon
        // account name keeps its first value.
        assertNull(admin.find("User", "User:CN=akim," + SALES));
        User renamed = (User) admin.find("User", "User:CN=alex.kim," + SALES);
        assertEquals("CN=alex.kim," + SALES, renamed.getDistinguishedName());
        assertEquals("akim", renamed.getAccountName());

        // Non-recursive deletion is enough here because all four entries are empty;
        // deletesAnOuWithItsContentOnlyWhenAskedTo shows that it fails on an OU with content.
        renamed.destroy(false);
        pc.destroy(false);
        interns.destroy(false);
        archive.destroy(false);
        assertNull(admin.find("User", "User:CN=alex.kim," + SALES));
        assertNull(admin.find("ComputerAD", "ComputerAD:CN=PC02," + SALES));
        assertNull(admin.find("UserGroup", "UserGroup:CN=Interns," + SALES));
        assertNull(admin.find("OrganizationalUnit", "OU:OU=Archive," + SALES));
    }

    @Test
    void renamesAndDeletesAnOuUnderTheDomainFoundById() throws Exception {
        ((OU) admin.getBaseOU()).createOrganizationalUnit("Marketing");
        OU marketing = (OU) admin.find("OrganizationalUnit", "OU:OU=Marketing," + LocalDirectory.BASE);
        marketing.rename("Brand");
        OU brand = (OU) admin.find("OrganizationalUnit", "OU:OU=Brand," + LocalDirectory.BASE);
        brand.destroy(false);
        assertNull(admin.find("OrganizationalUnit", "OU:OU=Marketing," + LocalDirectory.BASE));
        assertNull(admin.find("OrganizationalUnit", "OU:OU=Brand," + LocalDirectory.BASE));
    }

    @Test
    void readsAndSetsAttributes() throws Exception {
        User mary = (User) admin.find("User", "User:CN=mjones," + SALES);
        mary.setAttribute("description", "Key accounts");
        mary.addAttribute("telephoneNumber", "+41 22 555 01 02");
        User again = (User) admin.find("User", "User:CN=mjones," + SALES);
        assertEquals("Key accounts", again.getAttribute("description"));
        assertEquals("+41 22 555 01 02", again.getAttribute("telephoneNumber"));
        assertTrue(again.getAllAttributes().stream().map(IADAttribute::getName).anyMatch("description"::equals));
        assertArrayEquals(new String[] { "top", "person", "organizationalPerson", "user" }, again.getArrayAttribute("objectClass"));

        again.removeAttribute("telephoneNumber");
        // After removal the attribute reads as an empty string, not null, and removing it a second
        // time throws.
        assertEquals("", again.getAttribute("telephoneNumber"));
        assertThrows(ADException.class, () -> again.removeAttribute("telephoneNumber"));
    }

    @Test
    void deletesAnOuWithItsContentOnlyWhenAskedTo() throws Exception {
        OU sales = (OU) admin.find("OrganizationalUnit", "OU:" + SALES);
        sales.createOrganizationalUnit("Projects");
        OU projects = (OU) admin.find("OrganizationalUnit", "OU:OU=Projects," + SALES);
        projects.createUserWithPassword("temp1", "Welc0me!", "corp.local", "Temp One");

        // Without recursion an OU that holds a user cannot be deleted; with recursion the user is
        // deleted as well.
        assertThrows(ADException.class, () -> projects.destroy(false));
        projects.destroy(true);
        assertNull(admin.find("OrganizationalUnit", "OU:OU=Projects," + SALES));
        assertNull(admin.find("User", "User:CN=temp1,OU=Projects," + SALES));
    }

    @Test
    void failuresAreReportedAsADException() throws Exception {
        IContainer sales = (IContainer) admin.find("OrganizationalUnit", "OU:" + SALES);
        // The last argument is only the failure message; both calls reuse names that the seeded
        // data already takes.
        assertThrows(ADException.class, () -> ((OU) sales).createUserGroup("Sales Team"), "the group exists");
        assertThrows(ADException.class, () -> sales.createUserWithPassword("jsmith", "x", "corp.local", "Again"), "the user exists");

        ((OU) sales).createUserGroup("Short Lived");
        UserGroup group = (UserGroup) admin.find("UserGroup", "UserGroup:CN=Short Lived," + SALES);
        group.destroy(false);
        // The Java object is still usable, but writes and renames on a deleted entry throw.
        assertThrows(ADException.class, () -> group.setAttribute("description", "gone"));
        assertThrows(ADException.class, () -> group.rename("Still Gone"));
    }
}
