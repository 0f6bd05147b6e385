/*
 * Exports a package read from a server into a tree of plain files that the package build can turn
 * back into a signed package file. writePackage loads the package content through the factory and
 * hands each resolved element to writeElement. It then writes the package properties and, if
 * mavenize is set, a pom. writeElement maps the element's category stack to a directory and picks
 * the content writer by the element's runtime type. It stores the info properties after the
 * content, then the version history if the export options ask for it. The flags and options are
 * set before writePackage and only read during it.
 */
package ch.dunes.model.pkg.impexp;

import static ch.dunes.model.pkg.impexp.PackageFileManager.setProperty;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewArchiver;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;

import com.vmware.o11n.model.loader.export.FileNameHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a package of a server as a source folder, the form a package file is built from (see
 * com.vmware.o11n.mojo.pkg.VCOPackageManager):
 * <ul>
 * <li>META-INF/dunes-meta-inf.xml: the package properties (see PackageFileManager);</li>
 * <li>for each element, in TYPE/CATEGORY/PATH/ (an action's module "a.b" gives a/b/): its
 * content, NAME.xml (UTF-8) for a workflow, action, configuration element or policy template, the
 * file NAME for a resource element, the archive NAME.webview for a web view (see WebViewArchiver);
 * and its properties (id, type, name, version, description, categoryPath, mimetype,
 * allowedOperations) in NAME.element_info.xml, or CONTENT.element_info.xml for a resource element
 * or web view;</li>
 * <li>with the version histories exported, NAME.version-history.xml next to the content.</li>
 * </ul>
 * With setAppendSourceLoc the folder is the source location of a package project in the base
 * folder (src/main/vmo); with setMavenize a pom.xml of that project is written in the base folder.
 */
public class LocalPackageFileManager {

    private static final Logger log = LoggerFactory.getLogger(LocalPackageFileManager.class);

    /**
     * Shared with callers: the package build is pointed at baseDir plus this path to find what
     * writePackage wrote with appendSourceLoc set.
     */
    public static final String SOURCE_LOCATION = "src/main/vmo";
    public static final String META_INF_FILE = "META-INF/dunes-meta-inf.xml";
    public static final String INFO_SUFFIX = ".element_info.xml";
    public static final String HISTORY_SUFFIX = ".version-history.xml";
    public static final String WEB_VIEW_SUFFIX = ".webview";

    /**
     * Only moves the element tree and META-INF into SOURCE_LOCATION; the pom is always written
     * directly in baseDir.
     */
    private boolean appendSourceLoc;
    private boolean mavenize;
    /**
     * setExportVersionHistory writes into whichever options object is current. Calling
     * setPackageExportOption afterwards replaces that object and drops the flag, so the options
     * object must be set first.
     */
    private PackageExportOption options = new PackageExportOption();

    public void setAppendSourceLoc(boolean appendSourceLoc) {
        this.appendSourceLoc = appendSourceLoc;
    }

    public void setMavenize(boolean mavenize) {
        this.mavenize = mavenize;
    }

    public void setExportVersionHistory(boolean exportVersionHistory) {
        options.setExportVersionHistory(exportVersionHistory);
    }

    public void setPackageExportOption(PackageExportOption options) {
        this.options = options;
    }

    /**
     * Writes the package and its elements under baseDir. Elements that cannot be read from the
     * server are left out, with a warning.
     */
    public void writePackage(File baseDir, Package pkg, IVSOFactoryClient factory) throws IOException {
        // For example, baseDir "out" with appendSourceLoc gives "out/src/main/vmo", while writePom
        // still gets "out".
        File sourceDir = appendSourceLoc ? new File(baseDir, SOURCE_LOCATION) : baseDir;
        // Loads the content before the element list is read. An element whose object is still null
        // afterwards is only logged and skipped, so a partial package is written rather than the
        // export failing.
        pkg.loadContent(factory);
        for (PackageElement element : pkg.getPackageElements()) {
            if (element.getObject() == null) {
                log.warn("Package '" + pkg.getName() + "': element " + element.getUri() + " not found, not written");
            } else {
                writeElement(sourceDir, element.getObject(), factory);
            }
        }
        // The package properties go in last, so they are written only if every element before them
        // was written without an IOException.
        Properties meta = PackageFileManager.toProperties(pkg);
        storeProperties(new File(sourceDir, META_INF_FILE), meta);
        if (mavenize) {
            writePom(baseDir, pkg);
        }
    }

    private void writeElement(File sourceDir, IPackageable element, IVSOFactoryClient factory) throws IOException {
        // The cast requires every packaged object to be a DunesObject. Its object name is both the
        // top directory and the "type" property.
        String type = ((DunesObject) element).getDunesObjectName();
        // The category stack runs from the outermost category inward. Each name adds its
        // dot-separated parts as nested directories and is joined into categoryPath with dots. For
        // example, stack ["Library", "Images"] gives ResourceElement/Library/Images and
        // "Library.Images". The single module category "com.example" gives
        // ScriptModule/com/example and the same dotted text.
        CategoryElement[] stack = PackageImporterHelper.findCategoryStackForObject(element, factory);
        File dir = new File(sourceDir, type);
        StringBuilder categoryPath = new StringBuilder();
        for (CategoryElement category : stack) {
            if (categoryPath.length() > 0) {
                categoryPath.append('.');
            }
            categoryPath.append(category.getName());
            // split takes a regular expression, so the dot is escaped to split on a literal dot.
            // Each segment is passed through toFilename before it becomes a directory.
            for (String segment : category.getName().split("\\.")) {
                dir = new File(dir, FileNameHelper.toFilename(segment));
            }
        }
        String baseName = FileNameHelper.toFilename(element.getName());

        Properties info = new Properties();
        setProperty(info, "id", element.getId());
        setProperty(info, "type", type);
        setProperty(info, "name", element.getName());
        setProperty(info, "version", element.getVersion());
        setProperty(info, "categoryPath", categoryPath.toString());
        // allowedOperations is written only for objects that carry them; other types get no such
        // key.
        if (element instanceof IOperationsVerifier) {
            setProperty(info, "allowedOperations", ((IOperationsVerifier) element).getAllowedOperations());
        }

        // NAME.xml is the default content file and the info file is named after NAME. The resource
        // and web view branches below replace one or both.
        File content = new File(dir, baseName + ".xml");
        String infoName = baseName;
        if (element instanceof Workflow) {
            Workflow workflow = (Workflow) element;
            // The content is loaded before the description and the XML are read, so both come from
            // the server's current state.
            workflow.loadContent();
            setProperty(info, "description", workflow.getDescription());
            writeText(content, new XmlWorkflowContentWriter().getXmlContentFromWorkflow(workflow));
        } else if (element instanceof ScriptModule) {
            ScriptModule action = (ScriptModule) element;
            action.loadContent();
            setProperty(info, "description", action.getDescription());
            writeText(content, XmlScriptModuleWriter.getXmlString(action));
        } else if (element instanceof ConfigurationElement) {
            ConfigurationElement config = (ConfigurationElement) element;
            config.loadContent();
            setProperty(info, "description", config.getDescription());
            // The export option decides whether the configuration's attribute values go into the
            // XML.
            writeText(content, new XmlConfigurationElementContentWriter(options.isExportConfigurationAttributeValues())
                    .getXmlContentFromConfigurationElement(config));
        } else if (element instanceof PolicyTemplate) {
            PolicyTemplate template = (PolicyTemplate) element;
            setProperty(info, "description", template.getDescription());
            writeText(content, new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(template, false));
        } else if (element instanceof ResourceElement) {
            ResourceElement resource = (ResourceElement) element;
            resource.loadContent();
            setProperty(info, "description", resource.getDescription());
            setProperty(info, "mimetype", resource.getMimeType());
            // A resource keeps its own name as its file, so "logo.png" is written as logo.png with
            // info logo.png.element_info.xml.
            content = new File(dir, baseName);
            FileUtils.writeByteArrayToFile(content, resource.getResourceElementContent().getContent());
        } else if (element instanceof WebView) {
            WebView webView = (WebView) element;
            webView.loadContent();
            setProperty(info, "description", webView.getDescription());
            // For a web view the info file takes the archive's name:
            // NAME.webview.element_info.xml.
            infoName = baseName + WEB_VIEW_SUFFIX;
            content = new File(dir, infoName);
            FileUtils.writeByteArrayToFile(content, new WebViewArchiver().archiveWebView(webView));
        } else {
            // An unknown type gets neither content, info nor history, because of the return.
            log.warn("Element " + element + " of unknown type, not written");
            return;
        }
        // Reached only by the six known types, after their content has been written.
        storeProperties(new File(dir, infoName + INFO_SUFFIX), info);

        // Needs both the option and an IVersionable element. A null history writes nothing, and
        // the items are loaded before the history is turned into XML.
        if (options.isExportVersionHistory() && element instanceof IVersionable) {
            VersionHistory history = ((IVersionable) element).getVersionHistory();
            if (history != null) {
                history.loadItemsContent();
                writeText(new File(dir, baseName + HISTORY_SUFFIX), history.getXmlContent());
            }
        }
    }

    /**
     * The pom of a package project: its package phase runs the "package" goal of the package plug-in,
     * with the export's allowed operations, signing with keystore.jks of the local repository and the
     * keystorePassword property.
     */
    private void writePom(File baseDir, Package pkg) throws IOException {
        // For example, a package named "My Package" gives the artifactId "My-Package", as long as
        // toFilename leaves the space in.
        String artifactId = FileNameHelper.toFilename(pkg.getName()).replace(' ', '-');
        // A package without a version gets 1.0.0 in the pom.
        String version = pkg.getVersion() == null ? "1.0.0" : pkg.getVersion();
        // Every value taken from the package or options is escaped with xmlText, and the
        // description element is left out when there is none. ${keystorePassword} is left as
        // written for Maven to fill from a property at build time.
        String pom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n"
                + "  <modelVersion>4.0.0</modelVersion>\n"
                + "  <groupId>package</groupId>\n"
                + "  <artifactId>" + xmlText(artifactId) + "</artifactId>\n"
                + "  <version>" + xmlText(version) + "</version>\n"
                + "  <packaging>pom</packaging>\n"
                + "  <name>" + xmlText(pkg.getName()) + "</name>\n"
                + (pkg.getDescription() == null ? "" : "  <description>" + xmlText(pkg.getDescription()) + "</description>\n")
                + "  <build>\n"
                + "    <plugins>\n"
                + "      <plugin>\n"
                + "        <groupId>ch.dunes</groupId>\n"
                + "        <artifactId>vso</artifactId>\n"
                + "        <version>1.0-SNAPSHOT</version>\n"
                + "        <configuration><allowedMask>" + xmlText(options.getAllowedOperations()) + "</allowedMask>"
                + "<keystorePassword>${keystorePassword}</keystorePassword></configuration>\n"
                + "        <executions><execution><goals><goal>package</goal></goals></execution></executions>\n"
                + "      </plugin>\n"
                + "    </plugins>\n"
                + "  </build>\n"
                + "</project>\n";
        writeText(new File(baseDir, "pom.xml"), pom);
    }

    /**
     * & is replaced first, so the entities made by the two later replacements are not escaped
     * again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left alone because the result
     * only goes into element text.
     */
    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void writeText(File file, String text) throws IOException {
        // Commons IO creates missing parent directories, which is how the category directories
        // come into being.
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static void storeProperties(File file, Properties props) throws IOException {
        // Properties are stored to XML in memory with no comment, then written through FileUtils
        // so that missing parent directories such as META-INF are created.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.storeToXML(out, null, "UTF-8");
        FileUtils.writeByteArrayToFile(file, out.toByteArray());
    }
}
