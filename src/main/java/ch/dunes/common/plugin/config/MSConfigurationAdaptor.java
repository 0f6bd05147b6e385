/*
 * Loads, edits, checks and stores the Active Directory plugin settings for the SDK configuration
 * adaptor. It keeps decoded values (url, base, ssl, shared-session user and plain password)
 * alongside text-field values (txtHost, txtPort, txtBase, ...) derived from them.
 * loadConfiguration fills fichierProperties from a stream, the stored plugin file or the bundled
 * defaults, parses it into the fields, and remplirPanel then splits the URL into host and port.
 * refreshURL rebuilds url from host and port and is held off by the loading flag;
 * saveConfiguration writes the values back with the password encrypted, and validateConfiguration
 * test-binds the shared-session user against the directory.
 */
package ch.dunes.common.plugin.config;

import ch.dunes.ad.ADException;
import ch.dunes.common.object.Credentials;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.tools.MSConnectionHelper;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.conf.IConfigurationAdaptor;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

public class MSConfigurationAdaptor implements IConfigurationAdaptor {

    /**
     * setSSL switches txtPort between these two, and refreshURL picks the ldaps scheme whenever
     * the port is 636.
     */
    public static final int LDAP_DEFAULT_PORT = 389;
    public static final int LDAP_SSL_PORT = 636;
    protected static Localizator _local = new Localizator(MSConfigurationAdaptor.class.getClassLoader(), "ch/dunes/common/plugin/config/Configuration");
    private static Logger log = Logger.getLogger(MSConfigurationAdaptor.class);

    /**
     * Static, so setPluginName changes the name used by every instance.
     */
    public static String pluginName = "AD";

    protected String lblUrl;

    // Composants contenus dans l'IHM

    protected String txtHost = "";
    protected String txtPort = "";
    protected String txtBase = "";
    protected String txtDefaultDomain = "";
    /**
     * Set from sharedSession during loading; saveConfiguration writes this value, not
     * sharedSession, as the shared-session flag.
     */
    protected Boolean chkSharedSession;
    protected Boolean chkSSL;

    // Donnees

    private String url, base, defaultDomain, sharedUser, sharedPassword;
    private boolean ssl;    // utilisation de SSL ?
    private boolean sharedSession;    // Session partagee ?
    private Properties fichierProperties;        // Properties de configuration du plugin
    /**
     * True while loading or validating; refreshURL returns at once while it is set, so url is not
     * rebuilt from half-filled text values.
     */
    private boolean loading = false; // Indique que le panel est en cours de chargement

    /**
     * Constructeur de l'adaptateur
     */

    public MSConfigurationAdaptor() {
        fichierProperties = new Properties();
    }

    /**
     * Remplit les differentes zones de texte de la fenetre d'administration avec les
     * donnees contenues dans les properties.
     */

    public void remplirPanel(boolean overwriteUser) {
        // Nothing has been loaded yet (or the file had no URL): the text values are left
        // unchanged.
        if (url == null)
            return;

        String theUrl, theBase;
        boolean theSSL;
        theUrl = url;
        theBase = base;
        theSSL = ssl;

        chkSSL = theSSL;
        txtHost = theUrl.substring(theUrl.indexOf("://") + 3, theUrl.indexOf(":", 7));
        txtPort = theUrl.substring(theUrl.indexOf(":", 7) + 1);
        txtBase = theBase;
        txtDefaultDomain = defaultDomain;
        refreshURL();
    }

    /**
     * Reconstitue correctement l'URL du LDAP a partir des infos donnees par
     * l'utilisateur
     */

    protected void refreshURL() {
        if (loading)
            return;
        String port = txtPort;
        // ldaps is used when the ssl flag is set or the port text is exactly "636"; any other port
        // gives ldap.
        if (ssl || port.equals(Integer.toString(LDAP_SSL_PORT)))
            url = "ldaps://";
        else
            url = "ldap://";
        url = url + txtHost + ":" + port;
        base = txtBase;

        lblUrl = url + "/" + base;
    }

    public void loadConfiguration(InputStream stream) {
        try {
            loading = true;

            // With no stream, the stored plugin file is read; when it is missing (first run), the
            // bundled /microsoft.properties defaults are used instead.
            if (stream == null) {
                try {
                    fichierProperties = SDKHelper.loadPropertiesForPluginName(pluginName);
                } catch (FileNotFoundException fnfe) {
                    // properties file does not exist
                    // load the default configuration and retrieve values
                    InputStream in = this.getClass().getResourceAsStream("/microsoft.properties");
                    fichierProperties = new Properties();
                    fichierProperties.load(in);
                }
            }
            else {
                Properties original = new Properties();
                original.load(stream);

                // Filled in place rather than replaced, and cleared first so keys left over from
                // an earlier load do not survive.
                fichierProperties.clear();
                fichierProperties.putAll(original);
            }

            // Returning here still runs the finally block but skips remplirPanel, so the fields
            // keep their earlier values.
            if (fichierProperties.isEmpty())
                return;

            // Now we are sure to have a fichierProperties containing properties, we can populate and display them

            url = fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.ldap-url");
            ssl = url.substring(4, 5).equalsIgnoreCase("s") ? true : false;
            base = fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.ldap-base");
            if ((fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession") != null)
                    && (fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession") != "")) {
                // Shared credentials are read only when the flag key is present; the password is
                // kept encrypted in the file and decrypted here, so sharedPassword holds plain
                // text in memory.
                sharedSession = Boolean.parseBoolean(fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession"));
                sharedUser = fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.user");
                sharedPassword = fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password");
                if (sharedPassword != null && sharedPassword != "")
                    sharedPassword = EncryptHelper.decrypt(sharedPassword);
            }
            else {
                // Cleared to empty strings so a later save writes empty user and password entries.
                sharedSession = false;
                sharedUser = "";
                sharedPassword = "";
            }

            defaultDomain = fichierProperties.getProperty("ch.dunes.vso.sdk.microsoft.default-domain");

            chkSharedSession = sharedSession;
        } catch (Exception e) {
            // Any exception above, such as a missing ldap-url key, is only printed; remplirPanel
            // still runs afterwards with whatever fields were set.
            e.printStackTrace();
        } finally {
            loading = false;
        }

        remplirPanel(true);
    }

    protected void setSSL() {
        ssl = chkSSL;
        if (ssl)
            txtPort = Integer.toString(LDAP_SSL_PORT);
        else
            txtPort = Integer.toString(LDAP_DEFAULT_PORT);
        refreshURL();
    }

    public void saveConfiguration(OutputStream stream) throws IOException {
        // url is written rather than txtHost and txtPort, so host or port edits reach the file
        // only after refreshURL has rebuilt url; base and domain come straight from the text
        // values.
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.ldap-url", url);
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.ldap-base", txtBase);
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.default-domain", txtDefaultDomain);
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession", Boolean.toString(chkSharedSession));
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession.user", sharedUser);
        // Encrypted before storing; loadConfiguration decrypts it again on the way back in.
        fichierProperties.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password", EncryptHelper.encrypt(sharedPassword));

        // The plugin file is always written; the stream, when given, receives a second copy in the
        // standard Properties text format.
        SDKHelper.savePropertiesForPluginName(fichierProperties, pluginName);

        if (stream != null)
            fichierProperties.store(stream, null);
    }

    public void setPluginName(String name) {
        pluginName = name;
    }

    @Override
    public ConfigurationError[] validateConfiguration() {
        List<ConfigurationError> result = new Vector<ConfigurationError>();

        // Nothing loaded: no errors are reported and no connection is tried.
        if (fichierProperties.isEmpty())
            return result.toArray(new ConfigurationError[result.size()]);


        loading = true; // Prevent refreshURL to be called!

        // Reads fichierProperties rather than the edited fields, so it checks the last loaded or
        // saved values.
        boolean sharedSession = Boolean.parseBoolean((String) fichierProperties.get("ch.dunes.vso.sdk.microsoft.sharedsession"));
        if (sharedSession) {
            String username = (String) fichierProperties.get("ch.dunes.vso.sdk.microsoft.sharedsession.user");
            // A user given as a DN starting with "cn=", in any case, is rejected without trying to
            // connect.
            if ((username != null) && username.toLowerCase().startsWith("cn=")) {
                result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_SHARED_SESSION_USER_BAD_FORMAT"), null));
            }
            else {
                // The stored password is encrypted and must be decrypted before the bind attempt.
                String password = EncryptHelper.decrypt((String) fichierProperties.get("ch.dunes.vso.sdk.microsoft.sharedsession.password"));
                result.addAll(validateUserConnection(username, password, true));    // En option sert a afficher un message d'erreur explicite
            }
        }

        loading = false;

        return result.toArray(new ConfigurationError[result.size()]);
    }

    private List<ConfigurationError> validateUserConnection(String username, String password, boolean sharedSession) {
        log.info("Validating for user: " + username);

        List<ConfigurationError> result = new ArrayList<ConfigurationError>();
        ICredentials cred = new Credentials(username, password);
        // Both user name and password must be non-null and non-empty; otherwise a no-user error is
        // returned without contacting the server.
        if ((cred.getUsername() != null) && (cred.getUsername().length() != 0) && (cred.getPassword() != null) && (cred.getPassword().length() != 0)) {
            DirContext dirCtx = null;
            try {
                // Connexion &agrave; l'annuaire avec les param&egrave;tres donn&eacute;s
                dirCtx = MSConnectionHelper.getLdapContext(fichierProperties, cred);

            } catch (AuthenticationException e) {
                // Authentication and communication failures get distinct messages; the
                // sharedSession argument only picks the wording.
                if (!sharedSession)
                    result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_USER"), null));
                else
                    result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_SHARED_SESSION_USER"), null));
            } catch (CommunicationException e) {
                // The exception's message is appended so the error names the connection problem.
                result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_URL") + e.getMessage(), null));
            } catch (Exception e) {
                if (!sharedSession)
                    result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_CONNECTION_OTHER") + e.getMessage(), null));
                else
                    result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_SHARED_SESSION_CONNECTION_OTHER") + e.getMessage(), null));
            }

            // If the directory context has successfully been retrieved, we also check if the base or User OU exists
            if (dirCtx != null)
                try {
                    // Runs only after a successful bind; an ADException here is reported as a
                    // base/root error.
                    MSConnectionHelper.createBaseOU(fichierProperties, cred, dirCtx, null, null, null);
                } catch (ADException e1) {
                    result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_ROOT"), null));
                }
        }
        else {
            if (!sharedSession)
                result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_NOUSER"), null));
            else
                result.add(new ConfigurationError(ConfigurationError.Severity.Error, _local.getResourceString("ERROR_SHARED_SESSION_NOUSER"), null));
        }

        // An empty list means the bind and the base check both passed.
        return result;
    }

}
