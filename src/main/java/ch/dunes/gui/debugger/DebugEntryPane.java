/*
 * Shows debugger slot entries as a tree inside a scroll pane, each row displaying a key, a display
 * value and a type. Child entries come from the adaptor: an EntryNode loads its children the first
 * time the tree asks for its child count or a child. setEntries merges a fresh list into the
 * hidden root through synchronizeEntries. That method matches existing nodes to entries by id,
 * marks changed values, removes vanished nodes, appends new ones, recurses into expanded loaded
 * children and unloads collapsed ones. The cell renderer shows changed or new values in red and
 * the rest in blue.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DebugEntryPane extends javax.swing.JScrollPane {

    private JTree mainTree;
    /**
     * Hidden root with no user object; its no-arg constructor marks it loaded, so
     * synchronizeEntries works on it from the first setEntries call.
     */
    private EntryNode rootNode;
    private LocalTreeModel treeModel;
    /**
     * Source of child entries, used both for lazy loading and when re-synchronizing expanded
     * nodes.
     */
    private DebugEntryPanelAdaptor adaptor;

    /** Creates a new instance of DebugEntryPane */
    public DebugEntryPane(DebugEntryPanelAdaptor adaptor) {
        super();
        this.adaptor = adaptor;
        this.initialize();
    }

    /**
     * Called from the constructor. The root is hidden and root handles are shown, so the top-level
     * entries look like separate roots.
     */
    protected void initialize() {
        rootNode = new EntryNode();
        treeModel = new LocalTreeModel(rootNode);

        mainTree = new JTree(treeModel);
        mainTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        mainTree.setOpaque(false);
        mainTree.setShowsRootHandles(true);
        mainTree.setRootVisible(false);
        mainTree.setExpandsSelectedPaths(true);
        // One renderer panel serves every row, so it must reset all of its labels on each call.
        mainTree.setCellRenderer(new EntrySlotCellRenderer());
        mainTree.setBackground(UIUtils.dunesControlBackground);

        mainTree.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            }
        });

        mainTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
            }

            public void treeExpanded(TreeExpansionEvent event) {
            }
        });
        setViewportView(mainTree);
        getViewport().setBackground(UIUtils.dunesControlBackground);

        setBorder(new LineBorder(UIUtils.dunesGrayBorder));
    }

    /**
     * Adds nodes directly rather than through the model, because it runs from loadIfNeeded while
     * the tree is querying the node. A null list leaves the node childless, and each new node
     * starts unloaded, so it loads its own children on demand.
     */
    protected void loadEntryInNode(ScriptSlotEntry parentEntry, EntryNode parentNode) {
        List<ScriptSlotEntry> entries = adaptor.getChildrenEntries(parentEntry);
        if (entries != null) {
            for (ScriptSlotEntry entry : entries) {
                EntryNode newNode = new EntryNode(entry);
                parentNode.add(newNode);
            }
        }
    }

    /**
     * This is an intelligent synchronization. Using the content of entries and keeping the
     * current state of the tree.
     */
    protected void synchronizeEntries(EntryNode node, List<ScriptSlotEntry> entries) {
        // Unloaded nodes are skipped: they fetch fresh children from the adaptor when they are
        // next expanded.
        if (node.isLoaded()) {
            // A null or empty list clears the node and notifies the tree, which collapses
            // everything below it.
            if (entries == null || entries.size() == 0) {
                node.removeAllChildren();
                treeModel.nodeStructureChanged(node);
                return;
            }
            boolean reloadStructure = false;

            @SuppressWarnings("unchecked")
            Enumeration<EntryNode> children = (Enumeration) node.children();

            /**
             * Find the children to remove.
             * Compare from old to new
             */
            Vector<ScriptSlotEntry> toAdd = new Vector<ScriptSlotEntry>(entries);
            // toAdd starts as a copy of every new entry, and matched entries are taken out of it,
            // so whatever remains has no node yet. Unmatched nodes go into toRemove and are
            // removed after the loop, so the children enumeration is not changed while it runs.
            Vector<EntryNode> toRemove = new Vector<EntryNode>();
            while (children.hasMoreElements()) {
                boolean keepIt = false;
                EntryNode childNode = children.nextElement();
                // Every child was created with the entry constructor, so its user object is a
                // ScriptSlotEntry.
                ScriptSlotEntry nodeEntry = (ScriptSlotEntry) childNode.getUserObject();

                mainTree.isExpanded(new TreePath(childNode.getPath()));

                // search nodeEntry in entries
                Iterator<ScriptSlotEntry> newEntryIterator = toAdd.iterator();
                // Matches by id with equals. The loop does not stop at the first match, so every
                // new entry with this id is consumed by this node and duplicate ids never produce
                // extra nodes. A second existing node with the same id then finds no match and is
                // removed.
                while (newEntryIterator.hasNext()) {
                    ScriptSlotEntry newEntry = newEntryIterator.next();
                    if (newEntry.getId().equals(nodeEntry.getId())) {
                        // Cleared first so that red marks only the change from the latest
                        // synchronization.
                        childNode.setChangedFromLast(false);
                        keepIt = true;
                        /* compare node entry with current entry */
                        if (!ObjectCompare.equals(newEntry.getDisplayValue(), nodeEntry.getDisplayValue())) {
                            childNode.setUserObject(newEntry);
                            childNode.setChangedFromLast(true);
                        }

                        /**
                         * Inform the model about the updated children.
                         */
                        treeModel.nodeChanged(childNode);
                        newEntryIterator.remove(); // do not compare this entry anymore
                    }
                }

                /* recursive synchronize */
                if (childNode.isLoaded() && mainTree.isExpanded(new TreePath(childNode.getPath()))) {
                    List<ScriptSlotEntry> subEntries = adaptor.getChildrenEntries(nodeEntry);
                    synchronizeEntries(childNode, subEntries);
                } else {
                    // load operations delayed
                    if (childNode.isLoaded()) {
                        // A loaded child that is not expanded is reset to unloaded and emptied, so
                        // its next expansion reloads from the adaptor through loadIfNeeded.
                        childNode.setLoaded(false); // force reload
                        childNode.removeAllChildren();
                        treeModel.nodeStructureChanged(childNode);
                    }
                }
                if (!keepIt) {
                    toRemove.add(childNode);
                }
            } // while hasMoreElements
            /* remove not existing nodes */
            if (toRemove.size() > 0) {
                for (EntryNode toRemoveNode : toRemove) {
                    // Goes through the model so the tree receives removal events and updates its
                    // rows.
                    treeModel.removeNodeFromParent(toRemoveNode);
                }
            }
            /*
             * Insert the remaining objects into the tree.
             * Work serialized to make insertion easier.
             */
            if (toAdd.size() > 0) {
                // New entries are appended after the existing children in list order, whatever
                // their position in the list. They are marked changed, so they render in red.
                for (ScriptSlotEntry toAddEntry : toAdd) {
                    EntryNode newNode = new EntryNode(toAddEntry);
                    newNode.setChangedFromLast(true);
                    // node is loaded at this point, so getChildCount does not trigger a lazy load.
                    int pos = node.getChildCount();
                    treeModel.insertNodeInto(newNode, node, pos);
                }
            }
        } // if nodeloaded
    }

    /**
     * Expanding the root path afterwards keeps the top-level entries visible under the hidden
     * root.
     */
    public void setEntries(List<ScriptSlotEntry> entries) {
        mainTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        synchronizeEntries(rootNode, entries);
        mainTree.expandPath(new TreePath(rootNode));
        mainTree.validate();
        mainTree.repaint();
        mainTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public class LocalTreeModel extends DefaultTreeModel {

        public LocalTreeModel(TreeNode root) {
            super(root);
        }
    }

    public class EntrySlotCellRenderer extends JPanel implements TreeCellRenderer {

        JLabel lKey;
        JLabel lValue;
        JLabel lType;

        /** Creates a new instance of EntrySlotCellRenderer */
        public EntrySlotCellRenderer() {
            super(new BorderLayout());
            this.setOpaque(false);
            lKey = new JLabel("");
            lKey.setFont(UIUtils.getListTextFont());
            lKey.setForeground(UIUtils.dunesBlackColor);
            lKey.setFont(UIUtils.getNormalTextFont());
            this.add(lKey, BorderLayout.WEST);
            lValue = new JLabel("");
            lValue.setFont(new Font("courier", Font.PLAIN, 12));
            lValue.setBorder(new LineBorder(UIUtils.dunesGray50));
            this.add(lValue, BorderLayout.CENTER);
            lType = new JLabel("");
            lType.setFont(UIUtils.getListDisabledTextFont());
            lType.setForeground(UIUtils.dunesGrayText);
            this.add(lType, BorderLayout.EAST);
        }

        /**
         * value is always an EntryNode, since every node in this tree is created as one.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            EntryNode node = (EntryNode) value;
            Object val = node.getUserObject();


            // The root has no user object and falls into the else branch, which blanks the row.
            if (val instanceof ScriptSlotEntry) {
                String key = ((ScriptSlotEntry) val).getKey();
                String type = ((ScriptSlotEntry) val).getType();
                Icon icon = getIconForEntry((ScriptSlotEntry) val);
                Icon originIcon = getOriginIconForEntry((ScriptSlotEntry) val);
                this.setToolTipText(key + " (" + type + ")  :  ");

                lKey.setText(key + " = ");
                lType.setText("  " + type + "");
                lType.setBorder(new EmptyBorder(0, 6, 0, 0));
                lType.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

                lValue.setText(((ScriptSlotEntry) val).getDisplayValue());

                // TODO color node changed but only more than twice ???
                if (node.isChangedFromLast()) {
                    lValue.setForeground(java.awt.Color.red);
                } else {
                    lValue.setForeground(java.awt.Color.blue);
                }
                lKey.setIcon(originIcon);
                lType.setIcon(icon);

            } else {
                lKey.setIcon(null);
                lType.setIcon(null);
                lKey.setText("");
                lValue.setText("");
            }
            // The panel is opaque only when selected, so the selection background is painted only
            // for the selected row.
            if (selected) {
                this.setOpaque(true);
                this.setBackground(UIUtils.dunesBlueSelection);
            } else {
                this.setOpaque(false);
            }

            tree.getRowBounds(row);
            // Clearing the preferred size makes the layout recompute it from the current label
            // texts, because the same panel is reused for rows of different widths.
            setPreferredSize(null);
            invalidate();

            return this;
        }
    }

    /**
     * Type names are matched case-insensitively. The scalar types and an empty type share the
     * neutral icon, and any other name, including a null type, gets the object icon.
     */
    private Icon getIconForEntry(ScriptSlotEntry entry) {
        Icon icon = null;

        /*
         * Valid types are:
         * Array
         * Boolean
         * Date
         * Number
         * Object
         * Map
         * String
         */
        if ("Array".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "array_12.png");
        } else if ("Map".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "map_12.gif");
        } else if ("NUMBER".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "neutral_12.gif");
        } else if ("BOOLEAN".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "neutral_12.gif");
        } else if ("STRING".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "neutral_12.gif");
        } else if ("DATE".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "neutral_12.gif");
        } else if ("".equalsIgnoreCase(entry.getType())) {
            icon = UIUtils.getIconImage(this, "neutral_12.gif");
        } else {
            icon = UIUtils.getIconImage(this, "object_12.gif");
        }
        return icon;
    }

    /**
     * Any origin code not listed yields null, so the key label shows no icon.
     */
    private Icon getOriginIconForEntry(ScriptSlotEntry entry) {
        Icon icon = null;

        // origin codes: 1 input, 2 output, 3 exception, 0 variable, 5 global
        if (entry.getOrigin() == 1) {
            icon = UIUtils.getIconImage(this, "in-12x12.png");
        } else if (entry.getOrigin() == 2) {
            icon = UIUtils.getIconImage(this, "out-12x12.png");
        } else if (entry.getOrigin() == 3) {
            icon = UIUtils.getIconImage(this, "exception-12x12.png");
        } else if (entry.getOrigin() == 0) {
            icon = UIUtils.getIconImage(this, "var-12x12.png");
        } else if (entry.getOrigin() == 5) {
            icon = UIUtils.getIconImage(this, "global-12x12.png");
        }
        return icon;
    }

    /**
     * loaded tells whether children have been fetched. Entry nodes start unloaded and the root
     * starts loaded.
     */
    private class EntryNode extends DefaultMutableTreeNode {

        private boolean loaded = false;
        private boolean changedFromLast = false;

        public EntryNode(ScriptSlotEntry entry) {
            super();
            setUserObject(entry);
        }

        public EntryNode() {
            loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        /**
         * JTree asks for the child count when it shows or expands a node, so overriding these two
         * getters is what triggers the lazy load.
         */
        @Override
        public int getChildCount() {
            loadIfNeeded();
            return super.getChildCount();
        }

        @Override
        public TreeNode getChildAt(int index) {
            loadIfNeeded();
            return super.getChildAt(index);
        }

        /**
         * loaded is set before loading because DefaultMutableTreeNode.add calls getChildCount.
         * Without it, each add inside loadEntryInNode would re-enter this method and recurse.
         */
        private void loadIfNeeded() {
            if (!loaded) {
                loaded = true;
                mainTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                loadEntryInNode((ScriptSlotEntry) getUserObject(), this);
                mainTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        /**
         * An entry that reports itself as a leaf wins. An unloaded node claims to have children so
         * the tree shows an expand handle without fetching anything. A loaded node is a leaf only
         * when it has no children.
         */
        public boolean isLeaf() {
            if (getUserObject() != null && ((ScriptSlotEntry) getUserObject()).isLeaf()) {
                return (true);
            }
            if (!loaded) {
                return (false);
            }
            return super.isLeaf();
        }

        /**
         * Read by the renderer to choose red or blue, and set by synchronizeEntries.
         */
        public boolean isChangedFromLast() {
            return changedFromLast;
        }

        public void setChangedFromLast(boolean changedFromLast) {
            this.changedFromLast = changedFromLast;
        }
    }
}
