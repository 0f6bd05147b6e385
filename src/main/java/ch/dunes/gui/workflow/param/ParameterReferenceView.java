/*
 * Shows, as a tree, where each parameter of a workflow is referenced. The top-level nodes are the
 * workflow's input parameters, optionally its attributes, and its output parameters, sorted by
 * name. Under each one go the workflow-item bindings and exception bindings that export to that
 * name, plus type qualifier values read from the matching presentation. setWorkflow stores the
 * workflow, and reloadTree rebuilds every node from it before telling the tree model that the
 * structure changed. A right-click selects a node and opens one of three context menus; their
 * actions are enabled by node kind and the editable flag, and they either forward navigation to
 * the delegate or edit the workflow model directly.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.TreeHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing panel holding the reference tree and a toolbar; it also listens to its own tree selection
 * and to action commands from the info area.
 */
public class ParameterReferenceView extends JPanel implements TreeSelectionListener, ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is ready before the action fields below call getResourceString during
	 * construction.
	 */
	private static Localizator _localizator = new Localizator(
			ParameterReferenceView.class.getClassLoader(),
			"ch/dunes/gui/workflow/param/ParameterReferenceView");

	private JTree mainTree;

	private Workflow currentWorkflow;

	/**
	 * Hidden root (root is not visible) whose children populateTree clears and rebuilds on each
	 * reload; its user object is the current workflow, or null.
	 */
	private DefaultMutableTreeNode rootNode;

	private JCheckBox cbShowAttribute;

	/**
	 * Defaults to false, so rename and copy-constraints stay disabled until setEditable(true) is
	 * called.
	 */
	private boolean editable;
	
	/**
	 * Receives navigation requests from the show actions; while it is null those actions do
	 * nothing.
	 */
	private ParameterReferenceViewDelegate delegate;
	
	/**
	 * One menu per node kind: parameter, binding and exception nodes each get their own, chosen in
	 * showContextualMenu.
	 */
	private JPopupMenu menuParameter;
	
	private JPopupMenu menuBinding;
	
	private JPopupMenu menuException;
	
	private HyperTextArea infoArea;
	
	public ParameterReferenceView() {
		super(new BorderLayout());
		setOpaque(false);
		// The action fields are already built at this point, since Java runs field initializers
		// right after the superclass constructor, so createMenus inside initialize can reference
		// them.
		initialize();
	}

	private void initialize() {
		rootNode = new DefaultMutableTreeNode();
		mainTree = new JTree(rootNode);
		mainTree.setShowsRootHandles(true);
		mainTree.setRootVisible(false);
		mainTree.setCellRenderer(new ParameterReferenceCellRender());
		mainTree.setOpaque(false);
		JScrollPane scroll = new JScrollPane(mainTree);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setBorder(new EmptyBorder(0,0,0,0));
		scroll.setPreferredSize(new Dimension(100, 100));
		
		infoArea = new HyperTextArea();
		infoArea.setBackground(UIUtils.dunesControlBackground);
		infoArea.addActionListener(this);
		
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(scroll);
		split.setBottomComponent(infoArea);
		split.setBorder(new EmptyBorder(0,0,0,0));
		split.setDividerSize(8);
		
		add(scroll);
		add(getTopPanel(), BorderLayout.NORTH);
		
		createMenus();
		
		mainTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				treeViewMousePressed(evt);
			}
		});
		
		mainTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				keyTypedInTreeView(e);
			}
		});
		
		// The selection listener is valueChanged below, which does nothing; menu enabling is
		// computed on demand in setupMenus instead.
		mainTree.getSelectionModel().addTreeSelectionListener(this);
	}

	public void valueChanged(TreeSelectionEvent e) {
		
	}

	/**
	 * Handles commands from the info area: "cmd.show.schema", matched case-insensitively, runs the
	 * schema action only while that action is enabled; other commands are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equalsIgnoreCase("cmd.show.schema")) {
			if (actionShowInSchema.isEnabled())
				actionShowInSchema.actionPerformed(e);
		}
	}

	private Component getTopPanel() {
		JToolBar topPanel = new JToolBar();
		topPanel.setRollover(true);
		topPanel.setFloatable(false);
		
		cbShowAttribute = new JCheckBox(
				_localizator.getResourceString("SHOW_ATTRIBUTES"));
		cbShowAttribute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadTree();
			}
		});		
		cbShowAttribute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadTree();
			}
		});
		topPanel.add(cbShowAttribute);
		
		// The add and remove icons serve as expand-all and collapse-all buttons.
		JButton expandAllButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/add.png"));
		expandAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				explandAll();
			}
		});
		topPanel.add(expandAllButton);
		
		JButton collapseAllButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/remove.png"));
		collapseAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collapseAll();
			}
		});
		topPanel.add(collapseAllButton);
		return topPanel;
	}

	public void setWorkflow(Workflow workflow) {
		currentWorkflow = workflow;
		reloadTree();
	}

	public void reloadTree() {
		// populateTree changes nodes directly without firing model events, so nodeStructureChanged
		// is what makes the JTree redraw the new children.
		populateTree();
		((DefaultTreeModel) mainTree.getModel()).nodeStructureChanged(rootNode);
	}
	
	/**
	 * The schema action appears in both the binding and exception menus, so both menus track its
	 * single enabled state.
	 */
	private void createMenus() {
		menuParameter = UIUtils.getContextualMenu();
		JMenuItem showInParameter = UIUtils.getMenuItem(actionShowInParameter, null);
		menuParameter.add(showInParameter);
		JMenuItem showInPresentation = UIUtils.getMenuItem(actionShowInPresentation, null);
		menuParameter.add(showInPresentation);
		menuParameter.add(UIUtils.getMenuSeparator());
		JMenuItem renameParameter = UIUtils.getMenuItem(actionRenameParameter, null);
		menuParameter.add(renameParameter);
		
		menuBinding = UIUtils.getContextualMenu();
		JMenuItem showItem = UIUtils.getMenuItem(actionShowInSchema, null);
		menuBinding.add(showItem);
		menuBinding.add(UIUtils.getMenuSeparator());
		JMenuItem copyConstraints = UIUtils.getMenuItem(actionCopyConstraints, null);
		menuBinding.add(copyConstraints);
		
		menuException = UIUtils.getContextualMenu();
		showItem = UIUtils.getMenuItem(actionShowInSchema, null);
		menuException.add(showItem);
	}
	
	private void treeViewMousePressed(MouseEvent evt) {
		if (!mainTree.isEnabled())
			return;
		// isPopupTrigger depends on the platform and may only fire on release, so a right-button
		// press on the tree also opens the menu.
		if (evt.isPopupTrigger() || (evt.getSource().equals(mainTree) && SwingUtilities.isRightMouseButton(evt)))
		{
			showContextualMenu(true, evt.getX(), evt.getY());
		}
	}

	/**
	 * With select true, the node under the mouse becomes the selection first, because setupMenus
	 * and every action read the selection rather than the click point. Clicks on empty space, and
	 * type qualifier nodes, open no menu.
	 */
	private void showContextualMenu(boolean select, int posx, int posy) {
		TreePath path = null;
		if (select) {
			path = mainTree.getPathForLocation(posx, posy);
			if (path == null)
				return;
			mainTree.setSelectionPath(path);
		} else {
			path = mainTree.getSelectionPath();
		}
		if (path == null)
			return;
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (node instanceof ParameterTreeNode) {
			setupMenus();
			menuParameter.show(mainTree, posx, posy);
		} else if (node instanceof BindingTreeNode) {
			setupMenus();
			menuBinding.show(mainTree, posx, posy);
		} else if (node instanceof ExceptionTreeNode) {
			setupMenus();
			menuException.show(mainTree, posx, posy);
		}
	}
	
	private void setupMenus() {
		TreeNode sel = getSelectedNode();
		// Rename is gated only by editability; it is reachable just from the parameter menu.
		actionRenameParameter.setEnabled(isEditable());
		if (sel instanceof ParameterTreeNode) {
			if (((ParameterTreeNode) sel).type == ParameterTreeNode.INPUT) {
				actionShowInPresentation.setEnabled(true); // Presentation shown through input parameters only
			} else if (((ParameterTreeNode) sel).type == ParameterTreeNode.OUTPUT) {
				actionShowInPresentation.setEnabled(false); // Presentation shown through input parameters only
			} else {
				actionShowInPresentation.setEnabled(false); // Presentation shown through input parameters only
			}
		} else if (sel instanceof BindingTreeNode) {
			// Copy-constraints starts disabled and is re-enabled only for an input binding on a
			// linked workflow item in editable mode, because copyLinkedParameterProperties reads
			// the linked workflow's presentation.
			actionCopyConstraints.setEnabled(false);
			if ((((BindingTreeNode) sel).workflowItem instanceof WorkflowItemLink) &&
				(((BindingTreeNode) sel).type == BindingTreeNode.INPUT)) {
				actionCopyConstraints.setEnabled(isEditable()); // Constraints are copied from linked workflows only
			}
		}
	}

	public TreeNode getSelectedNode() {
		TreePath path = mainTree.getSelectionPath();
		TreeNode node = null;
		if (path != null)
			node = (TreeNode) path.getLastPathComponent();

		return node;
	}
	
	public void explandAll() {
		TreeHelper.explandAll(mainTree);
	}
	
	public void collapseAll() {
		TreeHelper.collapseAll(mainTree);
	}
	
	/**
	 * Nodes are keyed by name in a Hashtable, so names must be non-null, since Hashtable rejects
	 * null keys. When an input, attribute and output share a name, the later put wins, so only the
	 * output node appears. Bindings, exceptions and qualifier values then hang off whichever node
	 * the name maps to.
	 */
	private void populateTree() {
		Hashtable<String,DefaultMutableTreeNode> mapping = new Hashtable<String,DefaultMutableTreeNode>(); 

		rootNode.setUserObject(currentWorkflow);
		rootNode.removeAllChildren();
		// With no workflow the tree is simply left empty.
		if (currentWorkflow == null)
			return;

		Collection<? extends IParameter> parameters = currentWorkflow.getParameters();
		// 1 - Add Input Parameters
		if (parameters != null) {
			for (IParameter parameter : parameters) {
				ParameterTreeNode pNode = new ParameterTreeNode(ParameterTreeNode.INPUT,parameter);
				mapping.put(parameter.getName(), pNode);
				// Input parameters get their qualifier values from this workflow's presentation,
				// which must be non-null here because populateTypeQualifierValues dereferences it.
				populateTypeQualifierValues(pNode,currentWorkflow.getPresentation(),parameter.getName());
			}
		}
		// 2 - Add Attribute Parameters
		if (isShowingAttribute()) {
			Collection<Attribute> attributes = currentWorkflow.getAttributes();
			if (attributes != null) {
				for (Attribute attribute : attributes) {
					ParameterTreeNode pNode = new ParameterTreeNode(ParameterTreeNode.NEUTRAL, attribute);
					mapping.put(attribute.getName(), pNode);
				}
			}
		}
		// 3 - Add Output Parameters
		parameters = currentWorkflow.getOutParameters();
		if (parameters != null) {
			for (IParameter parameter : parameters) {
				ParameterTreeNode pNode = new ParameterTreeNode(ParameterTreeNode.OUTPUT,parameter);
				mapping.put(parameter.getName(),pNode);
			}
		}
		Vector<String> keys = new Vector<>(mapping.keySet());
		// Names are compared upper-cased, so the order is case-insensitive: "b", "A", "c" becomes
		// A, b, c.
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.toUpperCase().compareTo(o2.toUpperCase());
			}});
		Iterator iter = keys.iterator();
		while(iter.hasNext()) {
			String k = (String)iter.next();
			DefaultMutableTreeNode node = mapping.get(k);
			rootNode.add(node);
		}
		// 4 - Compute bindings (references)
		Collection<WorkflowItem> workflowItems = currentWorkflow.getWorkflowItems();
		if (workflowItems == null)
			return;
		for (WorkflowItem item : workflowItems) {
			Collection<BindingElement> inBindings = item.getInBinding();
			Collection<BindingElement> outBindings = item.getOutBinding();
			
			// A sub-elements item contributes the bindings gathered from its sub-elements in place
			// of its own bindings.
			if(item instanceof WorkflowItemSubElements){
				inBindings = computeNestedWorkflowsInputBindingins((WorkflowItemSubElements) item);
				outBindings = computeNestedWorkflowsOutputBindingins((WorkflowItemSubElements) item);
			}
					
			// 4.1 - Compute the input
			if (inBindings != null) {
				for (BindingElement element : inBindings) {
					String extName = element.getExportName();
					if (extName != null) {
						// A binding whose export name has no node, for example an attribute while
						// attributes are hidden, is dropped from the tree.
						DefaultMutableTreeNode parentNode = mapping.get(extName);
						if (parentNode != null) {
							BindingTreeNode bindName = new BindingTreeNode(BindingTreeNode.INPUT, element, item);
							parentNode.add(bindName);
							if (item instanceof WorkflowItemLink) {
								Workflow linkedWorkflow = ((WorkflowItemLink) item).getLinkedWorkflow();
								if (linkedWorkflow != null) {
									// The linked workflow's content is loaded so its presentation
									// can supply the qualifier values defined for the bound
									// parameter name.
									linkedWorkflow.loadContent();
									populateTypeQualifierValues(bindName, linkedWorkflow.getPresentation(), element.getName());
								}
							}
						}
					}
				}
			}
			// 4.2 - Compute the output
			if (outBindings != null) {
				for (BindingElement element : outBindings) {
					String extName = element.getExportName();
					if (extName != null) {
						DefaultMutableTreeNode parentNode = mapping.get(extName);
						if (parentNode != null) {
							BindingTreeNode bindName = new BindingTreeNode(BindingTreeNode.OUTPUT, element, item);
							parentNode.add(bindName);
							// For an input item, qualifier values come from that item's own
							// presentation, looked up by the bound element name.
							if (item instanceof WorkflowItemInput) {
								Presentation pres = ((WorkflowItemInput) item).getPresentation();
								populateTypeQualifierValues(bindName, pres, element.getName());
							}
						}
					}
				}
			}
			// 4.3 - Compute exception
			String expBindingName = item.getExceptionBindingName();
			if (expBindingName != null) {
				DefaultMutableTreeNode parentNode = mapping.get(expBindingName);
				if (parentNode != null) {
					ExceptionTreeNode bindName = new ExceptionTreeNode(item, expBindingName);
					parentNode.add(bindName);
				}
			}
		}
	}
	
	/**
	 * Returns null when there are no sub-elements, otherwise every sub-element's input bindings
	 * concatenated in iteration order. Each sub-element must return a non-null collection, since
	 * addAll of null throws.
	 */
	private Collection<BindingElement> computeNestedWorkflowsInputBindingins(WorkflowItemSubElements item) {
		Collection<WorkflowItemSubElement> wfItemSubElements = item.getWfItemSubElements();
		
		if(wfItemSubElements == null)
			return null;
		
		ArrayList<BindingElement> elements = new ArrayList<BindingElement>();
		
		for(WorkflowItemSubElement wfItemSubElement : wfItemSubElements){
			elements.addAll(wfItemSubElement.getInBinding());
		}			
		
		return elements;
	}

	/**
	 * Output counterpart of the method above, with the same null and ordering rules.
	 */
	private Collection<BindingElement> computeNestedWorkflowsOutputBindingins(WorkflowItemSubElements item) {
		Collection<WorkflowItemSubElement> wfItemSubElements = item.getWfItemSubElements();
		
		if(wfItemSubElements == null)
			return null;
		
		ArrayList<BindingElement> elements = new ArrayList<BindingElement>();
		
		for(WorkflowItemSubElement wfItemSubElement : wfItemSubElements){
			elements.addAll(wfItemSubElement.getOutBinding());
		}			
		
		return elements;
	}
	
	/**
	 * Appends one child per qualifier value of the presentation parameter named name; a name the
	 * presentation doesn't define adds nothing.
	 */
	private void populateTypeQualifierValues(DefaultMutableTreeNode supernode, Presentation pres, String name) {
		PresentationParameter pp = pres.getPresentationParameterNamed(name);
		if (pp != null) {
			Collection<TypeQualifierValue> tqvs = pp.getTypeQualifierValues();
			for (TypeQualifierValue value : tqvs) {
				TypeQualifierValueTreeNode node = new TypeQualifierValueTreeNode(value);
				supernode.add(node);
			}
		}
	}
	
	/**
	 * After confirmation, merges the linked workflow's qualifier values for the selected binding
	 * into the parent parameter's presentation parameter. A value with the same name has its
	 * content overwritten; an unmatched one is cloned, added to the model and shown as a new node
	 * at index 0. For example, linked values "min" and "max" against a parent holding only "max"
	 * add a copy of "min" and update "max".
	 */
	private void copyLinkedParameterProperties() {
		Frame f = UIUtils.getParentFrame(this);
		int ret = DialogHelper.confirmeOperation(f, getResourceString("COPYING_PARAMETER_PROPERTIES"));
		if (ret == -1)
			return;
		BindingTreeNode bNode = (BindingTreeNode) getSelectedNode();
		// Get the parent parameter
		ParameterTreeNode pNode = (ParameterTreeNode) bNode.getParent();
		
		if (!(bNode.workflowItem instanceof WorkflowItemLink)) 
			return;
		Workflow linkedWorkflow = ((WorkflowItemLink) bNode.workflowItem).getLinkedWorkflow();
		if (linkedWorkflow == null)
			return;
		linkedWorkflow.loadContent();
		PresentationParameter parentPP = currentWorkflow.getPresentation().getPresentationParameterNamed(pNode.getParameter().getName());
		PresentationParameter linkedPP = linkedWorkflow.getPresentation().getPresentationParameterNamed(bNode.bindingElement.getName());
		
		// Attributes and output parameters have no presentation parameter, so there is nothing to
		// copy into. Assumes the linked presentation defines the parameter.
		if (parentPP == null)
			return;
		Collection<TypeQualifierValue> linkedValues = linkedPP.getTypeQualifierValues();
		for (TypeQualifierValue linkedVal : linkedValues) {
			TypeQualifierValue found = null;
			Collection<TypeQualifierValue> parentValues = parentPP.getTypeQualifierValues();
			for (TypeQualifierValue parentVal : parentValues) {
				if (parentVal.getName().equals(linkedVal.getName())) {
					found = parentVal;
					break;
				}
			}
			if (found == null) {
				// The clone keeps the linked presentation's value object separate from the one
				// stored in this workflow.
				found = (TypeQualifierValue) linkedVal.clone();
				parentPP.addTypeQualifierValue(found);
				TypeQualifierValueTreeNode newNode = new TypeQualifierValueTreeNode(found);
				// Each new value is inserted at index 0, so several new values end up in reverse
				// order above the existing children; the model is notified so the tree shows them
				// without a reload.
				pNode.insert(newNode, 0);
				((DefaultTreeModel)mainTree.getModel()).nodesWereInserted(pNode, new int[] { 0 });
			}
			found.setContentValue(linkedVal.getContentValue());
		}
	}

	private boolean isShowingAttribute() {
		return cbShowAttribute.isSelected();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setDelegate(ParameterReferenceViewDelegate delegate) {
		this.delegate = delegate;
	}

	public String getResourceString(String key) {
		return _localizator.getResourceString(key);
	}

	private void renameSelectedParameter() {
		Frame f = UIUtils.getParentFrame(this);
		String title = getResourceString("RENAME_TITLE");
		String label = getResourceString("NEW_NAME");
		ParameterTreeNode node = (ParameterTreeNode) getSelectedNode();
		// The pattern accepts a letter or connector character such as underscore, followed by
		// letters, digits or connectors: "vm_name2" matches, "2vm" does not.
		String ret = StringChooser.chooseString(f, title, label, node.getParameter().getName(), "[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*");
		if (ret != null) {
			// The old name and type are captured before setName, because the presentation update
			// and the binding update below look references up by the old attribute.
			Attribute old = new Attribute(node.getParameter().getName(), node.getParameter().getType());
			node.getParameter().setName(ret);
			// Everything naming the parameter follows it, as after a rename in the parameter views:
			// the input form, bindings, conditions, exception bindings and credential parameters.
			currentWorkflow.getPresentation().computeParameterChanged(node.getParameter(), old);
			WorkflowHelper.changeParameterBindings(currentWorkflow, node.getParameter(), old, null);
			// Every binding and exception binding node under the node shows the new name without a
			// tree reload.
			for (int i = 0; i < node.getChildCount(); i++) {
				// Exception nodes keep their own copy of the name, so it is updated here as well.
				if (node.getChildAt(i) instanceof ExceptionTreeNode) {
					((ExceptionTreeNode) node.getChildAt(i)).exportName = ret;
					((DefaultTreeModel)mainTree.getModel()).nodeChanged(node.getChildAt(i));
				}
				// Children may also be type qualifier nodes
				if (!(node.getChildAt(i) instanceof BindingTreeNode))
					continue;
				BindingTreeNode bNode = (BindingTreeNode) node.getChildAt(i);
				BindingElement be = bNode.bindingElement;
				be.setExportName(ret);
				((DefaultTreeModel)mainTree.getModel()).nodeChanged(bNode);
			}
			((DefaultTreeModel)mainTree.getModel()).nodeChanged(node);
		}
	}
	
	/**
	 * Navigates to the selected parameter through the delegate; other node kinds are ignored.
	 */
	public Action actionShowInParameter = new AbstractAction(getResourceString("SHOW_IN_PARAMETER"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showInParameter_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			TreeNode sel = getSelectedNode();
			if (sel instanceof ParameterTreeNode) {
				IParameter object = ((ParameterTreeNode)sel).getParameter();
				if (delegate != null) {
					delegate.navigateParameter(ParameterReferenceView.this, object);
				}
			}
		}

	};

	/**
	 * Navigates to the selected parameter's presentation through the delegate; the menu enables
	 * this only for input parameters.
	 */
	public Action actionShowInPresentation = new AbstractAction(getResourceString("SHOW_IN_PRESENTATION"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showInPresentation_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			TreeNode sel = getSelectedNode();
			if (sel instanceof ParameterTreeNode) {
				IParameter object = ((ParameterTreeNode)sel).getParameter();
				if (delegate != null) {
					delegate.navigatePresentation(ParameterReferenceView.this, object);
				}
			}
		}

	};

	/**
	 * A binding node navigates with its item and binding element, while an exception node passes
	 * only the item and a null element.
	 */
	public Action actionShowInSchema = new AbstractAction(getResourceString("SHOW_IN_SCHEMA"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showInSchema_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			TreeNode sel = getSelectedNode();
			if (sel instanceof BindingTreeNode) {
				WorkflowItem wi = ((BindingTreeNode)sel).workflowItem;
				BindingElement be = ((BindingTreeNode)sel).bindingElement;
				if (delegate != null) {
					delegate.navigateBinding(ParameterReferenceView.this, wi, be);
				}
			} else if (sel instanceof ExceptionTreeNode) {
				WorkflowItem wi = ((ExceptionTreeNode)sel).workflowItem;
				if (delegate != null) {
					delegate.navigateBinding(ParameterReferenceView.this, wi, null);
				}
			}
		}

	};

	public Action actionCopyConstraints = new AbstractAction(getResourceString("COPY_CONSTRAINTS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			copyLinkedParameterProperties();
		}

	};

	public Action actionRenameParameter = new AbstractAction(getResourceString("RENAME_PARAMETER"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/rename_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			renameSelectedParameter();
		}

	};

	/**
	 * Selects the next sibling parameter whose name starts with the typed letter,
	 * case-insensitively. The search scans after the current node, then wraps to the siblings
	 * before it. With siblings alpha, beta, apple and alpha selected, typing "a" selects apple,
	 * and typing "a" again wraps back to alpha.
	 */
	protected void keyTypedInTreeView(KeyEvent e) {
		if(getSelectedNode() == null)
			return;

		char c = Character.toLowerCase(e.getKeyChar());
		
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getSelectedNode().getParent();
		if(parent != null){
	
			int start = parent.getIndex(getSelectedNode());
	
			if (start + 1 < parent.getChildCount()){
				for (int i = start + 1; i < parent.getChildCount(); i++) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
					if (selectNodeIsStartingWithChar(child, c))
						return;
				}
			}
	
			if (start - 1 >= 0){
				for (int i = 0; i < start; i++) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
					if (selectNodeIsStartingWithChar(child, c))
						return;
				}
			}
		}
	}

	/**
	 * Returns true only after moving the selection to a different parameter node whose lower-cased
	 * name begins with c. Empty names, and the already selected node, return false so the search
	 * goes on.
	 */
	protected boolean selectNodeIsStartingWithChar(DefaultMutableTreeNode child, char c){
		// Only parameter nodes can be matched by name
		if (!(child instanceof ParameterTreeNode))
			return false;
		String name = ((ParameterTreeNode)child).getParameter().getName();
		if (name != null && name.length() > 0) {
			if (name.toLowerCase().indexOf(c) == 0) {
				if(getSelectedNode() != child){

					TreePath path = new TreePath(child.getPath());
					mainTree.setSelectionPath(path);

					// Besides the selection, the lead path is set so later keyboard navigation
					// continues from the matched node, and the node is scrolled into view.
					mainTree.setLeadSelectionPath(path);
					mainTree.scrollPathToVisible(path);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens the view for workflow in a modal 640x480 dialog centered on screen; setVisible blocks
	 * until the dialog closes. No delegate is set and editable stays false, so navigation, rename
	 * and copy do nothing there.
	 */
	public static void showDialog(Frame parent, Workflow workflow) {
		JDialog dialog = new JDialog(parent, "Reference view", true);
		ParameterReferenceView view = new ParameterReferenceView();
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(view);
		view.setWorkflow(workflow);
		dialog.setSize(640, 480);
		UIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}
	
}
