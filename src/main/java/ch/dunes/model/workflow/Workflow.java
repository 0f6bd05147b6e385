package ch.dunes.model.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * A workflow. Its own fields (name, category, version, lock...) travel with it; its content (the
 * schema: items, notes, start, parameters, attributes and presentation) is an XML document read
 * from the factory, and parsed, when first needed (loadContent). The schema links items by name:
 * the root item is the first one run, the default error handler the one run when an item fails
 * without catching its error. The executions of the workflow (its tokens) are read when first
 * asked for.
 */
public class Workflow extends DunesObject implements IVersionable, IPackageable, IOperationsVerifier, ILockable,
		IDunesObjectContentHolder, IAccessRightsOwner {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String version;
	private String allowedOperations;
	private String objectName;
	private String iconId;
	private String referenceTypes;
	private boolean locked;
	private String workflowCategoryId;

	/**
	 * Transient fields are not serialized: after deserialization they are null, false or zero, and
	 * are read again when first needed.
	 */
	private transient WorkflowCategory workflowCategory;
	private transient VersionHistory versionHistory;
	private transient IContentApproval workflowContent;
	private transient List<WorkflowToken> workflowTokens;

	// the schema, read from the content
	private transient boolean contentLoaded;
	private transient String rootItemName;
	private transient String defaultErrorHandlerItemName;
	private transient String defaultErrorHandlerExceptionBindingName;
	private transient double startX;
	private transient double startY;
	private transient int restartMode;
	private transient int resumeFromFailedMode;
	private transient Vector<WorkflowItem> workflowItems;
	private transient List<WorkflowNote> workflowNotes;
	private transient List<ScriptModuleParameter> parameters;
	private transient List<ScriptModuleParameter> outParameters;
	private transient List<Attribute> attributes;
	private transient ParameterPresentation presentation;

	public Workflow(String id) {
		super(id);
	}

	public Workflow(IObjectFactory factory, String id) {
		super(factory, id);
	}

	@Override
	public String getDunesObjectName() {
		return "Workflow";
	}

	// own fields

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

	/**
	 * The name under which the workflow is known to management tools, e.g.
	 * "workflow:name=generic".
	 */
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Id of the resource element used as the workflow's icon.
	 */
	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	/**
	 * The types of the objects the workflow can be started on, as "(type1)(type2)".
	 */
	public String getReferenceTypes() {
		return referenceTypes;
	}

	public void setReferenceTypes(String referenceTypes) {
		this.referenceTypes = referenceTypes;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	// category

	public String getWorkflowCategoryId() {
		return workflowCategoryId;
	}

	public void setWorkflowCategoryId(String workflowCategoryId) {
		this.workflowCategoryId = workflowCategoryId;
		// Drops the category read for the old id, so getWorkflowCategory reads the new one.
		workflowCategory = null;
	}

	public WorkflowCategory getWorkflowCategory() {
		if (workflowCategory == null) {
			// Only a found category is kept. Without one, the lookup runs again on every call.
			workflowCategory = ModelQueryHelper.findById(getFactory(), "WorkflowCategory", workflowCategoryId);
		}
		return workflowCategory;
	}

	@Override
	public IAccessRightsOwner getAccessRightsParent() {
		return getWorkflowCategory();
	}

	public void setWorkflowCategory(WorkflowCategory workflowCategory) {
		this.workflowCategory = workflowCategory;
		// Keeps the id in step with the object; null clears both.
		workflowCategoryId = workflowCategory == null ? null : workflowCategory.getId();
	}

	/**
	 * The path of the workflow's category ("Library/Sub"); empty without category.
	 */
	public String getCategoryPath() {
		return getWorkflowCategory() == null ? "" : getWorkflowCategory().getPath();
	}

	@Override
	public ModelObjectHandle getParentObjectHandle() {
		// The handle holds a null id when the workflow has no category.
		return new ModelObjectHandle("WorkflowCategory", workflowCategoryId);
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

	// executions

	/**
	 * The executions of this workflow, read from the factory when first asked for.
	 */
	public List<WorkflowToken> getWorkflowTokens() throws RemoteException, DunesServerException {
		if (workflowTokens == null) {
			// Without id or without a VSO factory, an empty list is returned but not kept: the
			// next call tries again, and changes to this list are lost.
			if (getId() == null || !(getFactory() instanceof IVSOFactory)) {
				return new Vector<WorkflowToken>();
			}
			DunesQuery query = new DunesQuery(new QueryExpressionEqual("workflowId", getId()));
			// Copied into a Vector and kept until invalidateWorkflowTokens or invalidate.
			workflowTokens = new Vector<WorkflowToken>(((IVSOFactory) getFactory()).findForQuery("WorkflowToken", query).getElements());
		}
		return workflowTokens;
	}

	public void invalidateWorkflowTokens() {
		workflowTokens = null;
	}

	// content

	/**
	 * The content of the workflow, read from the factory when first needed; a workflow the
	 * factory holds no content for (or without factory) gets an empty one.
	 */
	public IContentApproval getWorkflowContent() {
		if (workflowContent == null) {
			if (getFactory() != null && getId() != null) {
				// load may give no content. In that case, and without factory or id, the empty
				// content below is used.
				workflowContent = DunesObjectContent.load(this, new DunesObjectContent(getId()));
			}
			if (workflowContent == null) {
				workflowContent = new DunesObjectContent(getId());
			}
		}
		return workflowContent;
	}

	public IDunesObjectContent getDunesObjectContent() {
		return (IDunesObjectContent) getWorkflowContent();
	}

	/**
	 * Starts an empty content and an empty schema, for a workflow not read from the factory.
	 */
	public void initWorkflowContent() {
		// Marks the empty schema as read, so a later loadContent does not replace it with the
		// stored content.
		workflowContent = new DunesObjectContent(getId());
		resetSchema();
	}

	/**
	 * Replaces the XML of the content; the schema is not read again.
	 */
	public void setXmlContent(String xml) {
		// contentLoaded stays true, so loadContent does not parse this XML; the schema in memory
		// and the XML may differ until saveWorkflowContent writes the XML from the schema.
		getWorkflowContent().setXmlContent(xml);
	}

	/**
	 * Reads the schema from the content, unless already read.
	 */
	public void loadContent() {
		if (contentLoaded) {
			return;
		}
		// resetSchema sets contentLoaded before parsing. The reader fills the schema through
		// setters that call checkContent, and these must not start loadContent again. A parse that
		// fails part way leaves a partly filled schema that counts as read.
		resetSchema();
		String xml = getWorkflowContent().getXmlContent();
		// Null or empty XML leaves the empty schema.
		if (xml != null && xml.length() > 0) {
			new XmlWorkflowContentReader().loadWorkflowFromDBContent(this, xml);
		}
	}

	private void checkContent() {
		if (!contentLoaded) {
			loadContent();
		}
	}

	/**
	 * Starts an empty schema, as read.
	 */
	void resetSchema() {
		contentLoaded = true;
		rootItemName = null;
		defaultErrorHandlerItemName = null;
		defaultErrorHandlerExceptionBindingName = null;
		startX = 0;
		startY = 0;
		restartMode = 0;
		resumeFromFailedMode = 0;
		workflowItems = new Vector<WorkflowItem>();
		workflowNotes = new Vector<WorkflowNote>();
		parameters = new Vector<ScriptModuleParameter>();
		outParameters = new Vector<ScriptModuleParameter>();
		attributes = new Vector<Attribute>();
		presentation = new ParameterPresentation();
	}

	/**
	 * Writes the schema into the content and stores the workflow with its content.
	 */
	public void saveWorkflowContent() throws RemoteException, DunesServerException {
		// Parses the stored content first if not yet read, so saving an untouched workflow writes
		// back its schema, not an empty one.
		checkContent();
		// The factory must be an IWorkflowFactory: it is cast for the update that follows.
		setXmlContent(new XmlWorkflowContentWriter().getXmlContentFromWorkflow(this));
		((IWorkflowFactory) getFactory()).updateWorkflowWithContent(this, getWorkflowContent());
	}

	public void saveContent() throws RemoteException, DunesServerException {
		saveWorkflowContent();
	}

	/**
	 * Drops the content, schema, category, history and executions read, to read them again.
	 */
	@Override
	public void invalidate() {
		// Schema changes not saved are lost. The schema fields are rebuilt by resetSchema on the
		// next access, because contentLoaded is false.
		workflowContent = null;
		contentLoaded = false;
		workflowCategory = null;
		versionHistory = null;
		workflowTokens = null;
	}

	// schema: items

	public Vector<WorkflowItem> getWorkflowItems() {
		checkContent();
		// The live list: items added here skip the naming and linking of insertWorkflowItem.
		return workflowItems;
	}

	public WorkflowItem findItemWithName(String itemName) {
		// A null name never matches, so a null root or error handler name gives no item.
		if (itemName == null) {
			return null;
		}
		for (WorkflowItem item : getWorkflowItems()) {
			if (itemName.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Adds the item to the schema. An item without name, or named like another item, gets the
	 * first free name "itemN". Adding an item already in the schema does nothing.
	 */
	public void insertWorkflowItem(WorkflowItem item) {
		Vector<WorkflowItem> items = getWorkflowItems();
		// contains compares with equals.
		if (items.contains(item)) {
			return;
		}
		// The first free name is taken, so gaps are filled. With item0 and item2 in the schema,
		// the new item gets item1. Links in other items to the name it had are not changed.
		if (item.getName() == null || findItemWithName(item.getName()) != null) {
			int index = 0;
			while (findItemWithName("item" + index) != null) {
				index++;
			}
			item.setName("item" + index);
		}
		item.setWorkflow(this);
		items.add(item);
	}

	/**
	 * Removes the item from the schema, with every link to it: out, catch and alternative
	 * links, switch cases, the root item and the default error handler.
	 */
	public void removeWorkflowItem(WorkflowItem item) {
		// Only an item in the schema (by equals) is unlinked; any other item is left as it is.
		if (!getWorkflowItems().remove(item)) {
			return;
		}
		String itemName = item.getName();
		if (itemName != null) {
			// The item itself is already out of the list, so its own links are kept.
			for (WorkflowItem other : workflowItems) {
				other.unlink(itemName);
			}
			if (itemName.equals(rootItemName)) {
				rootItemName = null;
			}
			if (itemName.equals(defaultErrorHandlerItemName)) {
				defaultErrorHandlerItemName = null;
			}
		}
		item.setWorkflow(null);
	}

	public String getRootItemName() {
		checkContent();
		return rootItemName;
	}

	public void setRootItemName(String rootItemName) {
		// Setters read the schema first, so a later first read cannot overwrite the value set
		// here.
		checkContent();
		this.rootItemName = rootItemName;
	}

	/**
	 * The item the workflow starts with; null when the start is not linked.
	 */
	public WorkflowItem getRootWorkflowItem() {
		return findItemWithName(getRootItemName());
	}

	public String getDefaultErrorHandlerItemName() {
		checkContent();
		return defaultErrorHandlerItemName;
	}

	public void setDefaultErrorHandlerItemName(String defaultErrorHandlerItemName) {
		checkContent();
		this.defaultErrorHandlerItemName = defaultErrorHandlerItemName;
	}

	/**
	 * The attribute the default error handler receives the error in.
	 */
	public String getDefaultErrorHandlerExceptionBindingName() {
		checkContent();
		return defaultErrorHandlerExceptionBindingName;
	}

	public void setDefaultErrorHandlerExceptionBindingName(String name) {
		checkContent();
		this.defaultErrorHandlerExceptionBindingName = name;
	}

	public double getStartX() {
		checkContent();
		return startX;
	}

	public double getStartY() {
		checkContent();
		return startY;
	}

	/**
	 * Place of the start on the schema.
	 */
	public void setStartLocation(double x, double y) {
		checkContent();
		startX = x;
		startY = y;
	}

	// schema: notes

	public List<WorkflowNote> getWorkflowNotes() {
		checkContent();
		return workflowNotes;
	}

	public void removeWorkflowNote(WorkflowNote note) {
		getWorkflowNotes().remove(note);
	}

	// schema: run modes

	/**
	 * 0: a run interrupted by a server restart is not resumed, 1: it is.
	 */
	public int getRestartMode() {
		checkContent();
		return restartMode;
	}

	public void setRestartMode(int restartMode) {
		checkContent();
		this.restartMode = restartMode;
	}

	/**
	 * 0: the server's default, 1: a failed run may be resumed, 2: it may not.
	 */
	public int getResumeFromFailedMode() {
		checkContent();
		return resumeFromFailedMode;
	}

	public void setResumeFromFailedMode(int resumeFromFailedMode) {
		checkContent();
		this.resumeFromFailedMode = resumeFromFailedMode;
	}

	// schema: variables

	/**
	 * The input parameters; changes to the list are kept.
	 */
	public List<ScriptModuleParameter> getParameters() {
		checkContent();
		return parameters;
	}

	public void setParameters(Collection<ScriptModuleParameter> parameters) {
		checkContent();
		// A List is kept as given, not copied, so the caller's later changes show here. Any other
		// collection is copied, and null gives an empty list.
		this.parameters = toList(parameters);
	}

	public List<ScriptModuleParameter> getOutParameters() {
		checkContent();
		return outParameters;
	}

	public void setOutParameters(Collection<ScriptModuleParameter> outParameters) {
		checkContent();
		this.outParameters = toList(outParameters);
	}

	public List<Attribute> getAttributes() {
		checkContent();
		return attributes;
	}

	public void setAttributes(Collection<Attribute> attributes) {
		checkContent();
		this.attributes = toList(attributes);
	}

	private static <T> List<T> toList(Collection<T> values) {
		if (values == null) {
			return new Vector<T>();
		}
		return values instanceof List ? (List<T>) values : new Vector<T>(values);
	}

	/**
	 * True when no input, output or attribute other than the original one is named so (case
	 * ignored): the name may be given to the original, or to a new variable when it is null.
	 */
	public boolean checkDuplicateParameterName(IParameter original, String newName) {
		// Case is ignored: "Name" is taken when "name" exists. A null newName matches nothing, so
		// the result is true.
		return isFree(getParameters(), original, newName) && isFree(getOutParameters(), original, newName)
				&& isFree(getAttributes(), original, newName);
	}

	private static boolean isFree(Collection<? extends IParameter> variables, IParameter original, String newName) {
		for (IParameter variable : variables) {
			// The original is found by identity, not equals. Variables without name never clash.
			if (variable != original && variable.getName() != null && variable.getName().equalsIgnoreCase(newName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The form the inputs are asked with.
	 */
	public ParameterPresentation getPresentation() {
		checkContent();
		return presentation;
	}

	public void setPresentation(ParameterPresentation presentation) {
		checkContent();
		this.presentation = presentation;
	}
}
