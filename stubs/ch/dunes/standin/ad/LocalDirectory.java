// Stands for: the Active Directory domain controller the AD plug-in talks to (UnboundID's in-memory LDAP server on localhost, filling entries as AD does).
package ch.dunes.standin.ad;

import java.io.Closeable;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyDNResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;
import com.unboundid.util.LDAPSDKException;

/**
 * An in-memory directory for the domain corp.local (NetBIOS name CORP), shaped as Active Directory
 * shows itself to LDAP clients:
 * <ul>
 * <li>users log in as CORP\name or name@corp.local; a disabled account cannot log in;</li>
 * <li>on add, objectClass gets its full class chain (e.g. top, person, organizationalPerson, user,
 * computer), and name, distinguishedName and the RDN value are filled; a rename updates them;</li>
 * <li>unicodePwd (the quoted password in UTF-16LE) sets the password, pwdLastSet -1 means now;</li>
 * <li>passwords are never read back, memberOf is the back link of the groups' member values;</li>
 * <li>a tree delete control may carry an empty value.</li>
 * </ul>
 * No schema is checked. It holds CN=Users (Administrator, Domain Admins), CN=Computers, OU=Domain
 * Controllers (DC01) and OU=Sales (jsmith, mjones, the group Sales Team with jsmith, PC01).
 */
public class LocalDirectory implements Closeable {

    public static final String BASE = "DC=corp,DC=local";
    public static final String DOMAIN = "CORP";
    public static final String ADMIN = "Administrator";
    public static final String ADMIN_PASSWORD = "Adm1n!secret";
    public static final String USER_PASSWORD = "Us3r!secret";
    public static final String SALES = "OU=Sales," + BASE;

    /** Account disabled flag of userAccountControl. */
    private static final int ACCOUNT_DISABLE = 0x2;

    /** objectClass values as AD stores them, for the most specific class an add names. */
    private static final String[][] CLASS_CHAINS = {
            { "top", "person", "organizationalPerson", "user", "computer" },
            { "top", "person", "organizationalPerson", "user" },
            { "top", "group" },
            { "top", "organizationalUnit" },
            { "top", "container" },
            { "top", "domain", "domainDNS" } };

    private final InMemoryDirectoryServer server;

    /**
     * Starts the directory on 127.0.0.1 (port 0: a free one) and fills it.
     */
    public LocalDirectory(int port) throws LDAPSDKException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.setSchema(null);
        // With generated attributes off and no code here adding any, entries lack the attributes
        // that AD creates by itself on every object, such as objectGUID, objectSid, whenCreated
        // and whenChanged. Code that reads them gets nothing from this directory.
        config.setGenerateOperationalAttributes(false);
        // The listener speaks plain LDAP without TLS. AD accepts a unicodePwd change only over an
        // encrypted connection, but this directory takes it over the plain one.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        config.addInMemoryOperationInterceptor(new ActiveDirectoryBehaviour());
        server = new InMemoryDirectoryServer(config);
        server.startListening();

        add(BASE, "domainDNS");
        add("CN=Users," + BASE, "container");
        add("CN=Computers," + BASE, "container");
        add("OU=Domain Controllers," + BASE, "organizationalUnit");
        add(SALES, "organizationalUnit");
        addUser("CN=" + ADMIN + ",CN=Users," + BASE, ADMIN, "Administrator", null, ADMIN_PASSWORD);
        addUser("CN=jsmith," + SALES, "jsmith", "John", "Smith", USER_PASSWORD);
        addUser("CN=mjones," + SALES, "mjones", "Mary", "Jones", USER_PASSWORD);
        add("CN=Domain Admins,CN=Users," + BASE, "group", "member: CN=" + ADMIN + ",CN=Users," + BASE);
        add("CN=Sales Team," + SALES, "group", "member: CN=jsmith," + SALES);
        add("CN=DC01,OU=Domain Controllers," + BASE, "computer", "sAMAccountName: DC01$", "dNSHostName: dc01.corp.local",
                "userAccountControl: 532480");
        add("CN=PC01," + SALES, "computer", "sAMAccountName: PC01$", "dNSHostName: pc01.corp.local", "userAccountControl: 4096");
    }

    public String getUrl() {
        return "ldap://localhost:" + server.getListenPort();
    }

    @Override
    public void close() {
        server.shutDown(true);
    }

    private void addUser(String dn, String account, String givenName, String sn, String password) throws LDAPSDKException {
        String display = sn == null ? givenName : givenName + " " + sn;
        add(dn, "user", "sAMAccountName: " + account, "userPrincipalName: " + account + "@corp.local", "givenName: " + givenName,
                "sn: " + (sn == null ? account : sn), "displayName: " + display, "userAccountControl: 512", "userPassword: " + password);
    }

    private void add(String dn, String objectClass, String... attributes) throws LDAPSDKException {
        String[] lines = new String[attributes.length + 2];
        lines[0] = "dn: " + dn;
        lines[1] = "objectClass: " + objectClass;
        System.arraycopy(attributes, 0, lines, 2, attributes.length);
        server.add(fill(new Entry(lines)));
    }

    /**
     * What AD adds to a new entry: the class chain, the RDN value, name and distinguishedName, and
     * the password given as unicodePwd.
     */
    private static Entry fill(Entry entry) throws LDAPException {
        for (String[] chain : CLASS_CHAINS) {
            if (entry.hasObjectClass(chain[chain.length - 1])) {
                entry.setAttribute("objectClass", chain);
                break;
            }
        }
        RDN rdn = entry.getParsedDN().getRDN();
        for (int i = 0; i < rdn.getAttributeNames().length; i++) {
            entry.addAttribute(rdn.getAttributeNames()[i], rdn.getAttributeValues()[i]);
        }
        entry.setAttribute("name", rdn.getAttributeValues()[0]);
        entry.setAttribute("distinguishedName", entry.getDN());
        byte[] unicodePwd = entry.getAttributeValueBytes("unicodePwd");
        if (unicodePwd != null) {
            entry.removeAttribute("unicodePwd");
            entry.setAttribute("userPassword", decodePassword(unicodePwd));
        }
        return entry;
    }

    /**
     * unicodePwd holds the password in double quotes, as UTF-16LE.
     */
    private static String decodePassword(byte[] unicodePwd) throws LDAPException {
        String quoted = new String(unicodePwd, StandardCharsets.UTF_16LE);
        if (quoted.length() < 2 || !quoted.startsWith("\"") || !quoted.endsWith("\"")) {
            throw new LDAPException(ResultCode.CONSTRAINT_VIOLATION, "unicodePwd must be a quoted UTF-16LE password");
        }
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Now in AD's time format: 100 ns intervals since 1601-01-01.
     */
    private static String fileTimeNow() {
        return Long.toString((System.currentTimeMillis() + 11644473600000L) * 10000L);
    }

    private List<SearchResultEntry> find(String baseDn, SearchScope scope, Filter filter, String... attributes) throws LDAPException {
        return server.search(baseDn, scope, filter, attributes).getSearchEntries();
    }

    /**
     * The server's own operations (server.add, server.search, ...) bypass it; client operations go
     * through it.
     */
    private class ActiveDirectoryBehaviour extends InMemoryOperationInterceptor {

        @Override
        public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
            SimpleBindRequest bind = request.getRequest();
            String name = bind.getBindDN();
            Filter filter;
            int slash = name.indexOf('\\');
            if (slash >= 0 && name.substring(0, slash).equalsIgnoreCase(DOMAIN)) {
                filter = Filter.createEqualityFilter("sAMAccountName", name.substring(slash + 1));
            } else if (name.contains("@")) {
                filter = Filter.createEqualityFilter("userPrincipalName", name);
            } else if (slash < 0 && DN.isValidDN(name)) {
                return;
            } else {
                throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "Unknown domain in " + name);
            }
            List<SearchResultEntry> found = find(BASE, SearchScope.SUB, filter, "userAccountControl");
            Integer accountControl = found.size() == 1 ? found.get(0).getAttributeValueAsInteger("userAccountControl") : null;
            // AD answers an unknown or disabled account as it answers a wrong password
            if (accountControl == null || (accountControl & ACCOUNT_DISABLE) != 0) {
                throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "Login refused for " + name);
            }
            request.setRequest(new SimpleBindRequest(found.get(0).getDN(), bind.getPassword().getValue(), bind.getControls()));
        }

        @Override
        public void processAddRequest(InMemoryInterceptedAddRequest request) throws LDAPException {
            AddRequest add = new AddRequest(fill(request.getRequest().toEntry()));
            add.setControls(request.getRequest().getControls());
            request.setRequest(add);
        }

        @Override
        public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException {
            List<Modification> mods = new ArrayList<Modification>();
            for (Modification mod : request.getRequest().getModifications()) {
                // Every unicodePwd modification with a value, whatever its type, becomes a replace
                // of userPassword. The delete-old and add-new pair of a password change thus ends
                // with the new password, and the old one is never checked. No complexity or
                // history rule is applied either, unlike AD.
                if (mod.getAttributeName().equalsIgnoreCase("unicodePwd") && mod.hasValue()) {
                    mods.add(new Modification(ModificationType.REPLACE, "userPassword", decodePassword(mod.getValueByteArrays()[0])));
                } else if (mod.getAttributeName().equalsIgnoreCase("pwdLastSet") && mod.hasValue() && "-1".equals(mod.getValues()[0])) {
                    mods.add(new Modification(ModificationType.REPLACE, "pwdLastSet", fileTimeNow()));
                } else {
                    mods.add(mod);
                }
            }
            ModifyRequest modify = new ModifyRequest(request.getRequest().getDN(), mods);
            modify.setControls(request.getRequest().getControls());
            request.setRequest(modify);
        }

        @Override
        public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
            // AD takes a tree delete control that carries an empty value as one without a value
            Control[] controls = request.getRequest().getControls();
            for (int i = 0; i < controls.length; i++) {
                if (controls[i].getOID().equals(SubtreeDeleteRequestControl.SUBTREE_DELETE_REQUEST_OID)) {
                    controls[i] = new SubtreeDeleteRequestControl(controls[i].isCritical());
                }
            }
            DeleteRequest delete = new DeleteRequest(request.getRequest().getDN());
            delete.setControls(controls);
            request.setRequest(delete);
        }

        @Override
        public void processModifyDNResult(InMemoryInterceptedModifyDNResult result) {
            if (result.getResult().getResultCode() != ResultCode.SUCCESS) {
                return;
            }
            try {
                DN oldDn = new DN(result.getRequest().getDN());
                String superior = result.getRequest().getNewSuperiorDN();
                DN newDn = new DN(new RDN(result.getRequest().getNewRDN()), superior == null ? oldDn.getParent() : new DN(superior));
                // Only distinguishedName and name of the moved entries are updated. Groups' member
                // values still hold the old DN, so memberOf of a renamed user or computer comes
                // back empty. AD, by contrast, keeps those links pointing at the renamed object.
                for (SearchResultEntry moved : find(newDn.toString(), SearchScope.SUB, Filter.createPresenceFilter("objectClass"), "1.1")) {
                    server.modify(moved.getDN(), new Modification(ModificationType.REPLACE, "distinguishedName", moved.getDN()),
                            new Modification(ModificationType.REPLACE, "name", moved.getParsedDN().getRDN().getAttributeValues()[0]));
                }
            } catch (LDAPException e) {
                throw new IllegalStateException("Cannot update the renamed entries", e);
            }
        }

        @Override
        public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
            Entry entry = result.getSearchEntry().duplicate();
            entry.removeAttribute("userPassword");
            List<String> requested = result.getRequest().getAttributeList();
            if (requested.isEmpty() || requested.contains("*") || requested.stream().anyMatch("memberOf"::equalsIgnoreCase)) {
                try {
                    List<String> groups = new ArrayList<String>();
                    for (SearchResultEntry group : find(BASE, SearchScope.SUB, Filter.createEqualityFilter("member", entry.getDN()), "1.1")) {
                        groups.add(group.getDN());
                    }
                    if (!groups.isEmpty()) {
                        entry.setAttribute("memberOf", groups);
                    }
                } catch (LDAPException e) {
                    throw new IllegalStateException("Cannot find the groups of " + entry.getDN(), e);
                }
            }
            result.setSearchEntry(entry);
        }
    }
}
