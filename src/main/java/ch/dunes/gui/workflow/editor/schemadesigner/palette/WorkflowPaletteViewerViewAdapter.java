/*
 * Supplies the tree structure, labels, icons and context menus for a palette tree of workflows
 * rooted at one server object. createChooserView builds the adapter, attaches the dialog listener
 * and wraps it in a ViewerViewTree whose comparison callback matches model objects by id.
 * getChildren walks the model: a null source yields the server, the server yields its root
 * categories, a category yields its subcategories and then its workflows, and a workflow yields
 * its tokens. The listener stored on the adapter is handed to each workflow context menu.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.gui.workflow.editor.schemadesigner.PaletteContextUtils;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDialogListener;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.app.views.DataPathHelper;
import ch.dunes.vso.app.views.PackageViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class WorkflowPaletteViewerViewAdapter implements ViewerViewTreeAdapter {

  private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
  private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_big.png");
  private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
  private static Icon _serverIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png");

  private static Icon icon_workflowGroup = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

  private ServerDunesObject serverObject;

  private WorkflowDialogListener dialogListener;

  /**
   * Private, so instances come only through createChooserView. Any root other than a
   * ServerDunesObject, null included, throws IllegalArgumentException, so serverObject is non-null
   * once construction succeeds.
   */
  private WorkflowPaletteViewerViewAdapter(Object rootObject) {
    if (rootObject instanceof ServerDunesObject) {
      serverObject = (ServerDunesObject) rootObject;
    } else {
      throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
    }
  }

  public void setWorkflowDialogListener(WorkflowDialogListener listener) {
    this.dialogListener = listener;
  }

  public static ViewerViewTree createChooserView(Object root, WorkflowDialogListener listener) {

    WorkflowPaletteViewerViewAdapter adapter = new WorkflowPaletteViewerViewAdapter(root);
    adapter.setWorkflowDialogListener(listener);

    ViewerViewTree view = new ViewerViewTree("workflow", _localizator, adapter);
    view.setIcon(_viewIconBig);
    view.setSmallIcon(_viewIconSmall);

    view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {
      // Returns 0 when either object is not an IModelObject, 1 when both ids are equal according
      // to ObjectCompare, and -1 otherwise.
      public int isSameObject(Object first, Object second) {
        if (!(first instanceof IModelObject) || !(second instanceof IModelObject)) {
          return 0;
        }

        IModelObject frA = (IModelObject) first;
        IModelObject frB = (IModelObject) second;

        return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1 : -1;
      }
    });

    return view;
  }

  public List getChildren(Object source) {
    if (source instanceof ServerDunesObject) {
      return new ArrayList(((ServerDunesObject) source).getRootWorkflowCategorys());
    } else if (source instanceof Workflow) {
      try {
        return new ArrayList(((Workflow) source).getWorkflowTokens());
      } catch (Exception e) {
        // If the tokens cannot be loaded, the list built by VSOViewerHelper from the exception is
        // returned in their place and nothing propagates.
        return VSOViewerHelper.childrenWithException(e);
      }
    } else if (source instanceof WorkflowCategory) {

      ArrayList result = new ArrayList();

      // Subcategories are added before workflows, so folders come first among a category's
      // children.
      result.addAll(((WorkflowCategory) source).getWorkflowCategorys());
      result.addAll(((WorkflowCategory) source).getWorkflows());
      return result;
    } else if (source == null) {
      // A null source stands for the level above the server and gets a one-element list holding
      // the server given to the constructor.
      ArrayList roots = new ArrayList(1);
      roots.add(serverObject);
      return roots;
    } else {
      // Any other type gets null rather than an empty list.
      return null;
    }
  }

  public String getTitle(Object source) {
    if (source instanceof ServerDunesObject) {
      return ((ServerDunesObject) source).getDisplayName();
    } else if (source instanceof Workflow && VersionableHelper.isLocallyModified((Workflow) source)) {
      // A locally modified workflow gets " *" after its display name, so "Deploy" is shown as
      // "Deploy *".
      return ModelObjectInfo.getSharedInfo().getDisplayableName(source) + " *";
    } else {
      return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
    }
  }

  public Icon getIcon(Object source) {
    if (source instanceof Workflow) {
      return WorkflowStateHelper.getIcon((Workflow) source, false);
    } else if (source instanceof WorkflowCategory) {
      return icon_workflowGroup;
    } else if (source instanceof ServerDunesObject) {
      return _serverIcon;
    } else {
      return null;
    }
  }

  /**
   * Workflows are always leaves, even though getChildren returns their tokens. A category is a
   * leaf only when the server factory counts zero children for it, and a failing count makes it a
   * non-leaf. Servers and every other type are never leaves.
   */
  public boolean isLeaf(Object source) {
    if (source instanceof Workflow) {
      return true;
    } else if (source instanceof WorkflowCategory) {
      try {
        return ((IVSOFactory) serverObject.getFactory()).getChildsCountForWorkflowCategory((WorkflowCategory) source) == 0;
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Only workflows get a menu, and it carries dialogListener, which stays null unless
   * setWorkflowDialogListener was called.
   */
  public JPopupMenu getContextualMenu(Object source) {

    // workflows
    if (source instanceof Workflow) {
      return PaletteContextUtils.createWorkflowContextMenu((Workflow) source, dialogListener);
    }

    return null;
  }

  public ViewerViewTreePath dataPathForObject(Object obj) {
    ViewerViewTreePath path = DataPathHelper.dataPathForObject(obj);
    if (path != null) {
      return path;
    } else {
      return null;
    }
  }

  /**
   * Does nothing, because the adapter keeps no child cache and each getChildren call reads the
   * model again.
   */
  public void invalidateChildData(Object parent) {
  }

  public JToolBar getViewerToolBar() {
    return null;
  }

  public JComponent[] getViewerMenuItems() {
    return null;
  }

  /**
   * Every node is loaded as soon as it is selected.
   */
  public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node) {
    return true;
  }

}
