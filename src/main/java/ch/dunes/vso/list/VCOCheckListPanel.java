/*
 * Shows model objects in a table whose first column is a checkbox, so the user can tick elements,
 * plus a name column with an icon and a location column. Ticked elements are tracked in one
 * collection: the checkbox column reads membership in it, setObjectValue adds or removes an
 * element when the box is toggled, and getSelectedElements hands that collection to callers. The
 * constructor wires the checkbox editor and CheckBoxRenderer onto column 0 of the inherited
 * mainTable. Titles come from the shared ModelObjectInfo, and icons and locations are chosen by an
 * instanceof chain over the model types.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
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

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class VCOCheckListPanel extends GenericListPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fallback icon that getIconValue returns for null or for any type its chain does not list.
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

	/**
	 * Ticked elements, shared by getObjectValue (read), setObjectValue (write) and the public
	 * getters; it is the only record of which rows are checked.
	 */
	private Collection<IVersionable> selectedElement = new ArrayList<IVersionable>();
	
	
	public VCOCheckListPanel() {
		super();


		// One checkbox serves as the editor for every cell in column 0; the separate
		// CheckBoxRenderer draws the cells that are not being edited.
		JCheckBox cb = new  JCheckBox();
		int size =20;
		cb.setOpaque(false);
		cb.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Firing an update for the selected row makes the table repaint it as soon as the
				// box is clicked, so the rendered state follows the edit.
				int row = mainTable.getSelectedRow();
				((DefaultTableModel)mainTable.getModel()).fireTableRowsUpdated(row, row);
			}});
		
		DefaultCellEditor checkEditor = new DefaultCellEditor(cb);
		
		
		mainTable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
		mainTable.getColumnModel().getColumn(0).setCellEditor(checkEditor);
		// Setting both the maximum and the minimum width to the same 20 pixels fixes the checkbox
		// column at that width.
		mainTable.getColumnModel().getColumn(0).setMaxWidth(size);
		mainTable.getColumnModel().getColumn(0).setMinWidth(size);
	
	}
	
	
	@Override
	protected String[] getInformationKeys(Object value) {
		return new String[] { _localizator.getResourceString("ELEMENT") };
	}

	@Override
	protected String[] getInformationValues(Object value) {
		// Joins location and title with " / ", so an element at location L titled T is shown as "L
		// / T"; an element with no known location gives " / T".
		return new String[] { getLocation(value) + " / " + getTitle(value) };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		// The column is not consulted, so every column sorts by display title.
		return getTitle(object);
	}

	@Override
	protected String[] getColumnsTitle() {
		return new String[] { " ", _localizator.getResourceString("ELEMENT"),
				_localizator.getResourceString("LOCATION") };
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		// Column 0 is checked when the element is present in selectedElement, which relies on the
		// elements' equals.
		if (column == 0){
			if(selectedElement.contains(value)){
				return new Boolean(true);
			}
			return new Boolean(false);
		}
		if (column == 1) {
			// The name cell is a pair of icon and title rather than a plain string.
			return new Object[] { getIconValue(value), getTitle(value) };
		}
		if (column == 2) {
			return new String(getLocation(value));
		}

		return null;
	}

	@Override
	protected void setObjectValue(Object element, int column, Object columnValue) {
		// The column is not consulted; isTableCellEditable lets only column 0 be edited, so the
		// value is the checkbox Boolean. A null value would fail when it is unboxed.
		if(!(Boolean)columnValue){
			selectedElement.remove((IVersionable) element);
		}
		else{
			selectedElement.add((IVersionable) element);
		}
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		String title = getTitle(value);
		// Case-insensitive substring test: title "Clone VM" with search "vm" gives "clone
		// vm".indexOf("vm") = 6, a match, and an empty search string matches every title.
		boolean found = (title.toLowerCase().indexOf(string.toLowerCase()) != -1);
		return found;
	}

	
	@Override
	protected boolean isTableCellEditable(Object object, int column) {
		if(column ==0){
			return true;
		}
		
		return false;
	}


	private String getTitle(Object value) {
		return ModelObjectInfo.getSharedInfo().getDisplayableName(value);
	}

	/**
	 * Returns "" for any type not listed here; ScriptModule supplies its category name, categories
	 * supply their own path, and the other listed types supply their category path.
	 */
	private String getLocation(Object value) {

		String location ="";
		
		if(value instanceof Workflow) {
			location = ((Workflow) value).getCategoryPath();
		}
			
		else if(value instanceof ScriptModule) {
			location =((ScriptModule) value).getScriptModuleCategoryName();
		}
			
		else if(value instanceof PolicyTemplate) {
			location = ((PolicyTemplate) value).getCategoryPath();
		}
			
		else if(value instanceof WorkflowCategory) {
			location = ((WorkflowCategory) value).getPath();
		}
			
		else if(value instanceof PolicyTemplateCategory) {
			location = ((PolicyTemplateCategory) value).getPath();
		}
			
		else if(value instanceof ResourceElement) {
			location = ((ResourceElement) value).getCategoryPath();
		}
			
		else if(value instanceof ConfigurationElement) {
			location = ((ConfigurationElement) value).getCategoryPath();
		}

					
		else if(value instanceof ResourceElementCategory) {
			location = ((ResourceElementCategory) value).getPath();
		}
			

		return location;
	}

	/**
	 * The first matching instanceof wins, so an object of several listed types gets the icon of
	 * the earliest branch. Null or unlisted types keep emptyIcon.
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
			// Resource and configuration elements pass true to their state helpers, whereas
			// workflows, modules, policies, templates and web views pass false.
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
	
    /**
     * One shared checkbox is returned for every cell. It is restyled on each call and is not
     * transparent to the row's selection colors.
     */
    public static class CheckBoxRenderer extends JCheckBox 
    implements TableCellRenderer {
    
		private static final long serialVersionUID = 1L;

		public CheckBoxRenderer(){
    		setOpaque(false);
    	}
    	
    	public Component getTableCellRendererComponent(
    			JTable table, Object value, boolean isSelected, boolean hasFocus,
    			int row, int column) {
    		// A non-Boolean value leaves the box as it was drawn for the previous cell.
    		if (value instanceof Boolean){
    			setSelected(((Boolean)value).booleanValue());
    		}
    		
    		return this;
    	}
    }
	
    /**
     * Returns the backing collection itself rather than a copy, so changes a caller makes also
     * change which rows appear ticked.
     */
    public Collection<IVersionable> getSelectedElements(){
    	return selectedElement;
    }
	
    public int getSelectedElementsCount(){
    	return selectedElement.size();
    }
	
	
}
