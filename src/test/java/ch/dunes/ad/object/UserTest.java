/*
 * Runs the directory plug-in against a local directory started once for the class, with one admin
 * session shared by all tests. Each test finds its objects by type and "Type:DN" id, changes them,
 * and checks the result through the objects and by logging in. Because the tests share one
 * directory and may run in any order, they undo their membership and enabled changes before
 * ending. They also create and destroy their own extra accounts.
 */
package ch.dunes.ad.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.standin.ad.AdPluginExample;
import ch.dunes.standin.ad.LocalDirectory;
import ch.dunes.vso.sdk.api.IPluginAdaptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group membership, enabling and disabling a user, setting a password and asking for a change
 * at next logon, checked by logging in to the local directory.
 */
class UserTest {

    private static final String SALES = LocalDirectory.SALES;

    private static LocalDirectory directory;
    private static IPluginAdaptor adaptor;
    private static MSPluginFactory admin;

    /**
     * Order matters: the directory must run before the plug-in settings point at its URL, and the
     * adaptor must be loaded before a session can be opened on it.
     */
    @BeforeAll
    static void connect() throws Exception {
        directory = new LocalDirectory(0);
        AdPluginExample.writeSettings(directory.getUrl());
        adaptor = AdPluginExample.loadAdaptor();
        admin = AdPluginExample.openSession(adaptor, LocalDirectory.ADMIN, LocalDirectory.ADMIN_PASSWORD);
    }

    /**
     * The factory is uninstalled from the adaptor before the directory it talks to is stopped.
     */
    @AfterAll
    static void close() {
        adaptor.uninstallPluginFactory(admin);
        directory.close();
    }

    @Test
    void changesGroupMembership() throws Exception {
        // jsmith is already in the team, so after adding mary the user members are jsmith then
        // mjones.
        UserGroup team = (UserGroup) admin.find("UserGroup", "UserGroup:CN=Sales Team," + SALES);
        User mary = (User) admin.find("User", "User:CN=mjones," + SALES);
        Computer pc = (Computer) admin.find("ComputerAD", "ComputerAD:CN=PC01," + SALES);

        team.addElements(new IADBase[] { mary, pc });
        assertEquals(List.of("jsmith", "mjones"), names(team.getUserMembers()));
        assertEquals(List.of("PC01"), names(team.getComputerMembers()));
        // Adding members changes the group, so mary's own memberOf is read again before it is
        // checked.
        mary.refresh();
        assertEquals(List.of("Sales Team"), names(mary.getMemberOf()));
        // A second add of an existing member is rejected with ADException rather than ignored.
        assertThrows(ADException.class, () -> team.addElements(new IADBase[] { mary }), "already a member");

        // Removing both members leaves the group as it was at the start, for the other tests.
        team.removeElements(new IADBase[] { mary, pc });
        assertEquals(List.of("jsmith"), names(team.getUserMembers()));
        assertEquals(0, team.getComputerMembers().length);
    }

    @Test
    void disablesAndEnablesAUser() throws Exception {
        User mary = (User) admin.find("User", "User:CN=mjones," + SALES);
        mary.setEnabled(false);
        assertFalse(mary.getEnabled());
        // The stored account control value must change along with getEnabled, and the login check
        // proves the directory applies it.
        assertEquals(514, mary.getUserAccountControl());
        assertFalse(AdPluginExample.canLogIn(adaptor, "mjones", LocalDirectory.USER_PASSWORD));

        // Re-enabled here so later tests can still log in as mjones.
        mary.setEnabled(true);
        assertEquals(512, mary.getUserAccountControl());
        assertTrue(AdPluginExample.canLogIn(adaptor, "mjones", LocalDirectory.USER_PASSWORD));
    }

    /** A user or computer deleted from the directory meanwhile: disabling it fails, not passes for done. */
    @Test
    void disablingAnAccountNoLongerThereFails() throws Exception {
        OU sales = (OU) admin.find("OrganizationalUnit", "OU:" + SALES);
        // Fresh accounts are made for this test only, so destroying them does not affect the
        // shared users.
        sales.createUserWithDetails("leaver", "Welc0me!", "corp.local", "Lee Ver", "Lee", "Ver");
        sales.createComputer("PC03", null);
        User lee = (User) admin.find("User", "User:CN=leaver," + SALES);
        Computer pc = (Computer) admin.find("ComputerAD", "ComputerAD:CN=PC03," + SALES);
        // The User and Computer objects stay in hand after destroy, so setEnabled then runs
        // against entries that no longer exist.
        lee.destroy(false);
        pc.destroy(false);

        assertThrows(RuntimeException.class, () -> lee.setEnabled(false));
        assertThrows(RuntimeException.class, () -> pc.setEnabled(false));
    }

    @Test
    void setsThePasswordAndItsChangeAtNextLogon() throws Exception {
        User john = (User) admin.find("User", "User:CN=jsmith," + SALES);
        john.setPassword("N3w!secret");
        // The old password must fail. The new one is tried with the user@domain form of the name,
        // so both login forms are exercised.
        assertFalse(AdPluginExample.canLogIn(adaptor, "jsmith", LocalDirectory.USER_PASSWORD));
        assertTrue(AdPluginExample.canLogIn(adaptor, "jsmith@corp.local", "N3w!secret"));

        john.setChangePasswordAtNextLogon(true);
        // A change at next logon is kept as pwdLastSet "0". Turning it off lets the directory
        // store a positive time stamp instead.
        assertEquals("0", john.getAttribute("pwdLastSet"));
        john.setChangePasswordAtNextLogon(false);
        assertTrue(Long.parseLong(john.getAttribute("pwdLastSet")) > 0, "set to now by the directory");
    }

    @Test
    void setsTheDisplayName() throws Exception {
        User mary = (User) admin.find("User", "User:CN=mjones," + SALES);
        mary.setDisplayName("Mary J. Jones");
        // refresh rereads the entry, so the check sees what the directory stored and not only the
        // local field.
        mary.refresh();
        assertEquals("Mary J. Jones", mary.getDisplayName());
    }

    /**
     * Keeps the array order of the objects, so the equality checks above also check the member
     * order.
     */
    private static List<String> names(IBase[] objects) {
        List<String> names = new ArrayList<String>();
        for (IBase object : objects) {
            names.add(object.getName());
        }
        return names;
    }
}
