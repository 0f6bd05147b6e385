/*
 * Shows a PolicyGeneric as a tree and edits the selected node in a pane below it. The root node
 * holds the policy. Its children are the policy's own event descriptors, followed by one node per
 * policy item, and each item's events sit beneath that item. When a node is selected, the panel
 * saves the previous editor, asks EditorComponentFactory for an editor for the node's user object,
 * and shows that editor's component and toolbar. The panel's editable flag is passed to the
 * current editor and to in-place renaming in the tree. Requests to create or reset policy items,
 * and to navigate, go to an optional EditionPanelDelegate and yield null when no delegate is set.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PolicyGenericEditionPanel
    extends JPanel implements TreeSelectionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Optional. When it is null, askDelegateToCreatePolicyItem and askDelegateToResetPolicyItem
     * return null and askDelegateToNavigate does nothing.
     */
    private EditionPanelDelegate delegate;

    /**
     * Compared by identity in setPolicyGeneric to decide whether the selected row is kept, and
     * passed to the delegate when a policy item is created.
     */
    private PolicyGeneric currentPolicy;

    private EditorComponentFactory componentFactory;

    private JTree mainTree;

    private LocalTreeModel treeModel;

    /**
     * Detached while setPolicyGeneric swaps the root, and attached again once the new root is in
     * place.
     */
    private TreeModelListener m_modelListener;

    /**
     * The editor for the selected node, or null when nothing is selected. inspect and saveEdition
     * save it before it is replaced.
     */
    private EditorComponent currentEditor;

    private JPanel editorPanel;

    private boolean editable = true;

    private JPanel uneditableInspectorPanel;

    private JLabel uneditableInspectorLabel;

    /**
     * When non-null, inspect discards whatever editor it just placed and shows only the label
     * panel carrying this text.
     */
    private String uneditableText;

    private JToolBar toolBar;

    public PolicyGenericEditionPanel()
    {
        super(new BorderLayout());
        initialize();
    }

    private void initialize()
    {
        setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        setOpaque(true);
        createUneditablePanel();
        componentFactory = new EditorComponentFactory();
        // A placeholder root with no model and the user object "Empty", used until
        // setPolicyGeneric builds a real tree.
        EditorTreeNode rootNode = new EditorTreeNode(null, "Empty");
        treeModel = new LocalTreeModel(rootNode);
        m_modelListener = new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent e)
            {
            }

            public void treeNodesInserted(TreeModelEvent e)
            {
            }

            // The event's tree path is the parent of the removed nodes, so selecting that row
            // moves the selection to the parent and valueChanged shows its editor. getRowForPath
            // gives -1 when the parent is not visible, and then nothing is selected.
            public void treeNodesRemoved(TreeModelEvent e)
            {
                TreePath tp = e.getTreePath();
                int row = mainTree.getRowForPath(tp);
                if (row >= 0)
                    mainTree.setSelectionRow(row);
            }

            public void treeStructureChanged(TreeModelEvent e)
            {
            }
        };

        treeModel.addTreeModelListener(m_modelListener);
        mainTree = new JTree(treeModel);
        mainTree.setShowsRootHandles(true);
        mainTree.setCellRenderer(new TreeNodeRenderer());
        mainTree.addTreeSelectionListener(this);
        mainTree.setOpaque(false);
        // With single selection, valueChanged and inspect only ever handle one path.
        mainTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

        mainTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                treeViewMousePressed(evt);
            }
        });

        mainTree.setCellEditor(new TreeNodeEditor());
        // In-place renaming through TreeNodeEditor, which only accepts a double click on a node
        // whose editor allows it. setEditable(false) switches this off.
        mainTree.setEditable(true);
        JScrollPane treeScroll = new JScrollPane(mainTree);
        treeScroll.getViewport().setBackground(
            VCONimbusStyle.PANEL_BACKGROUND);

        treeScroll.getViewport().setOpaque(true);
        editorPanel = new JPanel();
        // A 1x1 grid makes the one editor component fill the whole lower pane.
        editorPanel.setLayout(new GridLayout(1, 1));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll,
            editorPanel);

        split.setBorder(null);
        split.setOpaque(false);
        split.setDividerSize(6);

        add(split, BorderLayout.CENTER);
        JPanel northPanel = new JPanel();
        northPanel.setOpaque(true);
        northPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);
    }

    private void createUneditablePanel()
    {
        uneditableInspectorPanel = new JPanel(new BorderLayout());
        uneditableInspectorPanel
            .setBackground(UIUtils.dunesControlBackground);
        uneditableInspectorLabel = new JLabel("");
        uneditableInspectorLabel.setHorizontalAlignment(JLabel.CENTER);
        uneditableInspectorLabel.setFont(UIUtils.getTitleTextFont());
        uneditableInspectorLabel.setForeground(ColorHelper.colorAddingBrightness(
            UIUtils.dunesControlBackground, -0.2f));

        uneditableInspectorPanel.add(uneditableInspectorLabel);
    }

    public void setObfuscatedText(String value)
    {
        // Refreshes through inspect(null), which saves and drops the current editor. From now on
        // every inspect shows the label instead of an editor, until null is set here.
        uneditableText = value;
        uneditableInspectorLabel.setText(uneditableText);
        inspect(null);
    }

    /**
     * When the same policy object is shown again, the first selected row is remembered; otherwise
     * row 0, the root, is used. For example, reloading the same policy with row 3 selected selects
     * row 3 of the rebuilt tree, whatever node now sits there.
     */
    public void setPolicyGeneric(PolicyGeneric pg)
    {
        int oldRow = 0;
        if (pg == currentPolicy)
        {
            int[] r = mainTree.getSelectionRows();
            if ((r != null) && (r.length > 0))
                oldRow = r[0];
            else
                oldRow = 0;

        }

        currentPolicy = pg;

        treeModel.removeTreeModelListener(m_modelListener);
        // fillTree dereferences pg, so a null policy throws NullPointerException here.
        EditorTreeNode rootNode = fillTree(pg);
        treeModel.setRoot(rootNode);

        treeModel.addTreeModelListener(m_modelListener);

        // Selecting the row fires valueChanged, which inspects that node and shows its editor.
        mainTree.setSelectionRow(oldRow);
    }

    /**
     * Policy-level events are added first, then each item with its own events as children. Every
     * node is given treeModel. For example, 2 policy events and 1 item with 1 event give a root
     * with 3 children: event, event, item, with the item holding one child.
     */
    private EditorTreeNode fillTree(PolicyGeneric pg)
    {
        EditorTreeNode root = new EditorTreeNode(treeModel, pg);

        Iterator iter = pg.getEvents().iterator();
        while (iter.hasNext())
        {
            PolicyEventDescriptor ped = (PolicyEventDescriptor) iter.next();
            EditorTreeNode eventNode = new EditorTreeNode(treeModel, ped);
            root.add(eventNode);
        }

        // List for policy items
        Iterator policyItemIter = pg.getPolicyItems().iterator();
        while (policyItemIter.hasNext())
        {
            PolicyItem pi = (PolicyItem) policyItemIter.next();
            EditorTreeNode piNode = new EditorTreeNode(treeModel, pi);
            root.add(piNode);

            Iterator iterator = pi.getEvents().iterator();
            while (iterator.hasNext())
            {
                PolicyEventDescriptor ped = (PolicyEventDescriptor) iterator
                    .next();
                EditorTreeNode eventNode = new EditorTreeNode(
                    treeModel, ped);
                piNode.add(eventNode);
            }
        }

        return root;
    }

    /**
     * A DefaultTreeModel subclass that adds no behaviour of its own.
     */
    private class LocalTreeModel
        extends DefaultTreeModel
    {
        public LocalTreeModel(TreeNode root)
        {
            super(root);
        }
    }

    /**
     * A standalone frame showing an empty panel, with a checkbox that drives setEditable.
     */
    public static void main(String[] args)
    {
        UIUtils.setDunesLookAndFeel();
        JFrame frame = new JFrame("TEST");
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final PolicyGenericEditionPanel view = new PolicyGenericEditionPanel();
        frame.getContentPane().setLayout(new BorderLayout());

        final JCheckBox cb = new JCheckBox("editable");
        cb.setSelected(true);
        cb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                view.setEditable(cb.isSelected());
            }

        });

        frame.getContentPane().add(cb, BorderLayout.NORTH);
        frame.getContentPane().add(view, BorderLayout.CENTER);
        frame.show();
    }

    /**
     * Applies to the current editor now, and inspect passes the flag on to each later editor.
     */
    public void setEditable(boolean b)
    {
        editable = b;
        if (currentEditor != null)
            currentEditor.setEditable(editable);

        mainTree.setEditable(b);
    }

    public boolean isEditable()
    {
        return editable;
    }

    /**
     * If the selection becomes empty, the previous lead path is selected again so that a node
     * stays inspected. When there was none, tp stays null and inspect(null) clears the editor.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        EditorTreeNode selectedTreeNode = null;
        TreePath tp = mainTree.getSelectionPath();
        if (tp == null)
        {
            tp = e.getOldLeadSelectionPath();
            mainTree.setSelectionPath(tp);
        }

        if (tp != null)
        {
            EditorTreeNode ptn = (EditorTreeNode) tp.getLastPathComponent();
            selectedTreeNode = ptn;
        }

        inspect(selectedTreeNode);
    }

    /**
     * The old editor is saved and detached before the switch, so its edits are written back first.
     * The new editor is given the panel, node and editable flag before updateField loads its
     * values, and only then is its component shown.
     */
    private void inspect(EditorTreeNode selectedTreeNode)
    {
        editorPanel.removeAll();
        if (currentEditor != null)
        {
            currentEditor.saveObject();
            currentEditor.setEditionPanel(null);
        }

        if (selectedTreeNode != null)
        {
            currentEditor = componentFactory
                .getEditorForObject(selectedTreeNode.getUserObject());

            // Registering edition panels
            currentEditor.setEditionPanel(this);
            currentEditor.setEditedTreeNode(selectedTreeNode);
            currentEditor.setEditable(editable);

            currentEditor.updateField();
            JComponent internal = currentEditor.getEditedComponent();
            editorPanel.add(internal);
            toolBar.removeAll();
            toolBar.add(currentEditor.getToolBar());
            toolBar.validate();
            toolBar.repaint();
        }
        else
            currentEditor = null;

        // This check comes after the editor is set up, so the label panel takes the editor's place
        // while currentEditor is still set.
        if (uneditableText != null)
        {
            editorPanel.removeAll();
            editorPanel.add(uneditableInspectorPanel);

        }

        editorPanel.revalidate();
        editorPanel.repaint();

    }

    /**
     * Nothing happens while the panel is not editable, so no context menu appears. A popup trigger
     * or a right press on the tree opens the menu for the node under the pointer.
     */
    private void treeViewMousePressed(MouseEvent evt)
    {
        if (!editable)
            return;

        if (evt.isPopupTrigger()
            || ((evt.getSource().equals(mainTree))
            && SwingUtilities.isRightMouseButton(evt)))
        {
            showContextualMenu(true, evt.getX(), evt.getY());
        }

        if (evt.getSource().equals(mainTree)
            && SwingUtilities.isLeftMouseButton(evt))
        {
            if (evt.getClickCount() == 2)
            {
                doDoubleClick(evt.getX(), evt.getY());
            }
        }
    }

    private void doDoubleClick(int posx, int posy)
    {
    }

    /**
     * Only writes back the current node's editor; the other nodes were saved when the selection
     * left them.
     */
    public void saveEdition()
    {
        if (currentEditor != null)
            currentEditor.saveObject();
    }

    /**
     * With select true, the node under the pointer is selected first. That runs valueChanged and
     * inspect, so currentEditor belongs to the clicked node when its menu is fetched. A press on
     * empty space, or an editor without a menu, shows nothing.
     */
    private void showContextualMenu(boolean select, int posx, int posy)
    {
        JPopupMenu menu = null;
        TreePath path = null;
        if (select)
        {
            path = mainTree.getPathForLocation(posx, posy);
            if (path == null)
                return;
            mainTree.setSelectionPath(path);
        }
        else
            path = mainTree.getSelectionPath();

        if (path == null)
            return;

        EditorTreeNode etn = (EditorTreeNode) path.getLastPathComponent();

        if (currentEditor != null)
        {
            menu = currentEditor.getPopupMenu();
            if (menu != null)
            {
                menu.show(mainTree, posx, posy);
            }
        }
    }

    public EditionPanelDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(EditionPanelDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Passes currentPolicy so the delegate knows which policy the new item is for.
     */
    protected PolicyItem askDelegateToCreatePolicyItem(String sudjestedTag)
    {
        PolicyItem result = null;
        if (getDelegate() != null)
            return getDelegate().createPolicyItem(this, currentPolicy,
                sudjestedTag);
        return null;
    }

    protected Object askDelegateToResetPolicyItem(PolicyItemObject item)
    {
        PolicyItem result = null;
        if (getDelegate() != null)
            return getDelegate().resetPolicyItem(this, item);
        return null;
    }

    public void askDelegateToNavigate(Object o)
    {
        if (getDelegate() != null)
            getDelegate().navigateElement(o);
    }

    /**
     * Searches depth-first from the root and returns the first node whose user object equals obj,
     * or null. obj must not be null, because equals is called on it.
     */
    public EditorTreeNode getNodeForObject(Object obj)
    {
        return findNodeForObject(((EditorTreeNode) treeModel.getRoot()), obj);
    }

    private EditorTreeNode findNodeForObject(EditorTreeNode root, Object obj)
    {
        if (obj.equals(root.getUserObject()))
        {
            return root;
        }

        for (int i = 0; i < root.getChildCount(); i++)
        {
            EditorTreeNode node = (EditorTreeNode) root.getChildAt(i);
            EditorTreeNode result = findNodeForObject(node, obj);
            if (result != null)
                return result;
        }
        return null;
    }

    public void selectObjectInTree(Object obj)
    {
        EditorTreeNode node = getNodeForObject(obj);
        if (node != null)
        {
            selectElement(node);
        }
    }

    /**
     * Deferred with invokeLater so it runs on the event thread after the events already queued
     * there. It selects the node's pathToRoot path and scrolls it into view.
     */
    public void selectElement(final EditorTreeNode node)
    {

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                TreePath path = node.pathToRoot();
                mainTree.setSelectionPath(path);
                mainTree.scrollPathToVisible(path);
            }

        });
    }
}
