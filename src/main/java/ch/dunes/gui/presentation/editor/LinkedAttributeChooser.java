/*
 * Shows a modal dialog in which the user picks a value source that fits a requested type. The
 * source can be one of the fixed session values such as the current user or date, an entry of a
 * supplied attribute map, or a derived list computed from such an entry. chooserLinkedElement
 * drives the flow: it builds the dialog, calls setup to fill the tree, preselects the earlier
 * choice, then blocks in setVisible until Accept or Cancel sets returnCode. After that it turns
 * the selected node into a DynamicLinkedParameter. isMatchingType decides both which nodes enter
 * the tree and whether Accept is enabled for a selection, and the node subclasses carry the model
 * objects from which the cell renderer picks icons and type labels.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.ArrayEditorElementsChooser;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.type.DynamicLinkedParameter;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeDerivedAttribute;
import ch.dunes.model.type.TypeDerivedList;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LinkedAttributeChooser extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Loaded once through PresentationTreeCell's resources and shared by every renderer instance,
   * which maps node classes to these icons.
   */
  static Icon linkIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/displayElement_16x16.png");
  static Icon attributeIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/attribute_16x16.png");
  static Icon paramIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/input_16x16.png");
  static Icon attributeListIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/attributeList_16x16.png");
  static Icon presentationIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/presentation_16x16.png");
  static Icon stepIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/step_16x16.png");
  static Icon groupIcon = UIUtils.getIconImage(PresentationTreeCell.class,
      "/ch/dunes/gui/graphics/icons/displayGroup_16x16.png");

  /**
   * Resource strings come from the PresentationView bundle, resolved through the class loader of
   * ArrayEditorElementsChooser.
   */
  private static Localizator _localizator = new Localizator(
      ArrayEditorElementsChooser.class.getClassLoader(), "ch.dunes.gui.presentation.editor.PresentationView");

  /**
   * Candidate sources keyed by name; only values that are IParameter are considered and others are
   * skipped. When null, only the fixed session attributes can appear.
   */
  private Map<String, ?> allAttributes;

  /**
   * Type requested by the caller, such as "string", "any", "[string" or "Array/string"; set by
   * setup and read by the tree filter, the Accept enablement and the list helpers.
   */
  private String desiredType;

  private Hashtable<PresentationElement, TreeNode> nodeTable = new Hashtable<>();

  private JTree mainTree;

  private JButton cancelButton;

  private JButton acceptButton;

  /**
   * -1 means cancelled or closed without accepting; Accept sets 1, and chooserLinkedElement reads
   * it after the modal dialog returns.
   */
  private int returnCode = -1;

  /**
   * Tells createTree whether anything from the attribute map made it into the tree, which picks
   * the header message.
   */
  private boolean hasEntry = true;

  private JPanel topPanel;

  private JTextArea infoArea;

  /**
   * Escape and the Cancel button both run this; disposing ends the modal wait started by
   * setVisible.
   */
  private Action actionCancel = new AbstractAction(_localizator.getResourceString("CANCEL"), null) {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      returnCode = -1;
      dispose();
    }
  };

  /**
   * Enter, double-click and the Accept button all route here; didSelectNode enables it only while
   * the selection is usable.
   */
  private Action actionAccept = new AbstractAction(_localizator.getResourceString("ACCEPT"), null) {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      returnCode = 1;
      dispose();
    }
  };

  /**
   * Both constructors make the dialog modal, so setVisible(true) blocks the caller until the
   * dialog is disposed.
   */
  public LinkedAttributeChooser(java.awt.Frame frame, String title) {
    super(frame, title, true);
    initialize();
  }

  public LinkedAttributeChooser(java.awt.Dialog dialog, String title) {
    super(dialog, title, true);
    initialize();
  }

  /**
   * Must run before the dialog is shown: it stores the type filter and rebuilds the tree, and
   * setSelected searches the nodes built here.
   */
  public void setup(String type, Map<String, ?> attributes) {
    this.allAttributes = attributes;
    this.desiredType = type;
    createTree();

  }

  /**
   * Called from windowOpened, so the expansion and focus request apply to a tree that is already
   * on screen.
   */
  private void startup() {
    expandAll();
    this.mainTree.requestFocus();
  }

  public void expandAll() {
    expand(getRoot(), true);
  }

  /**
   * Expands the path to node and, when children is true, recurses depth-first so the whole subtree
   * opens.
   */
  private void expand(DefaultMutableTreeNode node, boolean children) {
    TreePath path = new TreePath(node.getPath());
    mainTree.expandPath(path);
    if (children) {
      for (int i = 0; i < node.getChildCount(); i++) {
        DefaultMutableTreeNode subNode = (DefaultMutableTreeNode) node.getChildAt(i);
        expand(subNode, true);
      }
    }
  }

  private void initialize() {

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        startup();
      }
    });

    getContentPane().setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel(new BorderLayout());

    getContentPane().add(mainPanel);

    // Hidden unnamed group node (setRootVisible(false) below); createTree keeps this root and only
    // replaces its children.
    GroupTreeNode root = new GroupTreeNode(null, null);
    // With asksAllowsChildren false, a node is drawn as a leaf when it has no children.
    mainTree = new JTree(root, false);
    mainTree.setOpaque(false);
    mainTree.setExpandsSelectedPaths(true);
    mainTree.setRowHeight(18);

    // Registration is needed for the tooltip the renderer sets on each row to show.
    javax.swing.ToolTipManager.sharedInstance().registerComponent(mainTree);

    topPanel = new JPanel(new GridLayout(1, 1));
    topPanel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
    mainPanel.add(topPanel, BorderLayout.NORTH);

    JPanel centerPanel = new JPanel(new BorderLayout());
    mainPanel.add(centerPanel);

    JPanel infoPanel = new JPanel(new BorderLayout());
    infoPanel.setOpaque(false);

    infoPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
    infoArea = new JTextArea();
    infoArea.setWrapStyleWord(true);
    infoArea.setLineWrap(true);
    infoArea.setBorder(new EmptyBorder(4, 0, 4, 4));
    infoArea.setBackground(UIUtils.dunesControlBackground);
    infoArea.setOpaque(true);
    infoArea.setFont(UIUtils.getNormalTextFont());
    infoPanel.add(infoArea);

    JLabel descLabel = new JLabel(_localizator.getResourceString("DESCRIPTION") + " : ");
    descLabel.setBorder(new EmptyBorder(4, 4, 4, 4));
    descLabel.setVerticalAlignment(JLabel.TOP);

    descLabel.setFont(UIUtils.getListTextFont());
    descLabel.setBackground(UIUtils.dunesControlBackground);
    descLabel.setOpaque(true);
    infoPanel.add(descLabel, BorderLayout.WEST);
    centerPanel.add(infoPanel, BorderLayout.SOUTH);

    JScrollPane scroll = new JScrollPane(mainTree);
    centerPanel.add(scroll);
    scroll.setMinimumSize(new Dimension(40, 40));
    scroll.setPreferredSize(new Dimension(100, 100));
    scroll.setBackground(UIUtils.dunesControlBackground);
    scroll.setBorder(new EmptyBorder(0, 0, 0, 0));
    scroll.getViewport().setOpaque(true);
    scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
    centerPanel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));

    mainTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // The lead path is null when the selection is cleared; the description then blanks and
        // Accept is disabled.
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
          didSelectNode(path.getLastPathComponent());
        } else {
          didSelectNode(null);
        }
      }
    });

    mainTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click accepts only if the current selection has enabled Accept; otherwise this
        // listener does nothing.
        if (e.getClickCount() > 1) {
          if (actionAccept.isEnabled()) {
            acceptButton.doClick();
          }
        }
      }
    });

    // Bound in the focused-window map so Escape and Enter work wherever focus sits in the dialog;
    // Swing skips a disabled action, so Enter does nothing without a valid selection.
    mainTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    mainTree.getActionMap().put("cancel", actionCancel);

    mainTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "accept");
    mainTree.getActionMap().put("accept", actionAccept);

    mainTree.setCellRenderer(new LocalTreeCellRenderer());

    mainTree.setRootVisible(false);
    mainTree.setShowsRootHandles(true);

    JPanel southPanel = new JPanel(new BorderLayout());
    acceptButton = getCommonButton(actionAccept);
    cancelButton = getCommonButton(actionCancel);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    buttonPanel.add(cancelButton);
    buttonPanel.add(acceptButton);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    southPanel.add(Box.createGlue());
    southPanel.setBorder(new EmptyBorder(0, 0, 6, 0));

    mainPanel.add(southPanel, BorderLayout.SOUTH);

    setSize(460, 480);

    // Starts with an empty description and Accept disabled.
    didSelectNode(null);
  }

  /**
   * Derived nodes always qualify; parameter nodes, including special and attribute nodes, qualify
   * only if their type matches. A parameter listed only as the parent of derived lists therefore
   * cannot be accepted itself. For example, with "[string" requested, a "string" parameter that
   * has derived lists is shown, but only its children enable Accept.
   */
  private void didSelectNode(Object elm) {
    if (elm instanceof LocalNode) {
      infoArea.setText(((LocalNode) elm).getDescription());
    } else {
      infoArea.setText("");
    }

    if (elm instanceof DerivedAttributeTreeNode || (elm instanceof ParameterTreeNode
        && isMatchingType(desiredType, ((ParameterTreeNode) elm).parameter.getType()))) {
      this.actionAccept.setEnabled(true);
    } else {
      this.actionAccept.setEnabled(false);
    }
  }

  private GroupTreeNode getRoot() {
    return (GroupTreeNode) mainTree.getModel().getRoot();
  }

  /**
   * Resets hasEntry, empties the root and repopulates under the nodeTable lock, then tells the
   * model the structure changed so the JTree rereads it, and finally swaps the header label.
   */
  private void createTree() {
    synchronized (nodeTable) {

      hasEntry = false;
      nodeTable.clear();
      getRoot().removeAllChildren();

      populateAttributesTree(getRoot());
    }

    ((DefaultTreeModel) mainTree.getModel()).nodeStructureChanged(getRoot());

    topPanel.removeAll();

    // hasEntry reflects only entries from the attribute map; the special session nodes do not
    // raise it.
    if (!hasEntry) {
      JLabel label = new JLabel(_localizator.getResourceString("NOTHING_FOUND"));
      label.setBorder(new EmptyBorder(6, 6, 6, 6));
      label.setHorizontalAlignment(JLabel.CENTER);
      label.setForeground(new Color(180, 0, 0));
      label.setFont(UIUtils.getNormalTextFont());
      topPanel.add(label);
    } else {
      JLabel label = new JLabel(_localizator.getResourceString("DERIVED_LIST_CHOOSER_HEADER"));
      label.setBorder(new EmptyBorder(6, 6, 6, 6));
      label.setHorizontalAlignment(JLabel.LEFT);
      label.setForeground(UIUtils.dunesGrayText);
      label.setFont(UIUtils.getNormalTextFont());
      topPanel.add(label);
    }
  }

  /**
   * Attribute instances become AttributeTreeNode, shown with the attribute icon, and other
   * parameters a plain ParameterTreeNode with the input icon; both carry the parameter's own
   * description.
   */
  protected ParameterTreeNode createNode(IParameter parameter) {
    if (parameter instanceof Attribute) {
      return new AttributeTreeNode(parameter, parameter.getDescription());

    } else {
      return new ParameterTreeNode(parameter, parameter.getDescription());

    }
  }

  /**
   * Adds the fixed session attributes first, so they sit above map entries, then walks the map in
   * its iteration order. A matching parameter becomes a leaf. A non-matching one, when a list is
   * wanted, becomes a parent of the derived lists the converter offers for its type, and is left
   * out when there are none.
   */
  private void populateAttributesTree(GroupTreeNode topNode) {
    createSpecialAttributeNode(topNode, "__username", "string",
        _localizator.getResourceString("CURRENT_USER_NAME"), _localizator.getResourceString("CURRENT_USER_NAME_DESC"));

    createSpecialAttributeNode(topNode, "__userdisplayname", "string",
        _localizator.getResourceString("CURRENT_USER_DISPLAY_NAME"),
        _localizator.getResourceString("CURRENT_USER_DISPLAY_NAME_DESC"));

    createSpecialAttributeNode(topNode, "__serverurl", "string",
        _localizator.getResourceString("CURRENT_SERVER_URL"), _localizator.getResourceString("CURRENT_SERVER_URL_DESC"));

    createSpecialAttributeNode(topNode, "__sessionid", "string",
        _localizator.getResourceString("CURRENT_SESSION_ID"), _localizator.getResourceString("CURRENT_SESSION_ID_DESC"));

    createSpecialAttributeNode(topNode, "__datetime", "date",
        _localizator.getResourceString("CURRENT_DATE_TIME"), _localizator.getResourceString("CURRENT_DATE_TIME_DESC"));
    createSpecialAttributeNode(topNode, "__date", "date", _localizator.getResourceString("CURRENT_DATE"),
        _localizator.getResourceString("CURRENT_DATE_DESC"));

    createSpecialAttributeNode(topNode, "__timezone", "string",
        _localizator.getResourceString("CURRENT_TIMEZONE"), _localizator.getResourceString("CURRENT_TIMEZONE_DESC"));

    if (allAttributes != null) {
      Set<String> keys = allAttributes.keySet();

      for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
        String k = iter.next();

        Object attrib = allAttributes.get(k);

        if (attrib instanceof IParameter) {
          IParameter parameter = (IParameter) attrib;

          String parameterType = parameter.getType();
          // For example, a requested "Array/string" and a parameter typed "[String" match, since
          // both prefixes are stripped and the rest compared ignoring case.
          if (isMatchingType(desiredType, parameterType)) {
            ParameterTreeNode pNode = createNode(parameter);
            topNode.add(pNode);
            hasEntry = true;

          } else if (isListWanted()) {
            // Check if there is some derived lists for this.
            TypeDerivedList derivedLists[] = TypeConverter.getSharedConverter().getAvailableDerivedListForType(
                parameterType, getListType());
            // The list element type comes from getListType, so "Array/string" asks for lists of
            // "string" derived from this parameter's type.
            if (derivedLists.length > 0) {
              ParameterTreeNode pNode = createNode(parameter);
              topNode.add(pNode);

              for (int i = 0; i < derivedLists.length; i++) {
                TypeDerivedList list = derivedLists[i];
                DerivedAttributeTreeNode listNode = new DerivedAttributeTreeNode(list);
                pNode.add(listNode);
                hasEntry = true;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds a synthetic Attribute under the reserved name and adds it only when its type matches. A
   * requested "date" keeps just the two date entries, and "any" keeps none because these plain
   * types contain no ':'.
   */
  private void createSpecialAttributeNode(DefaultMutableTreeNode topNode, String parameterName, String type,
      String title, String description) {

    if (isMatchingType(desiredType, type)) {

      Attribute att = new Attribute(parameterName, type);

      SpecialAttributeTreeNode pNode = new SpecialAttributeTreeNode(att, title, description);
      topNode.add(pNode);
    }
  }

  /**
   * Compares ignoring case, with two widenings. "any" accepts only type names containing ':'. When
   * both types are arrays, written "[T" or "Array/T" in either spelling, the element types are
   * compared recursively, so "Array/[date" matches "[Array/Date" by reducing to "date" against
   * "Date". An array never matches a plain type, and a null desired type throws
   * NullPointerException.
   */
  public boolean isMatchingType(String desired, String found) {
    // First, see if it exaclty match, and return true
    String desiredArray = null;

    if (desired.equalsIgnoreCase(found)) {
      return true;
    } else if (desired.equalsIgnoreCase("any") && found.indexOf(':') != -1) {
      return true;
    }

    if (desired.startsWith("[")) {
      desiredArray = desired.substring("[".length());
    } else if (desired.startsWith("Array/")) {
      desiredArray = desired.substring("Array/".length());
    }

    if (desiredArray != null) {
      String foundArray = null;
      if (found.startsWith("[")) {
        foundArray = found.substring("[".length());
      } else if (found.startsWith("Array/")) {
        foundArray = found.substring("Array/".length());
      }

      if (foundArray != null) {
        return isMatchingType(desiredArray, foundArray);
      }
    }

    return false;
  }

  private JButton getCommonButton(Action action) {
    JButton result = UIUtils.createButton(action);
    return result;
  }

  /**
   * A derived node yields its parent parameter's name plus the derived invocation; special and
   * plain parameter nodes yield their name with no invocation. No selection or a group node gives
   * null. The cast of the parent holds because populateAttributesTree only hangs derived nodes
   * under parameter nodes.
   */
  public DynamicLinkedParameter getSelected() {
    TreePath path = mainTree.getSelectionPath();

    if (path != null) {
      Object sel = path.getLastPathComponent();

      if (sel instanceof DerivedAttributeTreeNode) {
        DerivedAttributeTreeNode node = (DerivedAttributeTreeNode) sel;
        String pName = ((ParameterTreeNode) node.getParent()).getParameterName();
        TypeDerivedAttribute derived = ((DerivedAttributeTreeNode) sel).getTypeDerivedAttribute();

        return new DynamicLinkedParameter(pName, derived.getInvocation());
      } else if (sel instanceof SpecialAttributeTreeNode) {
        SpecialAttributeTreeNode node = (SpecialAttributeTreeNode) sel;

        String pName = node.getParameterName();
        return new DynamicLinkedParameter(pName, null);
      } else if (sel instanceof ParameterTreeNode) {
        ParameterTreeNode node = (ParameterTreeNode) sel;

        String pName = node.getParameterName();
        return new DynamicLinkedParameter(pName, null);
      }
    }

    return null;
  }

  /**
   * Only the parameter name is looked up, so an earlier derived choice selects its parent
   * parameter node; null or an unknown name leaves the selection unchanged.
   */
  public void setSelected(DynamicLinkedParameter dlp) {

    if (dlp != null) {
      String pName = dlp.getParameterName();

      DefaultMutableTreeNode paramNode = findTreeNode(getRoot(), pName);

      if (paramNode != null) {
        mainTree.setSelectionPath(new TreePath(paramNode.getPath()));
      }
    }
  }

  /**
   * Pre-order depth-first search returning the first ParameterTreeNode whose name equals name
   * exactly, case included, or null.
   */
  protected DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode root, String name) {
    if (root instanceof ParameterTreeNode) {
      ParameterTreeNode pNode = (ParameterTreeNode) root;
      if (pNode.getParameterName().equals(name)) {
        return pNode;
      }
    }

    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      DefaultMutableTreeNode found = findTreeNode(node, name);
      if (found != null) {
        return found;
      }
    }

    return null;
  }

  /**
   * One panel is reused for every row, so each call first clears the text, icon and type label
   * before filling them.
   */
  static class LocalTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private static final long serialVersionUID = 1L;

    private static Font normalFont = UIUtils.getNormalTextFont();
    private static Font listFont = new Font(UIUtils.getFontFamilyName(), Font.ITALIC, normalFont.getSize());

    private JLabel mainLabel;
    private JLabel typeLabel;
    private JLabel iconLabel;

    private static Border noBorder = new EmptyBorder(1, 1, 1, 1);

    public LocalTreeCellRenderer() {
      setLayout(new BorderLayout());
      setForeground(UIUtils.dunesBlackColor);
      mainLabel = new JLabel();
      typeLabel = new JLabel();
      typeLabel.setBorder(new EmptyBorder(1, 2, 1, 2));
      typeLabel.setForeground(UIUtils.dunesGrayText);

      iconLabel = new JLabel();
      iconLabel.setBorder(new EmptyBorder(1, 2, 1, 2));

      add(mainLabel);
      add(iconLabel, BorderLayout.WEST);
      add(typeLabel, BorderLayout.EAST);

      setOpaque(false);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus) {
      mainLabel.setText("");
      iconLabel.setIcon(null);
      typeLabel.setText("");

      if (!sel) {
        mainLabel.setBorder(noBorder);
        mainLabel.setOpaque(false);
      }

      if (value instanceof LocalNode) {
        String title = ((LocalNode) value).getTitle();
        String desc = ((LocalNode) value).getDescription();

        mainLabel.setText(title);
        this.setToolTipText(desc);
      }
      mainLabel.setFont(normalFont);

      // Subclasses are tested before their parents: Step and AttributeList before Group, Attribute
      // and SpecialAttribute before Parameter. Reordering would give subclasses their parent's
      // icon. Special attributes show the attribute-list icon, and derived nodes use the italic
      // font and show the derived type.
      if (value instanceof StepTreeNode) {
        iconLabel.setIcon(stepIcon);
      } else if (value instanceof AttributeListTreeNode) {
        iconLabel.setIcon(attributeListIcon);
      } else if (value instanceof GroupTreeNode) {
        iconLabel.setIcon(groupIcon);
      } else if (value instanceof AttributeTreeNode) {
        iconLabel.setIcon(attributeIcon);
        IParameter p = ((AttributeTreeNode) value).parameter;
        typeLabel.setText(p.getType());
      } else if (value instanceof SpecialAttributeTreeNode) {
        iconLabel.setIcon(attributeListIcon);
        IParameter p = ((SpecialAttributeTreeNode) value).parameter;
        typeLabel.setText(p.getType());
      } else if (value instanceof ParameterTreeNode) {
        iconLabel.setIcon(paramIcon);
        IParameter p = ((ParameterTreeNode) value).parameter;
        typeLabel.setText(p.getType());
      } else if (value instanceof DerivedAttributeTreeNode) {
        iconLabel.setIcon(linkIcon);
        mainLabel.setFont(listFont);
        TypeDerivedAttribute der = ((DerivedAttributeTreeNode) value).derived;
        typeLabel.setText(der.getType());
      }

      return this;
    }
  }

  /**
   * Lets the renderer and the description area read a title and a description without knowing the
   * node class.
   */
  static interface LocalNode {
    public String getTitle();

    public String getDescription();
  }

  /**
   * Labelled container node; the tree root is one with null title and description.
   */
  class GroupTreeNode extends DefaultMutableTreeNode implements LocalNode {
    private static final long serialVersionUID = 1L;

    String name;

    String description;

    public GroupTreeNode(String sName, String sDescription) {
      name = sName;
      description = sDescription;
    }

    public String getTitle() {
      return name;
    }

    public String getDescription() {
      return description;
    }
  }

  class StepTreeNode extends GroupTreeNode {
    private static final long serialVersionUID = 1L;

    public StepTreeNode(String sName, String sDescription) {
      super(sName, sDescription);
    }
  }

  class AttributeListTreeNode extends GroupTreeNode {
    private static final long serialVersionUID = 1L;

    public AttributeListTreeNode() {
      super(_localizator.getResourceString("ATTRIBUTES_LIST"), _localizator.getResourceString("ATTRIBUTES_LIST_DESC"));
    }

    /**
     * Uses title as a resource key and title + "_DESC" as the description key, so "FOO" reads
     * "FOO" and "FOO_DESC".
     */
    public AttributeListTreeNode(String title) {
      super(_localizator.getResourceString(title), _localizator.getResourceString(title + "_DESC"));
    }
  }

  /**
   * Wraps an IParameter; both the title and getParameterName return its name, and the renderer
   * shows its type on the right.
   */
  class ParameterTreeNode extends DefaultMutableTreeNode implements LocalNode {
    private static final long serialVersionUID = 1L;

    IParameter parameter;

    String description;

    public ParameterTreeNode(IParameter parameter, String pDescription) {
      this.parameter = parameter;
      this.description = pDescription;
    }

    public String getTitle() {
      return parameter.getName();
    }

    public String getDescription() {
      return description;
    }

    public String getParameterName() {
      return parameter.getName();
    }
  }

  class AttributeTreeNode extends ParameterTreeNode {
    private static final long serialVersionUID = 1L;

    public AttributeTreeNode(IParameter parameter, String pDescription) {
      super(parameter, pDescription);
    }
  }

  /**
   * Shows a localized title instead of the reserved parameter name, which getParameterName still
   * returns for the link.
   */
  class SpecialAttributeTreeNode extends ParameterTreeNode {
    private static final long serialVersionUID = 1L;

    private String title;

    public SpecialAttributeTreeNode(IParameter parameter, String t, String pDescription) {
      super(parameter, pDescription);
      this.title = t;
    }

    public String getTitle() {
      return this.title;
    }

  }

  /**
   * Always a child of a ParameterTreeNode; populateAttributesTree fills it with TypeDerivedList
   * entries.
   */
  class DerivedAttributeTreeNode extends DefaultMutableTreeNode implements LocalNode {
    private static final long serialVersionUID = 1L;

    TypeDerivedAttribute derived;

    public DerivedAttributeTreeNode(TypeDerivedAttribute d) {
      this.derived = d;
    }

    public Object getDerivedAttributeName() {
      return derived.getName();
    }

    public String getTitle() {
      return derived.getDisplayName();
    }

    /**
     * Built on each call from the derived type and display name rather than stored.
     */
    public String getDescription() {
      return "Dervived attribute of " + derived.getType() + ", " + derived.getDisplayName();
    }

    public TypeDerivedAttribute getTypeDerivedAttribute() {
      return this.derived;
    }
  }

  /**
   * The owner must be a Dialog or Frame, otherwise IllegalArgumentException; the title is the
   * localized prefix plus the type. setup must build the tree before setSelected searches it.
   * setVisible then blocks until the dialog closes, and a close without Accept leaves returnCode
   * at -1, so the result is null.
   */
  public static DynamicLinkedParameter chooserLinkedElement(Window win, String type, DynamicLinkedParameter selection,
      Map<String, ?> attributes) {
    LinkedAttributeChooser chooser = null;
    if (win instanceof Dialog) {
      chooser = new LinkedAttributeChooser((Dialog) win, _localizator.getResourceString("DERIVED_LIST_OF") + " "
          + type);
    } else if (win instanceof Frame) {
      chooser = new LinkedAttributeChooser((Frame) win, _localizator.getResourceString("DERIVED_LIST_OF") + " " + type);
    } else {
      throw new IllegalArgumentException("Unsupported owner : " + win);
    }

    UIUtils.centerWindow(chooser);

    chooser.setup(type, attributes);
    chooser.setSelected(selection);
    chooser.setVisible(true);

    if (chooser.returnCode != -1) {
      return chooser.getSelected();
    }
    return null;
  }

  /**
   * True for "any", ignoring case, or for an array type in either spelling; only then are derived
   * lists offered for non-matching parameters.
   */
  public boolean isListWanted() {
    if (this.desiredType != null) {
      if (this.desiredType.equalsIgnoreCase("any")) {
        return true;
      }
      if (this.desiredType.startsWith("[")) {
        return true;
      }
      if (this.desiredType.startsWith("Array/")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Element type for derived lists: "[T" and "Array/T" give "T", and anything else, "any"
   * included, gives "any"; null only when no type was set.
   */
  public String getListType() {
    if (this.desiredType != null) {
      String foundArray = "any";
      if (this.desiredType.startsWith("[")) {
        foundArray = this.desiredType.substring(1);
      } else if (this.desiredType.startsWith("Array/")) {
        foundArray = this.desiredType.substring("Array/".length());
      }
      return foundArray;
    }
    return null;
  }
}
