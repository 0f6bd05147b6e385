// Stand-in for the orchestration server: writes the package files it exports, signed with its key, as PackageFileManager reads them.
package ch.dunes.standin;

import ch.dunes.model.Attribute;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageFileManager;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.pkg.impexp.XmlCategoryStackManager;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.SerializationUtils;

/**
 * A package file: the zip PackageFileManager reads. The server is the owner: its certificate is
 * in the file, it signs every entry and the content of every element.
 */
class StandInPackageWriter {

    private final StandInFactory factory;
    private final X509Certificate owner;
    private final PrivateKey key;
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    StandInPackageWriter(StandInFactory factory, X509Certificate owner, PrivateKey key) {
        this.factory = factory;
        this.owner = owner;
        this.key = key;
    }

    /**
     * @param elements the elements of the package, as stored
     * @param certificates more certificates to put in the file (may be null)
     */
    byte[] write(Package pkg, List<DunesObject> elements, X509Certificate[] certificates, PackageExportOption options)
            throws IOException, GeneralSecurityException, ReflectiveOperationException {
        Properties meta = PackageFileManager.toProperties(pkg);
        meta.setProperty(PackageFileManager.PACKAGE_OWNER, owner.getIssuerX500Principal().getName());
        entries.put(PackageFileManager.META_INF, xml(meta));
        entries.put(PackageFileManager.CERTIFICATES + "owner.cer", owner.getEncoded());
        for (int i = 0; certificates != null && i < certificates.length; i++) {
            if (!certificates[i].equals(owner)) {
                entries.put(PackageFileManager.CERTIFICATES + "certificate" + i + ".cer", certificates[i].getEncoded());
            }
        }
        for (DunesObject element : elements) {
            writeElement(element, options);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                put(zip, entry.getKey(), entry.getValue());
                put(zip, PackageFileManager.SIGNATURES + entry.getKey(), sign(entry.getValue()));
            }
        }
        return out.toByteArray();
    }

    /**
     * elements/ID/: info, data (the element as exported), categories, content-signature and, when
     * asked, version-history. The element is exported with the allowed operations of the options.
     */
    private void writeElement(DunesObject stored, PackageExportOption options)
            throws IOException, GeneralSecurityException, ReflectiveOperationException {
        DunesObject element = (DunesObject) SerializationUtils.clone(stored);
        element.setFactory(factory);
        if (options.getAllowedOperations() != null && element instanceof IOperationsVerifier) {
            element.getClass().getMethod("setAllowedOperations", String.class).invoke(element, options.getAllowedOperations());
        }
        byte[] data;
        if (element instanceof Workflow) {
            data = utf16(new XmlWorkflowContentWriter().getXmlContentFromWorkflow((Workflow) element));
        } else if (element instanceof ScriptModule) {
            data = utf16(XmlScriptModuleWriter.getXmlString((ScriptModule) element));
        } else if (element instanceof ConfigurationElement) {
            ConfigurationElement configuration = (ConfigurationElement) element;
            if (!options.isExportConfigurationAttributeValues()) {
                for (Attribute attribute : configuration.getAttributes()) {
                    attribute.setValueAsString(null);
                }
            }
            data = utf16(new XmlConfigurationElementContentWriter(true).getXmlContentFromConfigurationElement(configuration));
        } else if (element instanceof PolicyTemplate) {
            data = utf16(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric((PolicyTemplate) element, false));
        } else if (element instanceof ResourceElement) {
            data = resourceData((ResourceElement) element);
        } else if (element instanceof WebView) {
            DunesObjectContent archive = factory.getDunesObjectContent(element);
            data = archive == null || archive.getContent() == null ? new byte[0] : archive.getContent();
        } else {
            throw new IOException("A " + element.getDunesObjectName() + " cannot be put in a package");
        }
        String folder = PackageFileManager.ELEMENTS + element.getId() + "/";
        Properties info = new Properties();
        info.setProperty("type", element.getDunesObjectName());
        info.setProperty("id", element.getId());
        info.setProperty("signature-owner", owner.getIssuerX500Principal().getName());
        if (element instanceof IPackageable && ((IPackageable) element).getName() != null) {
            info.setProperty("name", ((IPackageable) element).getName());
        }
        entries.put(folder + PackageFileManager.INFO, xml(info));
        entries.put(folder + PackageFileManager.DATA, data);
        entries.put(folder + PackageFileManager.CATEGORIES,
                utf16(XmlCategoryStackManager.toXml(PackageImporterHelper.findCategoryStackForObject(element, factory))));
        entries.put(folder + PackageFileManager.CONTENT_SIGNATURE, sign(data));
        if (options.isExportVersionHistory() && element instanceof IVersionable) {
            VersionHistory history = factory.getVersionHistory(element.getId());
            if (history != null) {
                entries.put(folder + PackageFileManager.VERSION_HISTORY, utf16(history.getXmlContent()));
            }
        }
    }

    /** The content of a resource element: its attributes (platform encoding) and its data. */
    private static byte[] resourceData(ResourceElement resource) throws IOException {
        byte[] content = resource.getResourceElementContent() == null ? null : resource.getResourceElementContent().getContent();
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("id", resource.getId());
        attributes.put("name", resource.getName());
        attributes.put("description", resource.getDescription());
        attributes.put("mimetype", resource.getMimeType());
        attributes.put("version", resource.getVersion());
        attributes.put("allowedOperations", resource.getAllowedOperations());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (attribute.getValue() != null) {
                    put(zip, PackageFileManager.RESOURCE_INF + "attribute_" + attribute.getKey(), attribute.getValue().getBytes());
                }
            }
            put(zip, PackageFileManager.RESOURCE_INF + PackageFileManager.DATA, content == null ? new byte[0] : content);
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static byte[] xml(Properties properties) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.storeToXML(out, null, "UTF-16");
        return out.toByteArray();
    }

    private static byte[] utf16(String text) {
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_16);
    }
}
