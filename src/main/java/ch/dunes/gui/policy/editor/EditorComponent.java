/*
 * Abstract base for the panels that each edit one node of the policy editor tree, where the edited
 * object is the node's user object. initizlize must run before addMenuItem, addToolButton or
 * addTab, because it creates the popup menu, toolbar and tab pane they add to. Edits flow from
 * registered components to saveObject, which, in edit mode, calls the subclass's updateObject and
 * tells the tree model the node changed. Subclasses supply tree icon, title and the copying
 * between fields and object, while the edition panel and tree node are set from outside.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class EditorComponent extends JPanel implements ActionListener
{
    /** Editor panel hosting this component */
    private PolicyGenericEditionPanel editionPanel;

    /** node use to manage this information */
    private EditorTreeNode editedTreeNode;

    /** is component editable */
    private boolean editable;

    /** popup menu of this component */
    private JPopupMenu popupMenu;

    /** tool bar of this notebook */
    private JToolBar toolBar;

    // localization stuff
    private static Localizator localizator = new Localizator(
        EditorComponent.class.getClassLoader(), "ch/dunes/gui/policy/editor/Editor");

    // all notebooks
    private JTabbedPane tabInspector;

    // action to delete this object
    protected Action action_DeleteElement = new AbstractAction(getResourceString("DELETE_THIS"))
    {
        /**
         * @see AbstractAction#actionPerformed
         */
        public void actionPerformed(ActionEvent e)
            {
                // Deletion detaches this node from its parent; setEditable enables the action only
                // while editable.
                removeSelf();
            }
    };

    // overriding fields management (Tree Interface)

    // tree icon to assign
    public abstract Icon getTreeIcon();

    // tree title to assign
    public abstract String getTreeTitle();

    // set tree title
    public abstract void setTreeTitle(String string);

    // update field
    public abstract void updateField();

    // update object
    protected abstract Object updateObject();

    // whether the tree node is enabled
    protected boolean isNodeEnable()
        {
            // Every node is enabled by default; subclasses narrow this.
            return true;
        }

    // constructor
    public EditorComponent()
        {
            super(new BorderLayout());
        }

    // initialization method ................................................
    protected void initizlize()
        {
            // Until this runs, popupMenu, toolBar and tabInspector are null, so every add method
            // depends on it.
            popupMenu = UIUtils.getContextualMenu();

            // create the tool bar
            toolBar = new JToolBar();
            toolBar.setRollover(true);
            toolBar.setFloatable(false);
            toolBar.setBorder(null);
            toolBar.setOpaque(false);

            // create tab panel
            tabInspector = UIUtils.getTabbedPane();
            tabInspector.setOpaque(true);
            tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
            tabInspector.setBorder(null);
            add(tabInspector, BorderLayout.CENTER);
        }

    /**
     * Unlike saveObject, this listener calls updateObject without checking the editable flag and
     * without notifying the tree model.
     */
    protected ActionListener updaterListener
        = new ActionListener()
            {
                /**
                 * @see ActionListener#actionPerformed
                 */
                public void actionPerformed(ActionEvent e)
                    {
                        updateObject();
                    }

            };

    protected void addTab(String name, Component component)
        {
            tabInspector.add(name, component);
        }

    public String getResourceString(String val)
        {
            return localizator.getResourceString(val);
        }

    // accessors ........................................................
    public JComponent getEditedComponent()
        {
            return this;
        }

    public boolean isTreeCellEditable()
        {
            return false;
        }

    public void setEditedTreeNode(EditorTreeNode node)
        {
            editedTreeNode = node;
        }

    public EditorTreeNode getEditedTreeNode()
        {
            return editedTreeNode;
        }

    public Object getEditedObject()
        {
            if (editedTreeNode != null)
            {
                // The edited object lives in the tree node, so it is null until setEditedTreeNode
                // is called.
                return editedTreeNode.getUserObject();
            }
            return null;
        }

    public boolean isEditable()
        {
            return editable;
        }

    public void setEditable(boolean editable)
        {
            this.editable = editable;
            // Delete follows the editable flag; subclasses extend setEditable and call this first.
            action_DeleteElement.setEnabled(editable);
        }

    protected JMenuItem addMenuItem(Action action, Icon icon)
        {
            JMenuItem menuItem = UIUtils.getMenuItem(action, icon);
            popupMenu.add(menuItem);

            return menuItem;
        }

    protected void addMenuSeparation()
        {
            popupMenu.add(UIUtils.getMenuSeparator());
        }

    public JPopupMenu getPopupMenu()
        {
            return popupMenu;
        }

    protected JButton addToolButton(Action action, Icon icon)
        {
            // With an icon the button shows only the icon and moves the action text to its
            // tooltip; with a null icon the text stays.
            JButton button = new RolloverButton(action);
            if (icon != null)
            {
                button.setIcon(icon);
                button.setToolTipText(button.getText());
                button.setText(null);
            }
            toolBar.add(button);
            return button;
        }

    protected void addToolBarSeparator()
        {
            // The separator is an 8-pixel horizontal gap, not a drawn line.
            toolBar.add(Box.createHorizontalStrut(8));
        }

    public JToolBar getToolBar()
        {
            return toolBar;
        }

    // ActionListener stuff ...................................................................
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
        {
            // Only cmd.delete is handled here; subclasses call this first and check their own
            // commands afterwards.
            String cmd = e.getActionCommand();

            if (cmd.equals("cmd.delete"))
            {
                removeSelf();
                return;
            }
        }

    // utilities methods
    protected void registerComponentEdition(JComponent component)
        {
            // Every registered component saves on focus loss, and check boxes also save on each
            // click through the listener below.
            component.addFocusListener(new FocusAdapter()
            {
                /**
                 * @see FocusListener.focusLost
                 */
                public void focusLost(FocusEvent e)
                    {
                        saveObject();
                    }
            });

            if (component instanceof JCheckBox)
            {
                ((JCheckBox) component).addActionListener(getUpdateActionListener());
            }
            else if (component instanceof JComboBox)
            {
            }
        }

    private ActionListener getUpdateActionListener()
        {
            return new ActionListener()
            {
                /**
                 * @see ActionListener.actionPerformed
                 */
                public void actionPerformed(ActionEvent e)
                    {
                        saveObject();
                    }
            };
        }

    public void saveObject()
        {
            if (editable)
            {
                // Saving is skipped when not editable; otherwise updateObject copies field values
                // into the model and nodeChanged lets the tree redraw title and icon. An edited
                // tree node must be set.
                updateObject();
                editedTreeNode.getTreeModel().nodeChanged(editedTreeNode);
            }
        }

    protected void removeSelf()
        {
            // The node must have a parent; removal is done on the parent node directly rather than
            // through the tree model.
            EditorTreeNode node = (EditorTreeNode) editedTreeNode.getParent();
            node.remove(editedTreeNode);
        }

    public void setEditionPanel(PolicyGenericEditionPanel panel)
        {
            this.editionPanel = panel;
        }

    public PolicyGenericEditionPanel getEditionPanel()
        {
            return editionPanel;
        }
}
