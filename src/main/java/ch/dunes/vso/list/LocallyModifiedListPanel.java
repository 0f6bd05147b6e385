/*
 * Shows packageable model objects in a three-column table of name, version and category, with a
 * trailing asterisk on each name. The name cell's icon comes from the state helper for the
 * object's type, or a blank icon otherwise. The information area gets no keys or values. Sorting
 * on any column uses the display name, and search is a case-insensitive substring match on that
 * name.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ResourceElementStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.WebViewStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.Icon;

public class LocallyModifiedListPanel extends GenericListPanel {
	
  private static final long serialVersionUID = 1L;
  
  /**
   * Loaded once for the class, using PolicyStateHelper as the resource anchor; returned for
   * objects that none of the type branches in getIconValue match.
   */
  private static Icon emptyIcon = UIUtils.getIconImage(PolicyStateHelper.class,
      "/ch/dunes/gui/graphics/icons/blank_16x16.png"); //$NON-NLS-1$


   protected String[] getInformationKeys(Object value) {
     String[] keys = new String[0];
     return keys;
   }

   protected String[] getInformationValues(Object value) {
     String[] values = new String[0];
      return values;
   }

   /**
    * The column is ignored, so sorting by version or category still orders rows by name.
    */
   protected Comparable getComparisonValue(int column, Object object) {
     return getTitle(object);
   }

   protected String[] getColumnsTitle() {
     String[] values = new String[] {_localizator.getResourceString("NAME_COLUMN"),
         _localizator.getResourceString("VERSION_COLUMN"),
         _localizator.getResourceString("CATEGORY_COLUMN")};
     return values;
   }

   protected Object getObjectValue(Object value, int column) {
     switch (column) {
       case 0:
         // The name cell is an icon and text pair; a display name "Backup" is shown as "Backup *".
         return new Object[] {getIconValue(value), getTitle(value) + " *"};
       case 1:
         // Casts to IPackageable, so every row object must implement it or this throws
         // ClassCastException.
         return getVersion(value);
       case 2:
         return getCategoryDisplay(value);
     }
     return null;
   }

   /**
    * Both sides are lower-cased, so "back" matches "Backup".
    */
   protected boolean matchSearch(Object value, String string) {
     String title = getTitle(value);
     boolean found = title.toLowerCase().indexOf(string.toLowerCase()) != -1;
     return found;
   }

   private String getTitle(Object value) {
    return ModelObjectInfo.getSharedInfo().getDisplayableName(value);
   }
   
   private String getVersion(Object value) { 
    return  ((IPackageable) value).getVersion();
   }
   
   /**
    * WebView and any other type fall through to the empty string.
    */
   private String getCategoryDisplay(Object o) {
	   String category = "";
	   if (o instanceof Workflow)
	     category = ((Workflow)o).getCategoryPath();
	   else if (o instanceof ScriptModule) {
	     category =  ((ScriptModule)o).getScriptModuleCategoryName();
	   } else if (o instanceof PolicyTemplate) {
	      category = ((PolicyTemplate)o).getCategoryPath();
	   } else if (o instanceof ResourceElement) {
	      category = ((ResourceElement)o).getCategoryPath();
	   }
	   return category;
	 }
   
   /**
    * Public and static so code outside a panel instance can reuse it; only the ResourceElement
    * branch passes true to its helper.
    */
   public static Icon getIconValue(Object value) {    
      Icon i = emptyIcon;
      if (value instanceof Workflow) {
        i = WorkflowStateHelper.getIcon((Workflow)value, false);
      } else if (value instanceof ScriptModule) {
        i = ScriptModuleStateHelper.getIcon((ScriptModule)value, false);
      } else if (value instanceof PolicyTemplate) {
         i = PolicyTemplateStateHelper.getIcon((PolicyTemplate)value, false);
      } else if (value instanceof WebView) {
         i = WebViewStateHelper.getIcon((WebView)value, false);
      } else if (value instanceof ResourceElement) {
         i = ResourceElementStateHelper.getIcon((ResourceElement)value, true);
      }
      return i;
   }
}
