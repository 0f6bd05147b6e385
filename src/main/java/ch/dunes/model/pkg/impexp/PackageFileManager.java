package ch.dunes.model.pkg.impexp;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IPackageable;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.configuration.XmlConfigurationElementContentReader;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackagePluginUsage;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebViewUnarchiver;
import ch.dunes.model.workflow.XmlWorkflowContentReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a package file for import. A package file is a zip:
 * <ul>
 * <li>dunes-meta-inf: the package properties (name, id, description, version, owner, signer,
 * used plug-ins "plugin.NAME=MIN_VERSION"), XML properties;</li>
 * <li>certificates/ISSUER.cer: the certificate of the owner, whose key signed the package;</li>
 * <li>elements/ID/: for each element, info (its properties: type, name, category path...), data
 * (its content), categories (see XmlCategoryStackManager), content-signature (the signature of
 * data), and optionally tags and version-history;</li>
 * <li>signatures/PATH: the signature of the entry PATH.</li>
 * </ul>
 * Text entries are in UTF-16. Each entry is checked against its signature with the owner
 * certificate; the package is verified when all of them match.
 */
public class PackageFileManager {

    private static final Logger log = LoggerFactory.getLogger(PackageFileManager.class);

    public static final String META_INF = "dunes-meta-inf";
    public static final String CERTIFICATES = "certificates/";
    public static final String ELEMENTS = "elements/";
    public static final String SIGNATURES = "signatures/";
    public static final String INFO = "info";
    public static final String DATA = "data";
    public static final String CATEGORIES = "categories";
    public static final String CONTENT_SIGNATURE = "content-signature";
    public static final String TAGS = "tags";
    public static final String VERSION_HISTORY = "version-history";

    public static final String PACKAGE_NAME = "package-name";
    public static final String PACKAGE_ID = "package-id";
    public static final String PACKAGE_DESCRIPTION = "package-description";
    public static final String PACKAGE_VERSION = "package-version";
    public static final String PACKAGE_OWNER = "pkg-owner";
    public static final String PLUGIN_PREFIX = "plugin.";

    /** directory of the resource properties and data in the content of a resource element */
    public static final String RESOURCE_INF = "VSO-RESOURCE-INF/";

    private final X509Certificate[] knownCertificates;
    /**
     * Replaced on each read, so the getters describe the package read last. Before any read they
     * return null.
     */
    private Properties meta = new Properties();

    /**
     * @param knownCertificates the certificates known here, to tell a new or untrusted owner (null
     *            for none)
     */
    public PackageFileManager(X509Certificate[] knownCertificates) {
        // An empty array stands for none, so the owner check needs no null test.
        this.knownCertificates = knownCertificates == null ? new X509Certificate[0] : knownCertificates;
    }

    /**
     * @return the name of the package read last
     */
    public String getPackageName() {
        return meta.getProperty(PACKAGE_NAME);
    }

    /**
     * @return a property of the meta-inf of the package read last
     */
    public String getProperty(String key) {
        return meta.getProperty(key);
    }

    /**
     * @return a package (with its content) made from its properties (PACKAGE_NAME...)
     */
    public static Package createPackage(Properties meta) {
        Package pkg = new Package(meta.getProperty(PACKAGE_ID));
        pkg.initPackageContent();
        pkg.setName(meta.getProperty(PACKAGE_NAME));
        pkg.setDescription(meta.getProperty(PACKAGE_DESCRIPTION));
        pkg.setVersion(meta.getProperty(PACKAGE_VERSION));
        pkg.setOwner(meta.getProperty(PACKAGE_OWNER));
        // Each "plugin.NAME" key gives a usage of NAME whose lowest version is the value:
        // plugin.ssh=1.2 gives (ssh, 1.2). Missing properties leave nulls.
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith(PLUGIN_PREFIX)) {
                pkg.addUsedPlugin(new PackagePluginUsage(key.substring(PLUGIN_PREFIX.length()), meta.getProperty(key)));
            }
        }
        return pkg;
    }

    /**
     * @return the properties of the package, the inverse of createPackage
     */
    public static Properties toProperties(Package pkg) {
        // Null values are left out, so createPackage reads them back as null.
        Properties meta = new Properties();
        setProperty(meta, PACKAGE_NAME, pkg.getName());
        setProperty(meta, PACKAGE_ID, pkg.getId());
        setProperty(meta, PACKAGE_DESCRIPTION, pkg.getDescription());
        setProperty(meta, PACKAGE_VERSION, pkg.getVersion());
        setProperty(meta, PACKAGE_OWNER, pkg.getOwner());
        for (PackagePluginUsage usage : pkg.getUsedPlugin()) {
            setProperty(meta, PLUGIN_PREFIX + usage.getPluginName(), usage.getPluginMinVersion());
        }
        return meta;
    }

    static void setProperty(Properties props, String key, String value) {
        // Properties, being a Hashtable, rejects null values, hence the test.
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    /**
     * Reads the package file from the stream, and closes it.
     *
     * @throws IOException when the stream is not a package file
     */
    public PackageImport readAndCreatePackageImport(InputStream in) throws IOException {
        // The whole zip is read into memory first, because signatures and certificates can come in
        // any order and each entry is needed again by name for its check.
        Map<String, byte[]> entries;
        try {
            entries = readEntries(in);
        } finally {
            // Closed here even when the read fails.
            in.close();
        }
        byte[] metaData = entries.get(META_INF);
        if (metaData == null) {
            throw new IOException("Not a package file: no " + META_INF + " entry");
        }
        // Stored before the checks, so getPackageName answers even when a later step throws.
        meta = loadProperties(metaData);
        X509Certificate owner = readOwnerCertificate(entries, meta.getProperty(PACKAGE_OWNER));
        Package pkg = createPackage(meta);

        PackageImport result = new PackageImport(pkg, owner);
        Set<String> unsigned = new HashSet<String>();
        for (String name : entries.keySet()) {
            // Every entry but the signatures themselves is checked, the meta-inf and certificates
            // included. An entry without a signature counts as unsigned, and so does every entry
            // when there is no owner certificate.
            if (!name.startsWith(SIGNATURES) && !isSigned(entries, name, owner)) {
                log.warn("Package '" + pkg.getName() + "': entry " + name + " does not match its signature");
                unsigned.add(name);
            }
        }
        // Verified requires an owner certificate and every entry matching.
        result.setVerified(owner != null && unsigned.isEmpty());
        for (String name : entries.keySet()) {
            // "elements/ID/info" gives the folder "elements/ID/". There is one element per info
            // entry, read in name order.
            if (name.startsWith(ELEMENTS) && name.endsWith("/" + INFO)) {
                String folder = name.substring(0, name.length() - INFO.length());
                // An unreadable element throws and stops the whole import.
                PackageImportElement element = readElement(entries, folder);
                // An element is verified when no unsigned entry lies in its folder, even when
                // entries elsewhere fail.
                element.setVerified(owner != null && !hasEntryIn(unsigned, folder));
                result.getElements().add(element);
                IPackageable object = (IPackageable) element.getToImportObject();
                pkg.addPackageElement(new PackageElement(object));
            }
        }
        if (owner != null) {
            checkOwnerCertificate(result, owner);
        }
        return result;
    }

    private static boolean hasEntryIn(Set<String> names, String folder) {
        for (String name : names) {
            // The folder ends with a slash, so "elements/ab/" does not match the entries of
            // "elements/abc/".
            if (name.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    private PackageImportElement readElement(Map<String, byte[]> entries, String folder) throws IOException {
        Properties info = loadProperties(entries.get(folder + INFO));
        String type = info.getProperty("type");
        byte[] data = entries.get(folder + DATA);
        if (data == null) {
            throw new IOException("No content for element " + folder);
        }
        DunesObject object = createElement(type, data);
        // The id from the info entry is used only when the content has none. It must be set before
        // the ContentSignature below, which is keyed by it.
        if (object.getId() == null) {
            object.setId(info.getProperty("id"));
        }
        byte[] categories = entries.get(folder + CATEGORIES);
        // A missing categories entry gives an empty stack.
        CategoryElement[] stack = categories == null ? new CategoryElement[0]
                : XmlCategoryStackManager.fromXml(utf16(categories));
        ContentSignature signature = new ContentSignature(object.getId());
        signature.setSignature(entries.get(folder + CONTENT_SIGNATURE));
        signature.setSignatureOwner(info.getProperty("signature-owner"));
        byte[] history = entries.get(folder + VERSION_HISTORY);
        byte[] tags = entries.get(folder + TAGS);
        PackageImportElement element = new PackageImportElement(object, stack, signature,
                history == null ? null : VersionHistory.newWithXmlContent(utf16(history)),
                tags == null ? null : utf16(tags), OperationsUtilities.isObfuscated(object));
        return element;
    }

    /**
     * Builds the element of the given type from its content, as written in a package.
     */
    static DunesObject createElement(String type, byte[] data) throws IOException {
        Object element;
        // Type names must match exactly, case included. Text types are decoded from UTF-16, while
        // web views and resource elements are binary.
        if ("Workflow".equals(type)) {
            element = new XmlWorkflowContentReader().readFromXml(utf16(data));
        } else if ("ScriptModule".equals(type)) {
            element = new XmlScriptModuleReader().readFromXml(utf16(data));
            // the content keeps the document, which its signature approves
            ((ScriptModule) element).getScriptModuleContent().setXmlContent(utf16(data));
        } else if ("ConfigurationElement".equals(type)) {
            element = new XmlConfigurationElementContentReader().readFromXml(utf16(data));
        } else if ("PolicyTemplate".equals(type)) {
            element = new XmlPolicyContentReader().readFromXml(utf16(data));
        } else if ("WebView".equals(type)) {
            element = new WebViewUnarchiver().unarchiveWebView(data);
        } else if ("ResourceElement".equals(type)) {
            element = readResourceElement(data);
        } else {
            throw new IOException("Unknown element type '" + type + "'");
        }
        // A reader that returns some other class, or null, fails here.
        if (!(element instanceof DunesObject)) {
            throw new IOException("Unable to read the content of a " + type);
        }
        return (DunesObject) element;
    }

    /**
     * Reads the content of a resource element: a zip of RESOURCE_INF "attribute_NAME" entries
     * (its id, name, description, mimetype, version, allowedOperations) and its data.
     */
    static ResourceElement readResourceElement(byte[] data) throws IOException {
        // The content is itself a zip.
        Map<String, byte[]> entries = readEntries(new ByteArrayInputStream(data));
        byte[] content = entries.get(RESOURCE_INF + DATA);
        if (content == null) {
            throw new IOException("No data in resource element content");
        }
        Properties attributes = new Properties();
        String prefix = RESOURCE_INF + "attribute_";
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // "VSO-RESOURCE-INF/attribute_mimetype" gives the property mimetype.
            if (entry.getKey().startsWith(prefix)) {
                // written in the platform encoding
                attributes.setProperty(entry.getKey().substring(prefix.length()), new String(entry.getValue()));
            }
        }
        return createResourceElement(attributes, content);
    }

    /**
     * @param props the properties of the resource element: id, name, description, mimetype,
     *            version, allowedOperations
     */
    public static ResourceElement createResourceElement(Properties props, byte[] content) {
        // content must not be null, because its length sets the content size.
        ResourceElement element = new ResourceElement(null, props.getProperty("id"));
        element.setName(props.getProperty("name"));
        element.setDescription(props.getProperty("description"));
        element.setMimeType(props.getProperty("mimetype"));
        element.setVersion(props.getProperty("version"));
        element.setAllowedOperations(props.getProperty("allowedOperations"));
        element.initContent();
        element.getResourceElementContent().setContent(content);
        element.setContentSize(content.length);
        return element;
    }

    private boolean isSigned(Map<String, byte[]> entries, String name, X509Certificate owner) {
        byte[] signature = entries.get(SIGNATURES + name);
        // No owner certificate or no signature entry means unsigned. A failing check is reported
        // as false, not thrown.
        if (owner == null || signature == null) {
            return false;
        }
        try {
            KeyStoreManager.verifySignature(owner, signature, entries.get(name));
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * @return the certificate of the owner, the one issued by the owner named in the meta-inf
     *         when there are several; null when there is none
     */
    private static X509Certificate readOwnerCertificate(Map<String, byte[]> entries, String ownerName)
            throws IOException {
        X509Certificate result = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                if (entry.getKey().startsWith(CERTIFICATES)) {
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(
                            new ByteArrayInputStream(entry.getValue()));
                    // The first certificate is kept unless one follows whose issuer name equals
                    // the owner named in the meta-inf; the last such certificate wins. Issuer
                    // names come in RFC 2253 form, so the owner name must be written that way to
                    // match.
                    if (result == null || cert.getIssuerX500Principal().getName().equals(ownerName)) {
                        result = cert;
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            // One unreadable certificate fails the whole read.
            throw new IOException("Invalid certificate in package: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Known: the same certificate is known here. Trusted: known, or issued (and signed) by a
     * certificate known here. Valid: within its validity dates.
     */
    private void checkOwnerCertificate(PackageImport result, X509Certificate owner) {
        boolean known = false;
        boolean trusted = false;
        // Known implies trusted. Trust through an issuer goes one level only: a known certificate
        // whose subject is the owner's issuer and whose key verifies the owner's signature.
        for (X509Certificate cert : knownCertificates) {
            if (cert.equals(owner)) {
                known = true;
                trusted = true;
            } else if (cert.getSubjectX500Principal().equals(owner.getIssuerX500Principal())) {
                try {
                    owner.verify(cert.getPublicKey());
                    trusted = true;
                } catch (GeneralSecurityException e) {
                    log.debug("Owner certificate not signed by " + cert.getSubjectX500Principal());
                }
            }
        }
        boolean valid = true;
        try {
            // Checked against the current time.
            owner.checkValidity();
        } catch (GeneralSecurityException e) {
            valid = false;
        }
        result.setNewOwnerCertificate(!known);
        result.setCertificateTrusted(trusted);
        result.setCertificateValid(valid);
    }

    static Map<String, byte[]> readEntries(InputStream in) throws IOException {
        // Sorted by name, so iteration order does not depend on the order in the zip. Directory
        // entries are skipped, and for a repeated name the last entry is kept.
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (!entry.isDirectory()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IOUtils.copy(zip, out);
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        return entries;
    }

    static Properties loadProperties(byte[] xml) throws IOException {
        Properties props = new Properties();
        props.loadFromXML(new ByteArrayInputStream(xml));
        return props;
    }

    static String utf16(byte[] text) {
        // UTF_16 follows a byte-order mark when there is one and takes big-endian otherwise.
        return new String(text, StandardCharsets.UTF_16);
    }
}
