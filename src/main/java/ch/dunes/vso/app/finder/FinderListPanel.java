/*
 * Supplies the rows of a four-column list of search hits. Each hit is turned into an icon, name,
 * type, category and info text by instanceof chains over the model types. getObjectValue builds
 * the shown cells, getComparisonValue sorts by the same texts, and matchSearch filters on name,
 * version, type and category. Wrapper hits such as CustomProperty are shown through their owner,
 * so name, type and icon come from the object that holds the property. Module icons for
 * FinderResult hits are looked up through the FinderDialog given to setFinderDialog, and until one
 * is set those hits get no icon.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.param.ParameterReferenceCellRender;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTemplateCategoryHelper;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.TaskStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.Icon;

public class FinderListPanel extends GenericListPanel {

   /**
    * Loads the Finder resource bundle through this class's loader; the static getObjectType reads
    * all of its type labels from here.
    */
   private static Localizator _localizatorLocal = new Localizator(FinderListPanel.class.getClassLoader(), "ch/dunes/vso/app/finder/Finder");

   private static Icon _packageIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Package16x.png");

   private static Icon icon_eventGauge = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/gauge_16x16.png");
   private static Icon icon_eventTrigger = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/triggerEvent_16x16.png");

   /**
    * The three category kinds share the same closed-folder image, so only their type text tells
    * them apart in the list.
    */
   private static Icon icon_workflowGroup = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
   private static Icon icon_scriptModuleGroup = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
   private static Icon icon_policyGroup = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
   private static Icon icon_webView = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Web-view16x.png");
   /**
    * Shown for NotFoundObject hits, which have no model object to take an icon from.
    */
   private static Icon icon_notFound = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/error.png");

   /**
    * Null until setFinderDialog is called; while it is unset, getIconForType returns null and
    * FinderResult hits have no icon.
    */
   private FinderDialog finderDialog;

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#getInformationKeys(java.lang.Object)
    */
   protected String[] getInformationKeys(Object value) {
      // No key/value details are offered for any hit; getInformationValues also returns an empty
      // array, so keys and values stay the same length.
      return new String[0];
   }

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#getInformationValues(java.lang.Object)
    */
   protected String[] getInformationValues(Object value) {
      return new String[0];
   }

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#getComparisonValue(int, java.lang.Object)
    */
   protected Comparable getComparisonValue(int column, Object object) {
      // Sorting uses name, type, category and info for columns 0 to 3, matching what
      // getObjectValue shows in each column.
      switch (column) {
         case 0:
            return getObjectName(object);
         case 1:
            return getObjectType(object);
         case 2:
            return getObjectCategory(object);
         case 3:
            return getObjectInfo(object);
         default:
            return null;
      }
   }

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#getColumnsTitle()
    */
   protected String[] getColumnsTitle() {
      // The fourth column, which shows getObjectInfo, has an empty header.
      String[] values =
            { _localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("TYPE_COLUMN"), _localizator.getResourceString("CATEGORY_COLUMN"), "" };
      return values;
   }

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#getObjectValue(java.lang.Object, int)
    */
   protected Object getObjectValue(Object value, int column) {
      // Column 0 returns an icon and name pair for the cell, while sorting on column 0 uses only
      // the name; any column past 3 yields null.
      switch (column) {
      case 0:
         return new Object[] { getObjectIcon(value), getObjectName(value) };
      case 1:
         return getObjectType(value);
      case 2:
         return getObjectCategory(value);
      case 3:
            return getObjectInfo(value);
      default:
         return null;
      }
   }

   /**
    * 
    * @see ch.dunes.vso.list.GenericListPanel#matchSearch(java.lang.Object, java.lang.String)
    */
   protected boolean matchSearch(Object value, String string) {
      // Tests name, version, type and category in that order and stops at the first match; the
      // info column is not searched, so text found only in a description never matches.
      if (matchInputString(getObjectName(value), string))
         return true;
      if (matchInputString(getObjectVersion(value), string))
         return true;
      if (matchInputString(getObjectType(value), string))
         return true;
      if (matchInputString(getObjectCategory(value), string))
         return true;
      return false;
   }

   /*
    * Model
    */

   public String getObjectName(Object obj) {
      // Item tasks and event descriptors are named together with their container, e.g. task 'Copy'
      // in workflow 'Deploy' gives "Task 'Copy' on workflow 'Deploy'".
      if (obj instanceof WorkflowItemTask) {
         WorkflowItemTask wit = (WorkflowItemTask) obj;
         Workflow workflow = wit.getWorkflow();
         String wfName = workflow.getName();
         return "Task '" + wit.getDisplayName() + "' on workflow '" + wfName + "'";
      }
      if (obj instanceof PolicyEventDescriptor) {
         PolicyEventDescriptor ped = (PolicyEventDescriptor) obj;
         PolicyGeneric policy = ped.getPolicyGeneric();
         return "Event '" + ped.getName() + "' on policy '" + policy.getName() + "'";
      }
      // A custom property takes its owner's name, recursing until an owner that is not a property
      // is reached.
      if (obj instanceof CustomProperty) {
         CustomProperty cp = (CustomProperty) obj;
         return getObjectName(cp.getOwner());
      }
      if (obj instanceof FinderResult) {
         FinderResult fr = (FinderResult) obj;
         return fr.getDisplayName();
      }
      if (obj instanceof ApiFound) {
         ApiFound bd = (ApiFound) obj;
         return bd.getName();
      }
      if (obj instanceof NotFoundObject) {
         final NotFoundObject nf = (NotFoundObject) obj;
         return _localizator.getResourceString("NOT_FOUND");
      }
      // Any type not handled above falls back to the display name from the shared model info.
      return ModelObjectInfo.getSharedInfo().getDisplayableName(obj);
   }

   /**
    * Item tasks use the full category display of their workflow, while whole workflows, templates
    * and modules use the local getCategoryDisplay paths; anything unmatched gives an empty string.
    */
   public String getObjectCategory(Object obj) {
      if (obj instanceof WorkflowItemTask) {
         WorkflowItemTask wit = (WorkflowItemTask) obj;
         Workflow workflow = wit.getWorkflow();
         String wfName = WorkflowCategoryHelper.getFullCategoryDisplay(workflow.getWorkflowCategory());
         return wfName;
      }
      if (obj instanceof PolicyEventDescriptor) {
         PolicyEventDescriptor ped = (PolicyEventDescriptor) obj;
         PolicyGeneric policy = ped.getPolicyGeneric();
         // Only events of a policy template have a category; events of any other policy drop
         // through to the empty string.
         if (policy instanceof PolicyTemplate) {
            return PolicyTemplateCategoryHelper.getFullCategoryDisplay(((PolicyTemplate) policy).getPolicyTemplateCategory());
         }
      } else if (obj instanceof CustomProperty) {
         // For a custom property the category column shows the owner's name, not the owner's
         // category.
         CustomProperty cp = (CustomProperty) obj;
         return getObjectName(cp.getOwner());
      } else if (obj instanceof Workflow) {
         return getCategoryDisplay((Workflow) obj);
      } else if (obj instanceof PolicyTemplate) {
         return getCategoryDisplay((PolicyTemplate) obj);
      } else if (obj instanceof ScriptModule) {
         return getCategoryDisplay((ScriptModule) obj);
      }
      return "";
   }

   public String getObjectVersion(Object obj) {
      // Only packageable objects carry a version; others give an empty string, which matchSearch
      // then tests like any other text.
      if (obj instanceof IPackageable) {
         return ((IPackageable) obj).getVersion();
      }
      return "";
   }

   /**
    * Same type chain as getObjectIcon for the plain model types, but without the FinderResult,
    * CustomProperty, ApiFound and NotFoundObject branches, so those return null here; being
    * static, it needs no FinderDialog.
    */
   public static Icon getStaticObjectIcon(Object obj) {
      Icon i = null;
      if (obj instanceof PolicyTemplate) {
         i = PolicyTemplateStateHelper.getIcon((PolicyTemplate) obj, true);
      } else if (obj instanceof Policy) {
         i = PolicyStateHelper.getPolicyIcon((Policy) obj, false);
      } else if (obj instanceof Workflow) {
         i = WorkflowStateHelper.getIcon((Workflow) obj, true);
      } else if (obj instanceof ScriptModule) {
         i = ScriptModuleStateHelper.getIcon((ScriptModule) obj, true);
      } else if (obj instanceof Task) {
         i = TaskStateHelper.getTaskIcon((Task) obj);
      } else if (obj instanceof WorkflowItemCondition) {
         i = ParameterReferenceCellRender.icon_itemCondition;
      } else if (obj instanceof WorkflowItemTask) {
         i = ParameterReferenceCellRender.icon_itemTask;
      } else if (obj instanceof PolicyTriggerEventDescriptor) {
         i = icon_eventTrigger;
      } else if (obj instanceof PolicyGaugeEventDescriptor) {
         i = icon_eventGauge;
      } else if (obj instanceof ch.dunes.model.pkg.Package) {
         i = _packageIcon;
      } else if (obj instanceof WorkflowCategory) {
         i = icon_workflowGroup;
      } else if (obj instanceof ScriptModuleCategory) {
         i = icon_scriptModuleGroup;
      } else if (obj instanceof PolicyTemplateCategory) {
         i = icon_policyGroup;
      } else if (obj instanceof WebView) {
         i = icon_webView;
      }
      return i;
   }

   public Icon getObjectIcon(Object obj) {
      Icon i = null;
      // The first matching instanceof wins, so an object that is an instance of several listed
      // types gets the icon of the earliest branch.
      if (obj instanceof PolicyTemplate) {
         i = PolicyTemplateStateHelper.getIcon((PolicyTemplate) obj, true);
      } else if (obj instanceof Policy) {
         i = PolicyStateHelper.getPolicyIcon((Policy) obj, false);
      } else if (obj instanceof Workflow) {
         i = WorkflowStateHelper.getIcon((Workflow) obj, true);
      } else if (obj instanceof ScriptModule) {
         i = ScriptModuleStateHelper.getIcon((ScriptModule) obj, true);
      } else if (obj instanceof Task) {
         i = TaskStateHelper.getTaskIcon((Task) obj);
      } else if (obj instanceof WorkflowItemCondition) {
         i = ParameterReferenceCellRender.icon_itemCondition;
      } else if (obj instanceof WorkflowItemTask) {
         i = ParameterReferenceCellRender.icon_itemTask;
      } else if (obj instanceof PolicyTriggerEventDescriptor) {
         i = icon_eventTrigger;
      } else if (obj instanceof PolicyGaugeEventDescriptor) {
         i = icon_eventGauge;
      } else if (obj instanceof ch.dunes.model.pkg.Package) {
         i = _packageIcon;
      } else if (obj instanceof WorkflowCategory) {
         i = icon_workflowGroup;
      } else if (obj instanceof ScriptModuleCategory) {
         i = icon_scriptModuleGroup;
      } else if (obj instanceof PolicyTemplateCategory) {
         i = icon_policyGroup;
      } else if (obj instanceof WebView) {
         i = icon_webView;
      } else if (obj instanceof FinderResult) {
         FinderResult fr = (FinderResult) obj;
         // Module icons need the dialog's factory, so this branch gives null when no FinderDialog
         // is set.
         i = getIconForType(fr.getType());
      } else if (obj instanceof CustomProperty) {
         CustomProperty cp = (CustomProperty) obj;
         // Recurses into the owner so a property shows the icon of the object that holds it.
         i = getObjectIcon(cp.getOwner());
      } else if (obj instanceof ApiFound) {
         return ((ApiFound) obj).getIcon();
      } else if (obj instanceof NotFoundObject) {
         return icon_notFound;
      }
      return i;
   }

   /**
    * Returns a localized label for known model types, the hit's own type string for FinderResult,
    * ApiFound and NotFoundObject, toString() for anything else, and null only for a null argument.
    */
   public static String getObjectType(Object obj) {
      String str = null;
      if (obj instanceof PolicyTemplate) {
         str = _localizatorLocal.getResourceString("POLICY_TEMPLATE");
      } else if (obj instanceof Policy) {
         str = _localizatorLocal.getResourceString("POLICY");
      } else if (obj instanceof Workflow) {
         str = _localizatorLocal.getResourceString("WORKFLOW");
      } else if (obj instanceof ScriptModule) {
         str = _localizatorLocal.getResourceString("SCRIPT_MODULE");
      } else if (obj instanceof Task) {
         str = _localizatorLocal.getResourceString("TASK");
      } else if (obj instanceof ch.dunes.model.pkg.Package) {
         str = _localizatorLocal.getResourceString("PACKAGE");
      } else if (obj instanceof WorkflowItem) {
         str = _localizatorLocal.getResourceString("WORKFLOW_ITEM");
      } else if (obj instanceof PolicyTriggerEventDescriptor) {
         str = _localizatorLocal.getResourceString("POLICY_TRIGGER");
      } else if (obj instanceof PolicyGaugeEventDescriptor) {
         str = _localizatorLocal.getResourceString("POLICY_GAUGE");
      } else if (obj instanceof WorkflowCategory) {
         str = _localizatorLocal.getResourceString("WORKFLOW_CATEGORY");
      } else if (obj instanceof ScriptModuleCategory) {
         str = _localizatorLocal.getResourceString("SCRIPT_MODULE_CATEGORY");
      } else if (obj instanceof PolicyTemplateCategory) {
         str = _localizatorLocal.getResourceString("POLICY_TEMPLATE_CATEGORY");
      } else if (obj instanceof WebView) {
         str = _localizatorLocal.getResourceString("WEB_VIEW");
      } else if (obj instanceof ResourceElement) {
         str = _localizatorLocal.getResourceString("RESOURCE_ELEMENT");
      } else if (obj instanceof ConfigurationElement) {
         str = _localizatorLocal.getResourceString("CONFIGURATION_ELEMENT");
      } else if (obj instanceof FinderResult) {
         FinderResult fr = (FinderResult) obj;
         str = fr.getType();
      } else if (obj instanceof CustomProperty) {
         CustomProperty cp = (CustomProperty) obj;
         String type = getObjectType(cp.getOwner());
         str = type;
      } else if (obj instanceof ApiFound) {
         ApiFound bd = (ApiFound) obj;
         str = bd.getType();
      } else if (obj instanceof NotFoundObject) {
         final NotFoundObject nf = (NotFoundObject) obj;
         str = nf.getOriginalType();
      } else if (obj != null) {
         str = obj.toString();
      }
      return str;
   }

   /**
    * Gives the fourth-column text: usually the description, the category path for policy
    * templates, an empty string for event descriptors and not-found hits, toString() otherwise,
    * and null for null input.
    */
   public static String getObjectInfo(Object obj) {
      String str = null;
      if (obj instanceof PolicyTemplate) {
         str = getCategoryDisplay((PolicyTemplate) obj);
      } else if (obj instanceof Policy) {
         str = ((Policy) obj).getDescription();
      } else if (obj instanceof Workflow) {
         str = ((Workflow) obj).getDescription();
      } else if (obj instanceof ScriptModule) {
         str = ((ScriptModule) obj).getDescription();
      } else if (obj instanceof Task) {
         str = ((Task) obj).getDescription();
      } else if (obj instanceof ch.dunes.model.pkg.Package) {
         str = ((ch.dunes.model.pkg.Package) obj).getDescription();
      } else if (obj instanceof WorkflowItem) {
         str = ((WorkflowItem) obj).getDescription();
      } else if (obj instanceof PolicyTriggerEventDescriptor) {
         str = "";
      } else if (obj instanceof PolicyGaugeEventDescriptor) {
         str = "";
      } else if (obj instanceof WorkflowCategory) {
         str = ((WorkflowCategory) obj).getDescription();
      } else if (obj instanceof ScriptModuleCategory) {
         str = ((ScriptModuleCategory) obj).getDescription();
      } else if (obj instanceof PolicyTemplateCategory) {
         str = ((PolicyTemplateCategory) obj).getDescription();
      } else if (obj instanceof WebView) {
         str = ((WebView) obj).getDescription();
      } else if (obj instanceof FinderResult) {
         FinderResult fr = (FinderResult) obj;
         str = fr.get("description");
      } else if (obj instanceof CustomProperty) {
         CustomProperty cp = (CustomProperty) obj;
         // Shows key=value, where the value goes through getObjectType: String content "red" under
         // key "color" gives "color=red", and a model object gives its type label.
         String value = getObjectType(cp.getContent());
         str = cp.getKey() + "=" + value;
      } else if (obj instanceof ApiFound) {
         ApiFound bd = (ApiFound) obj;
         str = bd.getInfo();
      } else if (obj instanceof NotFoundObject) {
         return "";
      } else if (obj != null) {
         str = obj.toString();
      }
      return str;
   }

   /**
    * Looks up the module icon for a finder result type of the form "module:type".
    */
   private Icon getIconForType(String type) {
      if (finderDialog == null) {
         return null;
      }
      Icon icon = null;
      String key = null;;
      try {
         // A type without a colon has no module part and gets no icon; a null type throws here, is
         // caught below and also ends with null.
         int index = type.indexOf(':');
         if (index == -1) {
            return null;
         }
         String moduleName = type.substring(0, index);
         // The key keeps the whole type, so "mod:vm" looks up module "mod" with the key
         // "type:mod:vm".
         key = "type:" + type;
         ModuleInfo mi = finderDialog.getFactory().getModuleInfoForName(moduleName);
         // An unknown module name yields no icon.
         if (mi == null) return null;
         icon = ModuleInfoHelper.getModulIconForName(mi, key);
      } catch (Exception e) {
         // A failed lookup is printed and the icon stays null.
         e.printStackTrace();
      }
      return icon;
   }

   /**
    * @return the finderDialog
    */
   public FinderDialog getFinderDialog() {
      return finderDialog;
   }

   /**
    * @param finderDialog the finderDialog to set
    */
   public void setFinderDialog(FinderDialog finderDialog) {
      this.finderDialog = finderDialog;
   }

   /**
    * Builds the path by prepending each ancestor's name and keeps a trailing "/ ": a workflow in
    * category B under A gives "A / B/ ", and one with no category gives "/ ".
    */
   private static String getCategoryDisplay(Workflow w) {
      StringBuffer buffer = new StringBuffer("/ ");
      WorkflowCategory cat = w.getWorkflowCategory();
      while (cat != null) {
         buffer.insert(0, cat.getName());
         cat = cat.getParentWorkflowCategory();
         if (cat != null) {
            buffer.insert(0, " / ");
         }
      }
      return buffer.toString();
   }

   private static String getCategoryDisplay(PolicyTemplate pt) {
      StringBuffer buffer = new StringBuffer("/ ");
      PolicyTemplateCategory cat = pt.getPolicyTemplateCategory();
      while (cat != null) {
         buffer.insert(0, cat.getName());
         cat = cat.getParentPolicyTemplateCategory();
         if (cat != null) {
            buffer.insert(0, " / ");
         }
      }
      return buffer.toString();
   }

   /**
    * Only the module's direct category is shown, without parents: category "util" gives "util/ ",
    * and no category gives "/ ".
    */
   private static String getCategoryDisplay(ScriptModule pt) {
      StringBuffer buffer = new StringBuffer("/ ");
      ScriptModuleCategory cat = pt.getScriptModuleCategory();
      if (cat != null) {
         buffer.insert(0, cat.getName());
      }
      return buffer.toString();
   }

}
