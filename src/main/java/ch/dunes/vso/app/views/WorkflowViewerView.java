/*
 * Supplies the tree content for a workflow browser: a server root, nested workflow categories, the
 * workflows in them, their run tokens and those tokens' child tokens. Two static factories wrap an
 * instance in a ViewerViewTree. The full view registers a controller per model type and rebinds
 * keyboard shortcuts on every selection. The chooser view has no pane, no controllers and no
 * shortcuts. The tree calls getChildren, isLeaf, getTitle and getIcon for each node, and isLeaf
 * asks the server's factory for child counts instead of loading children. invalidateChildData lets
 * the tree drop a workflow's or token's cached children.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewSelectionListener;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.app.controller.Controller_Root_Workflow;
import ch.dunes.vso.app.controller.Controller_Workflow;
import ch.dunes.vso.app.controller.Controller_WorkflowCategory;
import ch.dunes.vso.app.controller.Controller_WorkflowToken;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.WorkflowStateHelper;
import ch.dunes.vso.state.WorkflowTokenStateHelper;

import java.awt.Toolkit;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class WorkflowViewerView implements ViewerViewTreeAdapter
{
    private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
    /**
     * The big icon is also scaled down to 24 pixels to make the small icon in both factories.
     */
    private static ImageIcon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_big.png");
    private static Icon icon_root = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png");
    private static Icon icon_workflowGroup = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
    
    /**
     * VK_R and VK_S use the platform's menu shortcut modifier, which is Ctrl on most systems and
     * Command on macOS, and they fire on key press.
     */
    private final static KeyStroke VK_R = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
    private final static KeyStroke VK_S = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);  
    /**
     * Delete is bound with no modifier.
     */
    private final static KeyStroke VK_DELETE = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0, false);
    
    private final static KeyStroke VK_F11 = KeyStroke.getKeyStroke("F11");
    
    /**
     * Builds the full browser view. The view's action map takes the pane's action map as its
     * parent, so a command name put into an input map resolves to a pane action whenever the view
     * has no action of its own under that name. The Workflow controller receives the view's own
     * action map and the other controllers receive the pane's.
     */
    public static ViewerViewTree createViewerView(ViewerPane viewerPane, Object root)
    {       
        ViewerViewTree view = new ViewerViewTree("workflow", _localizator, new WorkflowViewerView(viewerPane, root));
        view.setIcon(_viewIconBig);
        view.setSmallIcon(new ImageIcon(UIUtils.getImageFittingSize(_viewIconBig.getImage(), 24)));
        view.getComponent().getActionMap().setParent(viewerPane.getActionMap());
        
        view.registerController(Workflow.class, new Controller_Workflow(_localizator, view.getComponent().getActionMap()));
        view.registerController(WorkflowCategory.class, new Controller_WorkflowCategory(_localizator, viewerPane.getActionMap()));
        view.registerController(WorkflowToken.class, new Controller_WorkflowToken(_localizator, viewerPane.getActionMap()));
        view.registerController(ServerDunesObject.class, new Controller_Root_Workflow(_localizator,viewerPane.getActionMap()));
        // Two model objects are the same node when their ids are equal, so two distinct instances
        // of one workflow with equal ids give 1. Two model objects with different ids give -1, and
        // the result is 0 when either argument is not an IModelObject.
        view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor()
        {
            @Override
            public int isSameObject(Object first, Object second)
            {
                if(first instanceof IModelObject && second instanceof IModelObject)
                {
                    IModelObject frA = (IModelObject)first;
                    IModelObject frB = (IModelObject)second;
                    return (ObjectCompare.equals(frA.getId(), frB.getId())) ? 1 : -1;
                }
                return 0;
            }
        });
        
        // Runs after the controllers are registered, so the command names bound here have actions
        // behind them in the action maps.
        registerActions(view);
        
        return view;
    }
    
    /**
     * Rebinds the keyboard shortcuts to the commands of the selected element type.
     */
    private static void registerActions(ViewerViewTree view)
    {
        view.addViewerViewSelectionListener(new ViewerViewSelectionListener()
        {
            @Override
            public void viewerViewDidSelectObject(ViewerView view, Object oldElement, Object newElement){
                addActions(view, newElement);
            }
            
            @Override
            public void viewerViewDidDoubleClickObject(ViewerView view, Object element){
                addActions(view, element);
            }

            // Clears the earlier bindings for R, S and Delete before adding new ones, so a
            // shortcut for one element type does not stay bound once another type is selected. R
            // is removed from both input maps because a workflow binds it in both. For example,
            // selecting a workflow and then a category changes R from cmd.workflow.run to
            // cmd.frame.refreshSelected. A double-click rebinds in the same way as a selection.
            private void addActions(ViewerView view, Object newElement){
                JComponent component = view.getComponent();
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(VK_R);
                component.getInputMap(JComponent.WHEN_FOCUSED).remove(VK_R);
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(VK_S);
                component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(VK_DELETE);
                if(newElement instanceof  Workflow)
                {
                	component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_R, "cmd.workflow.run");
                    component.getInputMap(JComponent.WHEN_FOCUSED).put(VK_R, "cmd.workflow.run");
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_F11, "cmd.workflow.debug");
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_S, "cmd.workflow.schedule");
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_DELETE, Controller_Workflow.CMD_DELETE);
                }else if(newElement instanceof WorkflowToken)
                {
                	component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_R, Controller_WorkflowToken.CMD_RUN_AGAIN);
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_F11, Controller_WorkflowToken.CMD_DEBUG_AGAIN);
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_DELETE, Controller_WorkflowToken.CMD_DELETE);
                    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_S, Controller_WorkflowToken.CMD_SCHEDULE);
                }else if(newElement instanceof  WorkflowCategory)
                {
                	component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(VK_R, "cmd.frame.refreshSelected");
                }
            }
        });
    }
    
    /**
     * Builds a view for picking a workflow. It has no pane, so no context menu appears, and it
     * registers no controllers and no shortcuts. It uses the same id-based comparison as the full
     * view.
     */
    public static ViewerView createChooserView(Object root)
    {       
        ViewerViewTree   view = new ViewerViewTree("workflow", _localizator, new WorkflowViewerView(root));
        view.setIcon(_viewIconBig);
        view.setSmallIcon(new ImageIcon(UIUtils.getImageFittingSize(_viewIconBig.getImage(), 24)));
        view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor(){
            @Override
            public int isSameObject(Object first, Object second)
            {
                if(first instanceof IModelObject && second instanceof IModelObject)
                {
                    IModelObject frA = (IModelObject)first;
                    IModelObject frB = (IModelObject)second;
                    return (ObjectCompare.equals(frA.getId(),frB.getId())) ? 1 : -1;
                }
                return 0;
            }
        });
        
        return view;
    }
    
    /**
     * The root must be a ServerDunesObject, otherwise an IllegalArgumentException is thrown.
     * viewerPane is null when the view comes from the chooser constructor.
     */
    private WorkflowViewerView(ViewerPane viewerPane, Object rootObject)
    {
        this.viewerPane=viewerPane;
        
        if(rootObject instanceof ServerDunesObject)
        {
            serverObject = (ServerDunesObject)rootObject;
        }
        else
        {
            throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class );
        }
    }
    
    private WorkflowViewerView(Object rootObject)
    {
        this(null,rootObject);
    }

    private ServerDunesObject serverObject;
    
    private final ViewerPane viewerPane;

    /**
     * A null source stands for the hidden top of the tree and yields a one-element list holding
     * the server object. Each level comes back as a new Vector. A failed fetch of tokens is turned
     * into a list by VSOViewerHelper.childrenWithException rather than thrown. Any unknown source
     * type returns null.
     */
    public List getChildren(Object source)
    {
        if(source instanceof ServerDunesObject)
        {
            return new Vector(((ServerDunesObject)source).getRootWorkflowCategorys());
        }
        
        if (source instanceof Workflow)
        {
            try
            {
                return new Vector(((Workflow)source).getWorkflowTokens());
            }
            catch(Exception e)
            {
                return VSOViewerHelper.childrenWithException(e);
            }
        }
        
        if(source instanceof WorkflowCategory)
        {
            // Subcategories are listed before workflows within a category.
            Vector result = new Vector();
            result.addAll(((WorkflowCategory)source).getWorkflowCategorys());
            result.addAll(((WorkflowCategory)source).getWorkflows());
            return result;
        }
        
        if(source instanceof WorkflowToken)
        {
            try
            {
                Vector result = new Vector();
                result.addAll(((WorkflowToken)source).getChildWorkflowTokens());
                return result;
            }
            catch(Exception e)
            {
                return VSOViewerHelper.childrenWithException(e);
            }
        }
        
        // This check can follow the instanceof tests because instanceof is false for null.
        if(source == null)
        {
            Vector rootChildren = new Vector(1);
            rootChildren.add(serverObject);
            return rootChildren;
        }
        
        return null;
    }
    
    /**
     * Only a workflow with local modifications gets a trailing " *". An unmodified workflow falls
     * through to the plain display name.
     */
    public String getTitle(Object source)
    {
        if(source instanceof ServerDunesObject)
            return ((ServerDunesObject)source).getDisplayName();
        
        if(source  instanceof Workflow)
        {
            if(VersionableHelper.isLocallyModified((Workflow)source))
                return ModelObjectInfo.getSharedInfo().getDisplayableName(source) + " *";           
        }else if(source instanceof WorkflowToken)
        {
            // A token shows its display name followed by its start date in brackets, formatted by
            // TimeHelper.
            return ModelObjectInfo.getSharedInfo().getDisplayableName(source) + " [" + TimeHelper.formatDate(((WorkflowToken)source).getStartDate()) + "]";
        }
        return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
    }
    
    /**
     * Workflow and token icons reflect their state through the state helpers. Categories and the
     * server use fixed icons, and any other type gets null.
     */
    public Icon getIcon(Object source)
    {
        if(source instanceof Workflow)
        {
            return WorkflowStateHelper.getIcon((Workflow)source,true);
        }
        if(source instanceof WorkflowCategory)
            return icon_workflowGroup;
        
        if(source instanceof WorkflowToken)
        {
            return WorkflowTokenStateHelper.getWorkflowTokenIcon((WorkflowToken)source);
        } 
        
        if(source instanceof ServerDunesObject)
            return icon_root;
        
        return null;
    }
    
    /**
     * Asks the server's factory for child counts, so the tree can decide whether a node is
     * expandable without fetching its children. A count of 0 means the node is a leaf. When the
     * count query throws, including a failed cast to IVSOFactory, a token is treated as a leaf
     * while a workflow or category stays expandable. The server and any other type are never
     * leaves.
     */
    public boolean isLeaf(Object source)
    {
        if(source instanceof WorkflowToken)
        {
            try
            {
                return ((IVSOFactory)serverObject.getFactory()).getChildsCountForWorkflowToken((WorkflowToken)source) == 0;
            }
            catch(Exception e)
            {
                return true;
            }
        }   
        if(source instanceof Workflow)
        {
            try
            {
                return ((IVSOFactory)serverObject.getFactory()).getChildsCountForWorkflow((Workflow)source) == 0;
            }catch(Exception e)
            {
                return false;
            }
        }   
        if(source instanceof WorkflowCategory)
        {
            try
            {
                return ((IVSOFactory)serverObject.getFactory()).getChildsCountForWorkflowCategory((WorkflowCategory)source) == 0;
                
            }catch(Exception e)
            {
                return false;
            }
        }
        return false; 
    }
    
    public JPopupMenu getContextualMenu(Object source)
    {
       // In a chooser view viewerPane is null, so no menu is offered.
       if(viewerPane!=null)
         return viewerPane.getContextualMenuForObject(source);
       else return null;
    }
    
    public ViewerViewTreePath dataPathForObject(Object object)
    {
        // Returns whatever DataPathHelper resolves, or null when it finds no path.
        ViewerViewTreePath path = DataPathHelper.dataPathForObject(object);
        
        if(path != null)
            return path;
        
        return null;
    }

    public JComponent[] getViewerMenuItems()
    {
        return null;
    }

    public JToolBar getViewerToolBar()
    {
        return null;
    }

    /**
     * Every node is loaded whenever it is selected.
     */
    public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node)
    {
        return true;
    }
    
    /**
     * Only workflows and tokens hold child data to invalidate. Categories and the server are left
     * unchanged.
     */
    public void invalidateChildData(Object parent) {
        if ( parent instanceof Workflow ) {
            Workflow wf = (Workflow) parent;
            wf.invalidateWorkflowTokens();
        }
        else if ( parent instanceof WorkflowToken ) {
            WorkflowToken token = (WorkflowToken) parent;
            token.invalidateChildTokens();
        }
    }
}
