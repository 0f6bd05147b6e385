/*
 * Models one row of the package import table, pairing an object read from the package file with
 * its matching object on the server, if one is found, through a PackageImportElement that holds
 * both and the import flag. fetchServerObject should run first to load the server object, then
 * setup, which attaches a version history and preselects newer objects. getVersionComparison
 * computes the file-versus-server result once and caches it, and the display methods turn the two
 * objects into icon and title cells, a status icon and sort keys. Subclasses can override the
 * allow and lock hooks, which return constants here.
 */
package ch.dunes.gui.pkg;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IPackageable;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is part of the import package screen model. This class represents one
 * single row in the import screen. One import row is associated to only one
 * DuNeS object.
 * 
 */
public class ImportRow {

    /**
     * Icons are loaded once per class and shared by all rows; the private ones mark the object
     * type in a cell, the public ones are status icons picked by getComparisonValue.
     */
    private final static ImageIcon _workflowIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");

    private final static ImageIcon _policyTemplateIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/Policy-template16x.png");

    private final static ImageIcon _scriptModuleIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/action_vco5.1_small.png");

    private final static ImageIcon _WebViewIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/Web-view16x.png");

    private final static ImageIcon _resourceElementIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/resourceElement_16x16.png");

    private final static ImageIcon _configurationElementIcon = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/Config-element16x.png");

    public final static Icon _importObfuscated = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-obfuscated-16x16.png");

    public final static Icon _importEnable = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-enable-16x16.png");

    public final static Icon _importDisable = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-disable-16x16.png");

    public final static Icon _importSmaller = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-smaller-16x16.png");

    public final static Icon _importSame = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-same-16x16.png");

    public final static Icon _importLocked = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/pkg/import-locked-16x16.png");

    public static final Icon _locallyModified = UIUtils.getIconImage(ImportRow.class,
        "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");

    /**
     * Holds the package object, the server object, the import flag, the encrypted flag and the
     * categories; every accessor below reads or writes through it.
     */
    private PackageImportElement importingElement;

    /**
     * Cached result of getVersionComparison; null means not yet computed.
     */
    private Integer versionComparison;

    /**
     * Leaves importingElement null, so only getFileDisplayValue copes with such a row; the other
     * methods dereference the element.
     */
    protected ImportRow() {
    }

    public ImportRow(PackageImportElement en) {
        this();
        importingElement = en;
    }

    /**
     * Attaches a version history to the object to import and preselects it for
     * import when it is newer than the server one and the import is allowed
     */
    public void setup() {
        // Versionable objects always get a history: the one read from the package, or an empty one
        // keyed by the object's id, so the history comparison in getVersionComparison has
        // something to compare.
        if (importingElement.getToImportObject() instanceof IVersionable) {
            VersionHistory vh = importingElement.getToImportVersionHistory();
            if (vh == null)
                vh = new VersionHistory(importingElement.getToImportObject().getId());
            ((IVersionable) importingElement.getToImportObject()).setVersionHistory(vh);
        }

        // Only a file object rated newer (1) is ticked, and only when the import is allowed; equal
        // or older ones keep whatever flag the element already had.
        if (getVersionComparison() == 1) if (isImportAllowed()) importingElement
            .setImportIt(true);
    }

    public boolean isImporting() {
        return importingElement.isImportIt();
    }

    public void setImporting(boolean val) {
        // A request is silently ignored when the row is not modifiable, so a locked row keeps its
        // flag.
        if (isModifiable()) {
            importingElement.setImportIt(val);
        }
    }

    public DunesObject getFileObject() {
        return importingElement.getToImportObject();
    }

    /**
     * Calls getVersion by reflection, so it works on any type that has that method; any failure is
     * printed and treated as no version. Example: "1.2.0" gives "[1.2.0]", while null or empty
     * gives "".
     */
    private String getVersionTitle(Object ver) {
        String version = null;
        try {
            Method m = ver.getClass().getMethod("getVersion");
            version = (String) m.invoke(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (version != null && version.length() > 0) {
            return "[" + version + "]";
        } else {
            return "";
        }
    }

    /**
     * Returns a two-element array, icon then title, for the table cell renderer. A type not listed
     * here yields both entries null.
     */
    private Object[] getCellDisplay(DunesObject obj, boolean obfuscated) {
        ImageIcon i = null;
        String title = null;

        if (obj instanceof PolicyTemplate) {
            i = _policyTemplateIcon;
            title = ((PolicyTemplate) obj).getName() + " " + this.getVersionTitle(obj);
        } else if (obj instanceof Workflow) {
            i = _workflowIcon;
            title = ((Workflow) obj).getName() + " " + this.getVersionTitle(obj);
        } else if (obj instanceof ScriptModule) {
            i = _scriptModuleIcon;
            ScriptModule sm = (ScriptModule) obj;
            // A script module bound to a factory with a category shows that category; otherwise
            // the first category of the package entry is used, e.g. "com.acme.util / doThing
            // [1.0.0]".
            if (sm.getFactory() != null && sm.getScriptModuleCategory() != null) {
                title = sm.getScriptModuleCategory().getName() + " / " + sm.getName() + " " + getVersionTitle(obj);
            } else {
                title = getUniqueCategoryName() + " / " + sm.getName() + " " + getVersionTitle(obj);
            }
        } else if (obj instanceof WebView) {
            i = _WebViewIcon;
            title = ((WebView) obj).getName() + " " + getVersionTitle(obj);
        } else if (obj instanceof ResourceElement) {
            i = _resourceElementIcon;
            title = ((ResourceElement) obj).getName() + " " + getVersionTitle(obj);
        } else if (obj instanceof ConfigurationElement) {
            i = _configurationElementIcon;
            title = ((ConfigurationElement) obj).getName() + " " + getVersionTitle(obj);
        }

        // With a null title the concatenation gives "null [Encrypted]", as Java turns null into
        // the text "null".
        if (obfuscated) title += " [Encrypted]";

        return new Object[] { i, title };
    }

    /**
     * Same type dispatch as getCellDisplay but only the bare name; a type not listed gives null.
     */
    private String getFileObjectName() {
        Object obj = getFileObject();
        if (obj instanceof PolicyTemplate) {
            return ((PolicyTemplate) obj).getName();
        } else if (obj instanceof Workflow) {
            return ((Workflow) obj).getName();
        } else if (obj instanceof ScriptModule) {
            return ((ScriptModule) obj).getName();
        } else if (obj instanceof WebView) {
            return ((WebView) obj).getName();
        } else if (obj instanceof ConfigurationElement) {
            return ((ConfigurationElement) obj).getName();
        } else if (obj instanceof ResourceElement) {
            return ((ResourceElement) obj).getName();
        }
        return null;
    }

    /**
     * Mirror of getFileObjectName for the server-side object held by the element.
     */
    private String getServerObjectName() {
        Object obj = importingElement.getFactoryObject();
        if (obj instanceof PolicyTemplate) {
            return ((PolicyTemplate) obj).getName();
        } else if (obj instanceof Workflow) {
            return ((Workflow) obj).getName();
        } else if (obj instanceof ScriptModule) {
            return ((ScriptModule) obj).getName();
        } else if (obj instanceof WebView) {
            return ((WebView) obj).getName();
        } else if (obj instanceof ConfigurationElement) {
            return ((ConfigurationElement) obj).getName();
        } else if (obj instanceof ResourceElement) {
            return ((ResourceElement) obj).getName();
        }
        return null;
    }

    public boolean isImportAllowed() {
        return true;
    }

    public Object getFileDisplayValue() {
        if (importingElement != null) {
            return getCellDisplay(getFileObject(), importingElement.isCrypted());
        }
        return "";
    }

    public Object getServerDisplayValue() {
        // No server object yet, or none found, shows an empty cell.
        if (importingElement.getFactoryObject() != null) {
            return getCellDisplay(importingElement.getFactoryObject(), isDatabaseObjectObfuscated());
        }
        return "";
    }

    public Object getComparisonValue() {
        // The checks run in priority order: locked, then older-than-server, then the overriding
        // hook, and only then the import flag picks enabled or disabled.
        if (!isImportAllowed()) return _importLocked;

        int type = getVersionComparison();
        if (type == -1) {
            return _importSmaller;
        }

        if (isObfuscationOveriding()) {
            return _importObfuscated;
        }

        if (isImporting()) {
            return _importEnable;
        } else {
            return _importDisable;
        }
    }

    public void fetchServerObject(IVSOFactoryClient factory) {
        // Runs only while no server object is stored, so repeated calls do not query the server
        // again.
        if (importingElement.getFactoryObject() == null) {
            DunesObject databaseObject = null;

            try {
                DunesObject fObject = getFileObject();
                // Script modules are looked up by the first package category name plus the module
                // name; every other type is found by building its URI and resolving it against the
                // factory in the remote context.
                if (fObject instanceof ScriptModule) {
                    String module = getUniqueCategoryName();
                    String actionName = ((ScriptModule) fObject).getName();
                    databaseObject = factory.getScriptModule(module, actionName);

                } else {
                    URI uri = URIGenerator.toUri(fObject);
                    databaseObject = (DunesObject) URIGenerator.fromUri(uri, factory, ConvertorContext.REMOTE_CONTEXT);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DunesServerException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                // Every failure is printed and leaves databaseObject null, so a null is stored and
                // the next call will try again.
                ex.printStackTrace();
            }

            importingElement.setFactoryObject(databaseObject);

        }
    }

    /**
     * @return -1 if the file object is older, 0 if equal, 1 if newer
     */
    public int getVersionComparison() {
        // Computed on the first call only. If the server object has not been fetched yet, it is
        // not IPackageable, so 1 is cached and later fetches will not change it.
        if (this.versionComparison == null) {
            int type = 1;

            // Only reached with a server object; the file object is then cast without a check, so
            // it must also be IPackageable and IVersionable.
            if (getServerObject() instanceof IPackageable) {
                String vDb = ((IPackageable) getServerObject()).getVersion();
                String vFile = ((IPackageable) getFileObject()).getVersion();

                // The version-string result survives only when both histories exist and the file
                // history can update the server history; every other branch overwrites it.
                int cmp = PackageHelper.compareVersion(vFile, vDb);
                type = cmp;

                VersionHistory vhFile = ((IVersionable) getFileObject()).getVersionHistory();
                VersionHistory vhServer = ((IVersionable) getServerObject()).getVersionHistory();
                // Example: neither side has a history gives 0 whatever the version strings say;
                // only the file has one gives 1; only the server has one gives -1.
                if (vhServer == null && vhFile == null) {
                    type = 0;
                } else if (vhServer == null && vhFile != null) {
                    type = 1;
                } else if (vhServer != null && vhFile == null) {
                    type = -1;

                } else {
                    // If the versionHistories on packageFile does not contain the versionHistories on server, must do not import
                    if (!vhFile.canUpdate(vhServer.getVersionHistoryItems())) {
                        type = -1;
                    }
                }
            }
            this.versionComparison = new Integer(type);
        }
        return this.versionComparison.intValue();
    }

    /**
     * Null for objects that are not IPackageable; getVersionDB does the same for the server
     * object.
     */
    public String getVersionFile() {
        if (getFileObject() instanceof IPackageable) {
            return ((IPackageable) getFileObject()).getVersion();
        }
        return null;
    }

    public String getVersionDB() {
        if (getServerObject() instanceof IPackageable) {
            return ((IPackageable) getServerObject()).getVersion();
        }

        return null;
    }

    /**
     * False when the overriding hook is true or the import is not allowed; setImporting uses this
     * as its gate.
     */
    public boolean isModifiable() {
        if (isObfuscationOveriding()) return false;

        if (!isImportAllowed()) return false;

        return true;
    }

    public boolean isObfuscationOveriding() {
        return false;
    }

    public Comparable getFileComparisonName() {
        // Lowercased so names differing only in case sort together; this needs getFileObjectName
        // to return non-null for the object's type.
        if (getFileObject() != null) {
            return getFileObjectName().toLowerCase();
        }
        return null;
    }

    public Comparable getFileComparisonType() {
        if (getFileObject() != null) {
            return getFileObject().getDunesObjectName();
        }
        return null;
    }

    public byte[] getFileSignature() {
        // Assumes the element carries a signature object for the file entry.
        return importingElement.getToImportSignature().getSignature();
    }

    public boolean isDatabaseObjectObfuscated() {
        return false;
    }

    /**
     * Lowercased sort key of the server object's name, or null when there is no server object.
     */
    public Comparable getServerComparisonName() {

        if (getServerObject() != null) {
            return getServerObjectName().toLowerCase();
        }
        return null;
    }

    public String getFileCategoryDisplayName() {
        return importingElement.getCategoryDisplay();
    }

    public String getServerCategoryDisplayName() {
        Object obj = getServerObject();

        // Policy templates and workflows give the full category path, script modules only the
        // category's own name, and other types null.
        if (obj instanceof PolicyTemplate) {
            return ((PolicyTemplate) obj).getPolicyTemplateCategory().getFullName();
        } else if (obj instanceof Workflow) {
            return ((Workflow) obj).getWorkflowCategory().getFullName();
        } else if (obj instanceof ScriptModule) {
            return ((ScriptModule) obj).getScriptModuleCategory().getName();
        }
        return null;
    }

    public CategoryElement[] getCategories() {
        return importingElement.getToImportCategories();
    }

    public String getUniqueCategoryName() {
        // Precondition: the element has at least one category, otherwise the index throws; script
        // module titles and the server lookup both rely on it.
        return importingElement.getToImportCategories()[0].getName();
    }

    public DunesObject getServerObject() {
        return importingElement.getFactoryObject();
    }

}
