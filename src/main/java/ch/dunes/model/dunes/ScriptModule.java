package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.xml.XmlScriptModuleParameterReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleParameterWriter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * An action: a script with typed parameters and a result type, filed in a module (its category).
 * The parameters travel as XML (xmlParameterString) and are read from it when first needed;
 * saveParameters writes them back. The script is in the content, and the content, the category
 * and the version history are read from the factory when first needed.
 */
public class ScriptModule extends DunesObject implements IPackageable, IVersionable, ILockable, IOperationsVerifier,
        IDunesObjectContentHolder, IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String resultType;
    private String version;
    private String allowedOperations;
    private boolean locked;
    private String scriptModuleCategoryId;

    /** the parameters as written by saveParameters */
    public String xmlParameterString;

    private transient Vector<ScriptModuleParameter> parameters;
    private transient ScriptModuleCategory scriptModuleCategory;
    private transient IContentApproval scriptModuleContent;
    private transient VersionHistory versionHistory;

    public ScriptModule(String id) {
        super(id);
    }

    public ScriptModule(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageableId() {
        return getId();
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** "name(type1 param1, type2 param2) : resultType" */
    public String getSignature() {
        // A null name or result type is written as "null".
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('(');
        for (Iterator<ScriptModuleParameter> it = getParameters().iterator(); it.hasNext();) {
            ScriptModuleParameter p = it.next();
            // The separator goes only between parameters: no parameters give "name() :
            // resultType".
            sb.append(p.getType()).append(' ').append(p.getName()).append(it.hasNext() ? ", " : "");
        }
        return sb.append(") : ").append(resultType).toString();
    }

    // category

    public String getScriptModuleCategoryId() {
        return scriptModuleCategoryId;
    }

    public void setScriptModuleCategoryId(String scriptModuleCategoryId) {
        this.scriptModuleCategoryId = scriptModuleCategoryId;
        // Clearing the cached category makes the next lookup use the new id.
        scriptModuleCategory = null;
    }

    public ScriptModuleCategory getScriptModuleCategory() {
        if (scriptModuleCategory == null) {
            scriptModuleCategory = ModelQueryHelper.findById(getFactory(), "ScriptModuleCategory", scriptModuleCategoryId);
        }
        return scriptModuleCategory;
    }

    @Override
    public IAccessRightsOwner getAccessRightsParent() {
        return getScriptModuleCategory();
    }

    public void setScriptModuleCategory(ScriptModuleCategory category) {
        scriptModuleCategory = category;
        // Keeps the id in step with the object, since the lookup and getParentObjectHandle use
        // only the id.
        scriptModuleCategoryId = category == null ? null : category.getId();
    }

    public String getScriptModuleCategoryName() {
        return getScriptModuleCategory() == null ? null : getScriptModuleCategory().getName();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // Built from the id alone, without reading the category.
        return new ModelObjectHandle("ScriptModuleCategory", scriptModuleCategoryId);
    }

    // parameters

    /** The parameters in signature order; changes to the collection are kept by saveParameters. */
    public Collection getParameters() {
        // Parsed once; a null XML, or one the reader gives no parameters for, leaves an empty
        // collection, never null.
        if (parameters == null) {
            parameters = new Vector<ScriptModuleParameter>();
            if (xmlParameterString != null) {
                XmlScriptModuleParameterReader reader = new XmlScriptModuleParameterReader();
                reader.readFromXml(xmlParameterString);
                if (reader.getParameters() != null) {
                    parameters.addAll(reader.getParameters());
                }
            }
        }
        return parameters;
    }

    public void setParameters(Vector parameters) {
        // The vector itself is kept, not a copy, and the XML is rewritten at once. With null,
        // saveParameters reads the old XML again, so the parameters stay as they were.
        this.parameters = parameters;
        saveParameters();
    }

    /** Writes the parameters into xmlParameterString. */
    public void saveParameters() {
        // No parameters give "<parameters></parameters>", not null.
        StringBuffer xml = new StringBuffer("<parameters>");
        XmlScriptModuleParameterWriter writer = new XmlScriptModuleParameterWriter();
        for (Object parameter : getParameters()) {
            xml.append(writer.writeAsXml(parameter));
        }
        xmlParameterString = xml.append("</parameters>").toString();
    }

    /** True when no other parameter than the original one is named so. */
    public boolean checkDuplicateParameterName(IParameter original, String name) {
        for (Object o : getParameters()) {
            // The original is skipped by identity, not by equals. Every parameter must have a
            // name.
            if (o != original && ((IParameter) o).getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    // content

    public IContentApproval getScriptModuleContent() {
        // Without a factory nothing is loaded and the content stays null, as does
        // getDunesObjectContent.
        if (scriptModuleContent == null && getFactory() != null) {
            scriptModuleContent = DunesObjectContent.load(this, new DunesObjectContent(getId()));
        }
        return scriptModuleContent;
    }

    public void setScriptModuleContent(IContentApproval content) {
        scriptModuleContent = content;
    }

    public IDunesObjectContent getDunesObjectContent() {
        // The content must implement IDunesObjectContent, or the cast throws.
        return (IDunesObjectContent) getScriptModuleContent();
    }

    /** Starts an empty content, for a module not read from the factory. */
    public void initScriptModuleContent() {
        // For a new module the id, and so the content's id, is null.
        scriptModuleContent = new DunesObjectContent(getId());
    }

    /** Reads the parameters from xmlParameterString again, and the content if not read yet. */
    public void loadContent() {
        // Clearing first makes getParameters parse the XML again, dropping edits not saved.
        parameters = null;
        getParameters();
        getScriptModuleContent();
    }

    // versions

    public VersionHistory getVersionHistory() {
        if (versionHistory == null) {
            versionHistory = VersionHistoryHelper.readVersionHistory(this);
        }
        return versionHistory;
    }

    public void setVersionHistory(VersionHistory versionHistory) {
        this.versionHistory = versionHistory;
    }

    /** Drops the content, parameters and history read, to read them again. */
    @Override
    public void invalidate() {
        // The category stays cached; only setScriptModuleCategoryId or setScriptModuleCategory
        // change it. The parameters are read again from xmlParameterString, losing edits not
        // saved.
        scriptModuleContent = null;
        parameters = null;
        versionHistory = null;
    }
}
