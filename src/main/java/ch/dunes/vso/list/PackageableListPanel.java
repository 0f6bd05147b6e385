/*
 * Lists a mix of packageable model objects (policy templates, policies, workflows, script modules,
 * tasks and packages) in name, type, version and category columns. Each column value comes from a
 * helper that picks its result with an instanceof chain on the object's runtime type, and the same
 * helpers feed display, sorting and search, so what is shown, sorted and matched stays consistent.
 * No information rows are shown for any element.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategoryHelper;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.util.Localizator;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.TaskStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.Icon;

public class PackageableListPanel extends GenericListPanel {

	/**
	 * A separate localizator for the type labels, apart from the inherited _localizator used for
	 * column titles.
	 */
	private static Localizator _localizatorLocal = new Localizator(PackageableListPanel.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
	private static Icon _packageIcon = UIUtils.getIconImage(PackageableListPanel.class, "/ch/dunes/gui/graphics/icons/Package16x.png");

	//////////////////////////////////////////////////////////
	/// GenericListPanel methods overriding
	//////////////////////////////////////////////////////////
	
	@Override
	protected String[] getInformationKeys(Object value) {
		// Empty keys and values mean no information rows for any selected element.
		return new String[] {
		};	}

	@Override
	protected String[] getInformationValues(Object value) {
		return new String[] {
		};
	}

	/**
	 * Unknown columns return null here, unlike the empty string used by the other list panels.
	 */
	protected Comparable getComparisonValue(int column, Object object) {
		switch (column) {
			case 0:
				// Name
				return getObjectName(object);
			case 1:
				// Type
				return getObjectType(object);
			case 2:
				// Version	
				return getObjectVersion(object);
			case 3:
				// Category	
				return getObjectCategory(object);
			default:
				return null;
		}
	}

	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("TYPE_COLUMN"),
			_localizator.getResourceString ("VERSION_COLUMN"),
			_localizator.getResourceString ("CATEGORY_COLUMN")
		};
		return values;
	}

	protected Object getObjectValue(Object value, int column) {
		switch (column) {
			case 0:
				// Name
				return new Object[]{getObjectIcon(value),getObjectName(value)};	
			case 1:
				// Type
				return getObjectType(value);
			case 2:
				// Version	
				return getObjectVersion(value);
			case 3:
				// Category	
				return getObjectCategory(value);
			default:
				return null;
		}
	}

	/**
	 * Tries name, then version, then type, stopping at the first hit; the category column is not
	 * searched.
	 */
	protected boolean matchSearch(Object value, String searchText) {
		// Match on name
		if (matchInputString (getObjectName(value), searchText)) {
			return true;
		}
		// Match on version
		if (matchInputString (getObjectVersion (value), searchText)) {
			return true;
		}
		// Match on type
		if (matchInputString (getObjectType (value), searchText)) {
			return true;
		}
		return false;
	}
	
	public String getObjectName (Object obj) {
		// The name comes from the shared ModelObjectInfo, so objects of any type get a display
		// name.
		return ModelObjectInfo.getSharedInfo ().getDisplayableName (obj);
	}
	
	public String getObjectVersion (Object obj) {
		// Objects that are not IPackageable get an empty version, which sorts and searches as an
		// empty string.
		if (obj instanceof IPackageable) {
				return ((IPackageable)obj).getVersion();
		} else {
			return "";
		}
	}
	
	private Icon getObjectIcon(Object obj) {
		Icon icon = null;
		
		// The first matching instanceof wins, so the order of these checks decides the icon for an
		// object that is an instance of more than one of the types.
		if (obj instanceof PolicyTemplate) {
			icon = PolicyTemplateStateHelper.getIcon((PolicyTemplate)obj, true);
		} else if (obj instanceof Policy) {
			icon = PolicyStateHelper.getPolicyIcon((Policy)obj, false);
		} else if (obj instanceof Workflow) {
			icon = WorkflowStateHelper.getIcon((Workflow)obj, true);
		} else if (obj instanceof ScriptModule) {
			icon = ScriptModuleStateHelper.getIcon((ScriptModule)obj, true);
		} else if (obj instanceof Task) {
			icon = TaskStateHelper.getTaskIcon((Task)obj);
		} else if (obj instanceof Package) {
			icon = _packageIcon;
		}
		return icon;
	}
	
	/**
	 * Only policy templates, workflows and script modules with a non-null category get text; every
	 * other case keeps the empty string.
	 */
	private String getObjectCategory(Object obj) {
		String txt = "";
		
		if (obj instanceof PolicyTemplate) {
			if(((PolicyTemplate)obj).getPolicyTemplateCategory() != null)
				txt = PolicyTemplateCategoryHelper.getFullCategoryDisplay(((PolicyTemplate)obj).getPolicyTemplateCategory());
		} else if (obj instanceof Policy) {
			txt = "";
		} else if (obj instanceof Workflow) {
			if(((Workflow)obj).getWorkflowCategory() != null)
				txt = WorkflowCategoryHelper.getFullCategoryDisplay(((Workflow)obj).getWorkflowCategory());
		} else if (obj instanceof ScriptModule) {
			if(((ScriptModule)obj).getScriptModuleCategory() != null)
				txt = ((ScriptModule)obj).getScriptModuleCategory().getName();
		} else if (obj instanceof Task) {
			txt = "";
		} else if (obj instanceof Package) {
			txt = "";
		}
		return txt;
	}
	
	private String getObjectType(Object obj) {
		// Stays null for any object outside the six listed types, so its type column shows and
		// sorts as null.
		String type = null;
		if (obj instanceof PolicyTemplate) {
			type = _localizatorLocal.getResourceString ("POLICY_TEMPLATE");
		} else if (obj instanceof Policy) {
			type = _localizatorLocal.getResourceString ("POLICY");
		} else if (obj instanceof Workflow) {
			type = _localizatorLocal.getResourceString ("WORKFLOW");
		} else if (obj instanceof ScriptModule) {
			type = _localizatorLocal.getResourceString ("SCRIPT_MODULE");
		} else if (obj instanceof Task) {
			type = _localizatorLocal.getResourceString ("TASK");
		} else if (obj instanceof Package) {
			type = _localizatorLocal.getResourceString ("PACKAGE");
		}
		return type;
	}
}
