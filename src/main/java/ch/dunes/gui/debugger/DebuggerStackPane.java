/*
 * Shows the current workflow token's nested call stack as a single-branch tree: the root workflow
 * at the top, each nested element as a child of the previous one, and the current element as the
 * selected leaf. update stores the token and rebuilds. reloadTable splits the token's
 * slash-separated display-name stack and compares it with the last one drawn, so repeated updates
 * with an unchanged stack leave the tree untouched. The inner renderer draws every node with its
 * stored icon and label.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.state.ScriptModuleStateHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DebuggerStackPane extends JPanel {

  private static final long serialVersionUID = 1L;
  private JTree tree;
  private DefaultTreeModel treeModel;
  private WorkflowToken token;

  /**
   * Stack last drawn into the tree; it is only set after a rebuild with a root name, so a missing
   * root name leaves it unchanged and the next call rebuilds again.
   */
  private String[] oldStack;

  public DebuggerStackPane() {
    initialize();
  }

  private void initialize() {
    setLayout(new BorderLayout());
    // Placeholder root so that the tree starts with a node the renderer accepts.
    treeModel = new DefaultTreeModel(new WorkflowStackTreeNode("", null));
    tree = new JTree(treeModel);
    tree.setName(this.getName() + "_tree");
    tree.setBorder(new EmptyBorder(4, 0, 0, 0));

    tree.setCellRenderer(new LocalTreeCellRenderer());
    tree.getSelectionModel()
        .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setRowHeight(18);
    tree.setOpaque(false);
    tree.setShowsRootHandles(true);
    tree.setExpandsSelectedPaths(true);
    JScrollPane scroll = new JScrollPane(tree);
    scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
    add(scroll);
  }

  public void reloadTable() {

    String[] stack = getStack();
    // Skips the rebuild, and so keeps the user's expansion and selection, when the stack matches
    // the last one drawn; getStack never returns null, so the null oldStack never matches and the
    // first call always rebuilds.
    if (Arrays.equals(this.oldStack, stack)) {
      return;
    }

    // Cleared first, so the tree stays empty if the root workflow name is missing or fails to
    // load.
    treeModel.setRoot(null);
    String stackRoot = getStackRoot();

    if (StringUtil.hasText(stackRoot)) {
      WorkflowStackTreeNode root = new WorkflowStackTreeNode(stackRoot, UIUtils
          .getIconImage(ScriptModuleStateHelper.class,
              "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png"));
      WorkflowStackTreeNode parent = root;
      // Each element becomes the child of the previous one, so the tree is one chain; for the
      // stack [A, B] it is root > A > B, with B as the leaf.
      for (int i = 0; i < stack.length; i++) {
        String stackName = stack[i];
        ImageIcon elementImageIcon = null;
        // nested workflow icon for every element but the last one,
        // which gets the state icon
        if (i < stack.length - 1) {
          elementImageIcon = UIUtils.getIconImage(ScriptModuleStateHelper.class,
              "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
        } else {
          elementImageIcon = UIUtils.getIconImage(ScriptModuleStateHelper.class,
              "/ch/dunes/gui/graphics/icons/state_initialize.png");
        }

        // skip empty stack element if it is the last element
        if (i == stack.length - 1 && !StringUtil.hasText(stackName)) {
          break;
        }
        WorkflowStackTreeNode node = new WorkflowStackTreeNode(stackName,
            elementImageIcon);
        parent.add(node);
        parent = node;
      }

      treeModel.setRoot(root);

      // With at least one child, the path to the leaf's parent is expanded and the leaf is
      // selected; when the loop added nothing, parent is still the root and nothing is selected.
      if (parent != root) {
        TreeNode[] pathToLeaf = treeModel.getPathToRoot(parent);
        TreeNode[] pathToLastNode = treeModel
            .getPathToRoot(parent.getParent());
        tree.expandPath(new TreePath(pathToLastNode));
        tree.setSelectionPath(new TreePath(pathToLeaf));
      }

      this.oldStack = stack;
      validate();
      repaint();
    }
  }

  public void update(WorkflowToken token) {
    this.token = token;
    reloadTable();
  }

  /**
   * Returns null when there is no token or the root workflow lookup throws; the exception is only
   * printed.
   */
  private String getStackRoot() {
    if (token != null) {
      try {
        return token.getRootWorkflow().getName();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * For "/Main/Sub/" this yields "Main/Sub/ " and then [Main, Sub, " "]. Cutting the leading slash
   * avoids an empty first element, and the appended space keeps a trailing element that
   * String.split would otherwise drop, leaving it for reloadTable's last-element check. Without a
   * token the result is an empty array.
   */
  private String[] getStack() {
    if (token != null) {
      String nameStack = token.getItemDisplayNameStack();
      if (nameStack.startsWith("/")) {
        nameStack = nameStack.substring(1);
      }
      if (nameStack.endsWith("/")) {
        nameStack = nameStack + " ";
      }

      return nameStack.split("/");
    }
    return new String[0];
  }

  /**
   * Tree node holding the label and icon the renderer draws; the inherited user object is left
   * null.
   */
  public class WorkflowStackTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = -6277909546261157028L;
    private final String label;
    private final ImageIcon icon;

    public WorkflowStackTreeNode(String label, ImageIcon icon) {
      this.label = label;
      this.icon = icon;
    }

    public String getLabel() {
      return label;
    }

    public ImageIcon getIcon() {
      return icon;
    }
  }

  /**
   * One panel, icon on the left and text in the centre, reused for every row; each call overwrites
   * its text, tooltip, icon and colour.
   */
  public class LocalTreeCellRenderer extends JPanel implements TreeCellRenderer {

    private static final long serialVersionUID = -7751575634782269223L;
    private Font nFont = null;
    private final JLabel iconLabel;
    private final JLabel textLabel;

    public LocalTreeCellRenderer() {
      nFont = VCOFonts.TREEITEM;

      this.iconLabel = new JLabel((Icon) null);
      this.iconLabel.setFont(nFont);
      this.iconLabel.setOpaque(false);
      this.iconLabel.setBorder(new EmptyBorder(0, 0, 0, 3));

      this.textLabel = new JLabel((String) null);
      this.textLabel.setFont(nFont);
      this.textLabel.setOpaque(false);

      setLayout(new BorderLayout());
      this.setOpaque(false);
      this.setBorder(null);
      this.add(this.iconLabel, BorderLayout.WEST);
      this.add(this.textLabel, BorderLayout.CENTER);
    }

    public JLabel getLabelComponent() {
      return this.textLabel;
    }

    public void setIcon(Icon icon) {
      if (this.iconLabel != null) {
        this.iconLabel.setIcon(icon);
      }
    }

    public void setText(String text) {
      if (this.textLabel != null) {
        this.textLabel.setText(text);
      }
    }

    @Override
    public void setToolTipText(String text) {
      if (this.textLabel != null) {
        this.textLabel.setToolTipText(text);
      }
      if (this.iconLabel != null) {
        this.iconLabel.setToolTipText(text);
      }
    }

    @Override
    public Dimension getPreferredSize() {
      // Width is the two labels' preferred widths plus 5, so 80 + 19 + 5 = 104; height is fixed at
      // 30.
      int width = 0;
      if (this.textLabel != null) {
        width += (int) this.textLabel.getPreferredSize().getWidth();
        width += (int) this.iconLabel.getPreferredSize().getWidth();
        width += 5;
      } else {
        width = 100;
      }
      return new Dimension(width, 30);
    }

    /**
     * this is the method that is call on a repaint event for the JTree
     * componnet this includes also when the JTree is refreshed or a node is
     * clicked again. This also called for all nodes inside the tree.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean ed, boolean leaf, int row, boolean hasFocus) {

      // Any other node type throws, so every node put into the model must be a
      // WorkflowStackTreeNode.
      if (value instanceof WorkflowStackTreeNode) {
        WorkflowStackTreeNode node = (WorkflowStackTreeNode) value;
        this.setText(node.getLabel());
        setToolTipText(node.getLabel());

        setIcon(node.getIcon());

        // Only the text colour shows selection; the panel itself stays transparent.
        if (sel) {
          this.textLabel.setForeground(VCONimbusStyle.TREE_SELECTED_CELL_FOREGROUND);
        } else {
          this.textLabel.setForeground(VCOColors.TREETEXT_UNSELECTED);
        }
      } else {
        throw new RuntimeException(
            "ViewerNodeTreeCell cannot disaply something else than a ViewerNode class ("
                + value + ")");
      }
      return this;
    }
  }

}
