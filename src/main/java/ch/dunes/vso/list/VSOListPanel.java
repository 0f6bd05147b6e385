/*
 * Lists model objects in a three-column table of name (with icon), version and category, with no
 * checkbox or editing. getObjectValue builds each cell. The name cell pairs an icon from
 * getIconValue with the displayable title and appends a star when certain versionable types are
 * locally modified. Version comes from IPackageable and category from a per-type instanceof chain,
 * and both fall back to "" for other types. Sorting and searching both use the title.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.ConfigurationElementStateHelper;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ResourceElementStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.TaskStateHelper;
import ch.dunes.vso.state.WebViewStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.Icon;

public class VSOListPanel extends GenericListPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fallback icon returned by getIconValue when nothing in its chain matches, including a null
	 * value.
	 */
	private static Icon emptyIcon = UIUtils.getIconImage(
			PolicyStateHelper.class,
			"/ch/dunes/gui/graphics/icons/blank_16x16.png");

	private static Icon icon_workflowGroup = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

	private static Icon icon_scriptModuleGroup = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

	private static Icon icon_server = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/server_16x16.png");

	private static Icon icon_package = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/Package16x.png");

	private static Icon icon_policyTemplateGroup = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

	private static Icon icon_authorizationElement = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/User-authorization16x.png");

	private static Icon icon_authorizationReference = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/authorizationReference_16x16.png");

	private static Icon icon_resourceElementCategory = UIUtils.getIconImage(
			FinderListPanel.class,
			"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

	@Override
	protected String[] getInformationKeys(Object value) {
		
		// No information entries are supplied for any value.
		return new String[] { };
	}

	@Override
	protected String[] getInformationValues(Object value) {
		return new String[] { };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		// Sorting uses the display title whatever column is requested.
		return getTitle(object);
	}

	@Override
	protected String[] getColumnsTitle() {
		return new String[] { _localizator.getResourceString("NAME_COLUMN"),
				_localizator.getResourceString("VERSION_COLUMN"),
				_localizator.getResourceString("CATEGORY_COLUMN")};
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		switch (column) {
		case 0:

			String objectName = getTitle(value);
			// locally modified elements are marked with a trailing star
			if((value instanceof WebView 
					|| value instanceof Workflow 
					|| value instanceof ScriptModule 
					|| value instanceof ResourceElement
					|| value instanceof PolicyTemplate) 
					&& VersionableHelper.isLocallyModified((IVersionable)value)){
				// For example, a modified workflow titled "Clone" is shown as "Clone *".
				objectName += " *";
			}
			return new Object[] { getIconValue(value), objectName };

		case 1:
			// Version cell: the IPackageable version, or "" for objects that are not packageable.
			return getVersion(value);
		case 2:			
			return getCategoryDisplay(value);
		}

		// Any column other than 0, 1 or 2 gets null.
		return null;
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		String title = getTitle(value);
		// Case-insensitive substring match on the title only. Searching "clo" finds "Clone"
		// because "clone".indexOf("clo") = 0, and an empty search matches everything.
		boolean found = (title.toLowerCase().indexOf(string.toLowerCase()) != -1);
		return found;
	}

	private String getTitle(Object value) {
		return ModelObjectInfo.getSharedInfo().getDisplayableName(value);
	}
	
	/**
	 * Returns "" instead of null for non-packageable objects, so the version cell always gets a
	 * string from this path.
	 */
	private String getVersion(Object value){
		if(value instanceof IPackageable){
			return ((IPackageable)value).getVersion();
		}
		
		return "";
	}

	
    /**
     * Covers four types. Script modules give their category name, and workflows, templates and
     * resource elements give their category path. Anything else, including categories and
     * configuration elements, shows "".
     */
    private String getCategoryDisplay(Object o){

    	String category ="";
    	
		if(o instanceof Workflow){
			category = ((Workflow)o).getCategoryPath();
		}
		else if (o instanceof ScriptModule){
			category = ((ScriptModule)o).getScriptModuleCategoryName();
		}
		else if (o instanceof PolicyTemplate){
			category = ((PolicyTemplate)o).getCategoryPath();
		}
		else if (o instanceof ResourceElement){
			category = ((ResourceElement)o).getCategoryPath();
		}

    	
    	return category;
    }
    
    
	
	/**
	 * The first matching instanceof branch decides the icon. Resource and configuration elements
	 * pass true to their state helpers, and the other helper calls pass false.
	 */
	public static Icon getIconValue(Object value) {

		Icon i = emptyIcon;



		if (value instanceof Workflow) {
			i = WorkflowStateHelper.getIcon((Workflow) value, false);
		} else if (value instanceof ScriptModule) {
			i = ScriptModuleStateHelper.getIcon((ScriptModule) value, false);
		} else if (value instanceof Policy) {
			i = PolicyStateHelper.getPolicyIcon((Policy) value, false);
		} else if (value instanceof PolicyTemplate) {
			i = PolicyTemplateStateHelper
					.getIcon((PolicyTemplate) value, false);
		} else if (value instanceof WebView) {
			i = WebViewStateHelper.getIcon((WebView) value, false);
		} else if (value instanceof WorkflowCategory) {
			i = icon_workflowGroup;
		} else if (value instanceof ScriptModuleCategory) {
			i = icon_scriptModuleGroup;
		} else if (value instanceof ServerDunesObject) {
			i = icon_server;
		} else if (value instanceof ch.dunes.model.pkg.Package) {
			i = icon_package;
		} else if (value instanceof PolicyTemplateCategory) {
			i = icon_policyTemplateGroup;
		} else if (value instanceof Task) {
			i = TaskStateHelper.getTaskIcon((Task) value);
		} else if (value instanceof ResourceElement) {
			i = ResourceElementStateHelper
					.getIcon((ResourceElement) value, true);
		} else if (value instanceof ConfigurationElement) {
			i = ConfigurationElementStateHelper.getIcon(
					(ConfigurationElement) value, true);
		} else if (value instanceof AuthorizationElement) {
			i = icon_authorizationElement;
		} else if (value instanceof AuthorizationReference) {
			i = icon_authorizationReference;
		} else if (value instanceof ResourceElementCategory) {
			i = icon_resourceElementCategory;
		}

		return i;
	}

}
