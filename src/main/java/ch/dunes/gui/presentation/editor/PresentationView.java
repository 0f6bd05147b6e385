/*
 * Swing panel that edits a workflow presentation: a tree of root, steps, groups and parameters
 * sits above a tabbed inspector showing the selected element's description and qualifiers.
 * Selection changes drive the flow: the previous element gets the edited description written back,
 * then the inspector and the enabled state of the actions are refilled for the new element.
 * Toolbar buttons, the right-click menu and the key bindings share the same Action objects, so
 * enabling one action enables all of its controls. Creating and deleting groups push edits onto a
 * shared UndoManager, while drag and drop moves elements with isDragAccepted judging targets and
 * drop computing parent and index. A synchronize action rebuilds the layout from another
 * workflow's presentation and keeps parameters the source lacks.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.TreeHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOBorders;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.plaf.VMOViewPortUI;
import ch.dunes.gui.policy.editor.PolicyTemplateEditorPanel;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationClipboard;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Tree view which allows editing of the Presentation of a VSO
 * Workflow. The Presentation might be empty.
 * 
 * Keyboard shortcuts used:<UL>
 *   <LI>CTRL+N -> New Group
 *   <LI>DELETE -> delete a selected group
 *   <LI>MOVE up/down -> move an element up or down.
 * </UL>
 */
public class PresentationView extends JPanel
		implements DragGestureListener, 
		DragSourceListener,
		DropTargetListener,
		TreeSelectionListener,
		PresentationQualifiersViewDelegate {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Resource strings for labels and action names come from the named bundle, loaded through
	 * PolicyTemplateEditorPanel's class loader.
	 */
	private static Localizator _localizator = new Localizator(PolicyTemplateEditorPanel.class.getClassLoader(), "ch/dunes/gui/presentation/editor/PresentationView");

	// GUI
	private PresentationTree mainTree;			// The left Tree
	/**
	 * Holds the presentation being edited; getPresentation and all structural changes go through
	 * this model, which the tree then reflects.
	 */
	private PresentationTreeModel treeModel;	// The model of the Tree view 

	//	DND
	private DragSource dragSource;
	/**
	 * Registered on the tree with this panel as listener, accepting move operations only, so
	 * dragEnter, dragOver and drop below receive the tree's drop events.
	 */
	private DropTarget dropTarget;
	/**
	 * Element picked up by the current drag; set in dragGestureRecognized, read by dragOver and
	 * drop to judge targets, and cleared again in dragDropEnd.
	 */
	private PresentationElement draggingElement;

	//	Popup menu
	private JPopupMenu contextualMenu;
	
	/**
	 * Typed text reaches the element only through fillObject, which runs when the selection moves
	 * away or when endEdition is called.
	 */
	private JTextArea descArea;  // The description of the selected Element

	private JLabel nameField;	// The label of the selected Element

	// 	Qualifiers Table view
	private PresentationQualifiersView qualifiersView;

	// OGNL map
	private Hashtable<String,?> ognlMap;
	
	
	/**
	 * Applied as the title of every presentation handed to setPresentation, replacing whatever
	 * title it carried.
	 */
	private String rootTitle = _localizator.getResourceString("ROOT_TITLE");

	/**
	 * Receives edits only from createNewGroup and deleteSelectedGroup; moves, new steps and
	 * drag-and-drop changes add nothing to it.
	 */
	private UndoManager undoManager = new UndoManager();

	/**
	 * Supplies the factory client used by getFactory and by synchronizePresentation; getFactory
	 * returns null when it is null.
	 */
	private PresentationViewDelegate delegate;
	

	/**
	 * Builds the whole component at once; the tree stays empty until setPresentation supplies a
	 * presentation.
	 */
	public PresentationView(PresentationViewDelegate del) {
		super(new BorderLayout());
		this.setOpaque(false);
		
		this.delegate = del;
		
		initialize();
	}

	private void initialize() {
		//	init tree
		treeModel = new PresentationTreeModel(null);
		// The model starts without a presentation, so nothing shows until setPresentation is
		// called.
		mainTree = new PresentationTree(treeModel);
		mainTree.setOpaque(false);
		mainTree.setCellRenderer(new PresentationTreeCell(false));
		mainTree.setCellEditor(new PresentationTreeCell(true));
		mainTree.addTreeSelectionListener(this);
		mainTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
		});


		// Add shortcut
		mainTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "edit-current");
		// Bindings go into the tree's default input map, so these shortcuts fire only while the
		// tree has keyboard focus; Enter starts in-place editing of the selected row.
		mainTree.getActionMap().put("edit-current", actionEditCurrent);
		
		mainTree.getInputMap().put(KeyStroke.getKeyStroke("control N"), "new-group");
		mainTree.getActionMap().put("new-group", actionNewGroup);

		mainTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-group");
		mainTree.getActionMap().put("delete-group", actionDeleteGroup);

		// key Shorcut
		mainTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "move-up");
		// Ctrl+Up and Ctrl+Down move the selected element one position through moveSelect, with -1
		// and +1 as the direction.
		mainTree.getActionMap().put("move-up", actionMoveSelectedUp);
		mainTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "move-down");
		mainTree.getActionMap().put("move-down", actionMoveSelectedDown);

		// Undo
		mainTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
		// Ctrl+Z undoes the last recorded edit; a group created on the root needs two presses,
		// since it records two edits.
		mainTree.getActionMap().put("undo", actionUndo);
		
		mainTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			
			public void treeWillExpand(TreeExpansionEvent event) {
				// Do nothing
			}
			
			// A path with count 1 holds only the root, so vetoing here keeps the root expanded
			// while deeper nodes collapse normally.
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				// Don't collapse the root node
				if (event.getPath().getPathCount() == 1)
					throw new ExpandVetoException(event);
			}
		});

		
		JScrollPane scroll = new JScrollPane(mainTree);
		scroll.setMinimumSize(new Dimension(40, 40));
		scroll.setPreferredSize(new Dimension(100, 100));
		scroll.setBorder(new EmptyBorder(4, 0, 0, 0));
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		//	Drag n Drop
		enableDragAndDrop();

		//	Contextual menu
		createMenu();

		mainTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				treeViewMousePressed(evt);
			}
		});


		// Set the elements
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setBorder(null);
		split.setBackground(UIUtils.dunesControlBackground);
		split.setOpaque(false);
		
		split.setTopComponent(scroll);
		// The inspector tabs sit below the tree in a vertical split, so the two share the panel's
		// height.
		split.setBottomComponent(getInsepctorPanel());
		split.setDividerSize(6);
		
		split.revalidate();
		
		this.add(split);
		
		
		// The divider location is -1 until the split pane is first laid out; on that first change
		// it is moved to half the height, as a proportional location can only be computed once the
		// pane has a size.
		split.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					int oldVal = ((Number)evt.getOldValue()).intValue();
					if (oldVal == -1) {
						split.setDividerLocation(0.5);
					}
				}
				
			}
			
		});
		
		// The toolbar goes north, outside the split pane, so it stays visible whatever the divider
		// position.
		this.add(getTopPanel(), BorderLayout.NORTH);
	}
	

	private void createMenu() {
		// Menu items wrap the same Action objects used by the toolbar and shortcuts, so toggling
		// an action in setupMenu or fillInspector toggles its menu item as well.
		contextualMenu = UIUtils.getContextualMenu();

		//	menu Group ***
		JMenuItem createGroupMenu = UIUtils.getMenuItem(actionNewGroup, null);
		contextualMenu.add(createGroupMenu);

		JMenuItem createStepMenu = UIUtils.getMenuItem(actionNewStep, null);
		contextualMenu.add(createStepMenu);

		contextualMenu.add(UIUtils.getMenuSeparator());
		
		JMenuItem deleteMenu = UIUtils.getMenuItem(actionDeleteGroup, null);
		contextualMenu.add(deleteMenu);
		
		contextualMenu.add(UIUtils.getMenuSeparator());

	}

	/**
	 *  enable the dnd operation
	 */
	private void enableDragAndDrop() {
		// Drag And Drop Enabling
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
				mainTree,
				DnDConstants.ACTION_MOVE,
				this);

		//	Gets the drag for the mainTree
		dragSource = new DragSource();
		// Gestures recognized on the tree reach dragGestureRecognized, which starts the drag on
		// this instance with this panel as the source listener.
		dragSource.addDragSourceListener(this);

		//	Target to
		dropTarget = new DropTarget(
				mainTree, 
				DnDConstants.ACTION_MOVE,
				this);
	}
	

	/**
	 * && binds tighter than ||, so the menu opens on a platform popup trigger, or on any
	 * right-button press whose source is the tree; a read-only tree never shows it.
	 */
	private void treeViewMousePressed(MouseEvent evt) {
		if ( ! mainTree.isEditable() )
			return;

		if (evt.isPopupTrigger() || evt.getSource().equals(mainTree) && SwingUtilities.isRightMouseButton(evt))
			showContextualMenu(true, evt.getX(), evt.getY());
	}



	/**
	 * With select true the row under the pointer becomes the selection first, so the menu actions
	 * act on the clicked row; a click on empty space shows nothing. Only PresentationGroup
	 * instances get the menu, parameters get none.
	 */
	private void showContextualMenu(boolean select, int posx, int posy) {
		TreePath path = null;
		if (select) {
			path = mainTree.getPathForLocation(posx, posy);
			if (path == null) {
				return;
			}
			mainTree.setSelectionPath(path);
		} else {
			path = mainTree.getSelectionPath();
		}
		if (path == null) {
			return;
		}
		
		PresentationElement pe = (PresentationElement)path.getLastPathComponent();
		if (pe instanceof PresentationGroup) {
			setupMenu();
			contextualMenu.show(mainTree, posx, posy);
		} else if (pe instanceof PresentationParameter) {
			
		}
	}
	
	
	/**
	 * Re-evaluates Delete for the current selection right before the menu shows, turning it off
	 * whenever the root Presentation is selected.
	 */
	private void setupMenu() {
		// setup for unused items if it's the root
		if (getSelectedElement() instanceof Presentation)
			actionDeleteGroup.setEnabled(false);
		else
			actionDeleteGroup.setEnabled(true);
	}



	protected String getResourceString(String key) {
		return key;
	}

	// *******************
	// 		Actions
	// *******************

	private Action actionNewGroup = new AbstractAction(_localizator.getResourceString("CREATE_GROUP"), 
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createDisplayGroup_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			// The creation, delete and move actions each forward to a method that returns at once
			// when the tree is not editable, so even an enabled action changes nothing on a
			// read-only tree.
			createNewGroup();
		}
	};

	private Action actionNewStep = new AbstractAction(_localizator.getResourceString("CREATE_STEP"), 
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createNewStep_16x16.png")) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			createNewStep();
		}
	};

	private Action actionDeleteGroup = new AbstractAction(_localizator.getResourceString("DELETE_GROUP"), 
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteSelectedGroup();
		}
	};
	
	
	/////////////////////////
	// Tools for delete, move

	/** 
	 * move the selected Element Up inside it's Group  
	 */
	private Action actionMoveSelectedUp = new AbstractAction(_localizator.getResourceString("MOVE_UP"), 
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/up_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			moveSelectedUp();
		}
	};
	

	/** 
	 * move the selected Element Down inside it's Group  
	 */
	private Action actionMoveSelectedDown = new AbstractAction(_localizator.getResourceString("MOVE_DOWN"), 
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/down_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			moveSelectedDown();
		}
	};
	

	/**
	 * canUndo guards the call because UndoManager.undo throws CannotUndoException when nothing is
	 * left to undo.
	 */
	private Action actionUndo = new AbstractAction(_localizator.getResourceString("UNDO"), null) {

		public void actionPerformed(ActionEvent e) {
			if ( undoManager.canUndo())
				undoManager.undo();
		}
	};

	
	/**
	 * Enabled or disabled only by setEditable; the toolbar's synchronize button is bound to this
	 * action.
	 */
	private Action synchronizePresentation = new AbstractAction(_localizator.getResourceString("REST_PRSENTATION"), null) {

		public void actionPerformed(ActionEvent e) {
			synchronizePresentation();
		}
	};

	
	/**
	 * Bound to Enter; the path is rebuilt from the model for the selected element, and nothing
	 * happens on a read-only tree or when no path is found.
	 */
	private Action actionEditCurrent = new AbstractAction() {
		
		public void actionPerformed(ActionEvent e) {
			if ( mainTree.isEditable()) {
				TreePath path = treeModel.getPathToRoot(getSelectedElement());
				if ( path != null )
					mainTree.startEditingAtPath(path);
			}
		}
	};


	private JComponent getInsepctorPanel() {
		JTabbedPane tabs = VSOUIUtils.getTabbedPane();
		tabs.add(_localizator.getResourceString("GENERAL_TAB"), getGeneralInsepctorPanel());
		tabs.add(_localizator.getResourceString("QUALIFIER_TAB"), getQualifierInsepctorPanel());
		return tabs;
	}

	/**
	 * Created with no element so the qualifier tab starts empty; fillInspector and reloadStructure
	 * later feed it the presentation, the element and the OGNL map.
	 */
	private JComponent getQualifierInsepctorPanel() {
		qualifiersView = new PresentationQualifiersView(this);
		qualifiersView.setPresentationElement(null, null, null);
		return qualifiersView;
	}

	private JComponent getGeneralInsepctorPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(4, 4, 4, 4));
		panel.setUI(new VMOLightPanelUI());
		
		
		// descArea
		descArea = new JTextArea();
		descArea.setFont(VCOFonts.FIELD);
		descArea.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		descArea.setOpaque(false);
		descArea.setMinimumSize(new Dimension(40, 40));
		descArea.setBorder(new EmptyBorder(0, 0, 0, 0));
		descArea.setWrapStyleWord(true);
		
		JScrollPane scroll = new JScrollPane(descArea);
		scroll.setOpaque(false);
		scroll.setBorder(VCOBorders.FIELD_EDITABLE);
		scroll.getViewport().setOpaque(true);
		scroll.getViewport().setBackground(Color.GREEN);
		scroll.getViewport().setUI(new VMOViewPortUI(true));
		
		//	Add labels
		JLabel label = new JLabel(_localizator.getResourceString("DESCRIPTION") + " : ");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setFont(VCOFonts.FIELDLABEL);
		label.setForeground(VCOColors.FIELDLABEL);
		label.setBorder(new EmptyBorder(0, 0, 0, 4));
		
		//	Add controls
		panel.add(label, BorderLayout.WEST);
		panel.add(scroll);
		
		return panel;
	}


	/**
	 * Editability lives on the tree alone; setEditable pushes the same flag to the description
	 * area, the qualifier tab and the synchronize action.
	 */
	public boolean isEditable() {
		return mainTree.isEditable();
	}

	// *******************
	//		Inspector
	// *******************

	private void fillInspector(PresentationElement pe) {
		// Refreshes the description area, the enabled state of the three structural actions and
		// the qualifier tab for pe; null clears the area and disables all three actions. The
		// instanceof tests run in the order written and the first match wins.
		if (pe != null) {
			//	Fill the textArea
			descArea.setText(pe.getDescription());
			UIUtils.setComponentState(descArea, mainTree.isEditable());

			// Parameters are leaves, so nothing can be created under them or deleted through the
			// group action.
			if (pe instanceof PresentationParameter) {
				actionNewGroup.setEnabled(false);
				actionNewStep.setEnabled(false);
				actionDeleteGroup.setEnabled(false);
			} else if (pe instanceof Presentation) {
				// true & isEditable() is just isEditable(); the root accepts new steps and groups
				// but is never deletable.
				actionNewGroup.setEnabled(true & isEditable());
				actionNewStep.setEnabled(true & isEditable());
				
				actionDeleteGroup.setEnabled(false);
			} else if (pe instanceof PresentationStep) {
				// A selected step allows a new group inside it but no nested step; Delete is
				// enabled regardless of editability, and deleteSelectedGroup itself returns early
				// on a read-only tree.
				actionNewGroup.setEnabled(true & isEditable());
				actionNewStep.setEnabled(false & isEditable());
				
				actionDeleteGroup.setEnabled(true);
			} else if (pe instanceof PresentationGroup) {
				// false & x is always false, so a plain group allows neither creation action.
				actionNewGroup.setEnabled(false & isEditable());
				actionNewStep.setEnabled(false & isEditable());
				actionDeleteGroup.setEnabled(true);
			}
			
		} else {
			//	Empty the textArea
			descArea.setText(null);
			UIUtils.setComponentState(descArea, false);
	
			actionNewGroup.setEnabled(false);
			actionNewStep.setEnabled(false);
			actionDeleteGroup.setEnabled(false);
		}

		// Taking Care of the view
		if (pe instanceof Presentation) {
			// The root and any other element get the same call: the qualifier view receives the
			// whole presentation along with the element and the current OGNL map.
			qualifiersView.setPresentationElement(treeModel.getPresentation(), pe, ognlMap);
		} else if (pe != null) {
			qualifiersView.setPresentationElement(treeModel.getPresentation(), pe, ognlMap);
		} else {
			qualifiersView.setPresentationElement(null, null, null);
		}
	}
	

	/**
	 * Called before losing context
	 */
	private void fillObject(PresentationElement pe) {
		// Writes only when the text differs, so a selection change without edits leaves the
		// element untouched. It must run before fillInspector replaces the area's text, otherwise
		// the next element's description would be written into the old one.
		if (pe != null && mainTree.isEditable()) {
			// Modify the description
			if (! descArea.getText().equals(pe.getDescription()))
				pe.setDescription(descArea.getText());
		}
	}

	

	//  ***********************
	//		INTERFACE
	//  ***********************
	public void setPresentation(Presentation pres, Hashtable<String, ?> ognlMap) {
		// pres must not be null, since its title is set at once; the stored rootTitle replaces its
		// title before the model switches to it.
		this.ognlMap = ognlMap;
		//	reset the root name
		pres.setTitle(rootTitle);
		
		// Set Model
		treeModel.setPresentation(pres);
	}

	

	/**
	 * The result depends on the selection: on the root a new step is appended and the group placed
	 * inside it; on a step the group becomes its first child; any other selection creates nothing.
	 */
	private void createNewGroup() {
		if ( ! mainTree.isEditable() )
			return;
		
		final PresentationGroup group = new PresentationGroup();
		group.setTitle("New group");

		PresentationElement sel = getSelectedElement();

		TreePath path;

		//	Add a group to the root, add a New Step.
		if (sel instanceof Presentation) {
			// Groups are not placed directly under the root here, so a holder step is appended and
			// selected first, then the group goes into it.
			final PresentationStep step = new PresentationStep();
			step.setTitle("New step");
			
			((Presentation)sel).addElement(step);

			treeModel.didAddElement(step, ((Presentation)sel));
			path = treeModel.getPathToRoot(step);
			mainTree.setSelectionPath(path);

			// Recorded separately from the group's edit below, so undoing this creation takes two
			// steps: the first removes the group, the second the step.
			undoManager.addEdit(new AbstractUndoableEdit() {
				/**
				 * @see javax.swing.undo.AbstractUndoableEdit#undo()
				 */
				public void undo() throws CannotUndoException {
					super.undo();
					treeModel.performRemoveElement(step, (Presentation)sel);
				}
			});
			
			//	Now add the new Group
			step.addElement(group);

			treeModel.didAddElement(group, step);
			path = treeModel.getPathToRoot(group);
			mainTree.setSelectionPath(path);
			// Editing starts at once so the user can type over the default group title.
			mainTree.startEditingAtPath(path);

			undoManager.addEdit(new AbstractUndoableEdit() {
				/**
				 * @see javax.swing.undo.AbstractUndoableEdit#undo()
				 */
				public void undo() throws CannotUndoException {
					super.undo();
					treeModel.performRemoveElement(group, step);
				}
			});
			
		}

		
		//	Add a group to a Step, add the NewGroup.
		else if (sel instanceof PresentationStep) {
			((PresentationGroup)sel).insertElement(0, group);
			
			// Index 0 has already put the group first among the step's children; the model is told
			// afterwards so the tree view refreshes and the new path can be found.
			treeModel.didAddElement(group, (PresentationStep)sel);
			path = treeModel.getPathToRoot(group);
			mainTree.setSelectionPath(path);
			mainTree.startEditingAtPath(path);

			undoManager.addEdit(new AbstractUndoableEdit() {
				/**
				 * @see javax.swing.undo.AbstractUndoableEdit#undo()
				 */
				public void undo() throws CannotUndoException {
					super.undo();
					treeModel.performRemoveElement(group, (PresentationGroup)sel);
				}
			});
		}
	}

	/**
	 * Acts only when the root is selected: the step is appended at the end of the root, selected
	 * and opened for title editing, and no undo edit is recorded.
	 */
	private void createNewStep() {
		if ( ! mainTree.isEditable() )
			return;
		
		final PresentationStep step = new PresentationStep();
		step.setTitle("New step");

		PresentationElement sel = getSelectedElement();

		TreePath path;

		//	Add a New Step to the root.
		if (sel instanceof Presentation) {
			((Presentation)sel).addElement(step);
			treeModel.didAddElement(step, ((Presentation)sel));
			path = treeModel.getPathToRoot(step);
			mainTree.setSelectionPath(path);
			mainTree.startEditingAtPath(path);
		}
	}


	
	/**
	 * delete the selected group you have to ask before,
	 * if this method is never called manualy.
	 */
	private void deleteSelectedGroup() {
		// Removes the group but keeps its content: each child is moved to the group's parent,
		// appended after the parent's existing children, and then the group itself is removed.
		if ( ! mainTree.isEditable() )
			return;
		
		final PresentationElement sel = getSelectedElement();
		
		// only a group can be deleted
		if (sel instanceof PresentationGroup) {
			// findParent locates the group's container; when it returns null nothing is deleted
			// and nothing is recorded.
			final PresentationGroup parent = treeModel.getPresentation().findParent(sel);
			if (parent != null) {

				// The CompoundEdit bundles the group removal and every child move into one undo
				// step; undoing it runs the edits in reverse, so the children go back first and
				// the group is re-added last.
				CompoundEdit multiUndo = new CompoundEdit();

				multiUndo.addEdit(new AbstractUndoableEdit() {
					/**
					 * @see javax.swing.undo.AbstractUndoableEdit#undo()
					 */
					public void undo() throws CannotUndoException {
						super.undo();
						// addElement appends the group at the end of its parent; the structure
						// reload and reselection happen only here, because this edit is undone
						// last.
						parent.addElement(sel);
						treeModel.reloadStructure();
						TreePath path = treeModel.getPathToRoot(sel);
						mainTree.setSelectionPath(path);
					}

				});
				

				// 	copy the list and move all the Elements
				List sub = ((PresentationGroup)sel).getElements();
				if (sub != null) {
					// The child list is copied first because removeElement changes the group's own
					// list, which would break an iteration over it.
					List elements = new Vector(sub);
					for (Iterator iter = elements.iterator(); iter.hasNext();) {
						final PresentationElement element = (PresentationElement) iter.next();
						((PresentationGroup)sel).removeElement(element);
						parent.addElement(element);

						multiUndo.addEdit(new AbstractUndoableEdit() {
							/**
							 * @see javax.swing.undo.AbstractUndoableEdit#undo()
							 */
							public void undo() throws CannotUndoException {
								super.undo();
								// Each undo reinserts at index 0; since the child edits undo in
								// reverse, children A, B, C return as C, then B before it, then A,
								// restoring A, B, C.
								parent.removeElement(element);
								((PresentationGroup)sel).insertElement(0, element);
							}

						});
						
					}
				}

				// Delete the selected group
				parent.removeElement(sel);
				// The whole structure is reloaded because several elements changed place at once;
				// the former parent then becomes the selection.
				treeModel.reloadStructure();

				TreePath path = treeModel.getPathToRoot(parent);
				mainTree.setSelectionPath(path);

				// end() closes the compound before it is added, so the manager treats all the
				// moves as a single edit.
				multiUndo.end();
				// Add this action to the undo manager
				undoManager.addEdit(multiUndo);
			}
		}
	}


	/**
	 * Reads the last component of the selection path, or null with no selection; every action
	 * finds its subject through here.
	 */
	public PresentationElement getSelectedElement() {
		if (mainTree.getSelectionPath() != null) {
			return (PresentationElement)mainTree.getSelectionPath().getLastPathComponent();
		}

		return null;
	}


	// TreeSelectionListener :
	public void valueChanged(TreeSelectionEvent e) {
		//	get the old and new selection paths
		TreePath oldPath = e.getOldLeadSelectionPath();
		TreePath newPath = e.getNewLeadSelectionPath();

		//  save editing
		qualifiersView.saveEdition();

		//  if old is not the newSelected
		if (oldPath != null && oldPath != newPath) {
			// The reference test skips the write-back when the path object did not change; this
			// write-back has to come before fillInspector overwrites the description area.
			fillObject((PresentationElement)oldPath.getLastPathComponent());
		}

		// Fill the inspector with the new Object
		if (newPath != null) {
			fillInspector((PresentationElement)newPath.getLastPathComponent());
		} else {
			fillInspector(null);
		}
	}


	public void resetMap() {}

	// ********************
	//		D N D
	// ********************

	public void dragGestureRecognized(DragGestureEvent dge) {
		//	Do not execute if the tree is not selected
		if (mainTree.getSelectionPath() == null
				|| ! mainTree.isEditable() )
			return;

		// Only a primary-button drag starts a move, leaving right-button presses to the context
		// menu; gestures with non-mouse triggers pass this test.
		if ( dge.getTriggerEvent() instanceof MouseEvent && ((MouseEvent)dge.getTriggerEvent()).getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		//	stop the edition
		mainTree.stopEditing();

		// The cell edit was stopped above so the element moves in a committed state; the root
		// Presentation itself can never be dragged.
		draggingElement = (PresentationElement)mainTree.getSelectionPath().getLastPathComponent();
		
		// Not dragging a Presentation
		if (draggingElement instanceof Presentation)
			return;

		Transferable transferable = new TreeTransferable(draggingElement);
		
		// On macOS a drag image is built by hand: the selected row is painted at 40 percent
		// opacity into an image the size of its bounds.
		if ( UIUtils.isMacOs() ) {

			// Quick Hack :-)
			Component cmp = mainTree.getCellRenderer().
				getTreeCellRendererComponent(mainTree, draggingElement, true, false, false, 0, false);
			cmp.validate();

			int row = mainTree.getRowForPath(mainTree.getSelectionPath());
			Rectangle rec = mainTree.getRowBounds(row);
			
			BufferedImage img = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g = img.createGraphics();
			cmp.setSize(rec.width, rec.height);
			cmp.doLayout();
			g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
			// Translating by the row's negative origin makes painting the whole tree land the
			// selected row at the image's top-left corner.
			g.translate(-rec.x, -rec.y - 2);
			mainTree.paintAll(g);
			g.dispose();
	
			// The offset places the image relative to the pointer: a row at (20, 40) pressed at
			// (35, 48) gives (-15, -8), so the image starts where the row is drawn.
			Point po = dge.getDragOrigin();
			Point p = new Point(
					rec.x - po.x,
					rec.y - po.y);
			
			// MacOSX implementation
			dragSource.startDrag(dge, (Cursor)null, img, p, transferable, this);
		} else {
			// Default implementation
			dragSource.startDrag(dge, (Cursor)null, transferable, this);
		}
	}


	//  ******************
	//		Drag Related
	//  ******************
	private Cursor selectCursor(int action) {
		return (action == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop;
	}

	public void dragEnter(DragSourceDragEvent dsde) {}
	public void dragOver(DragSourceDragEvent dsde) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	/**
	 * Fires after every drag, dropped or cancelled, clearing the highlighted target and the
	 * dragged element so the next drag starts fresh.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		setDropTargetElement(null);
		draggingElement = null;
	}
	public void dragExit(DragSourceEvent dse) {}

	public void dragEnter(DropTargetDragEvent dtde) {
		// Entry alone is refused; dragOver decides for each pointer position.
		dtde.acceptDrag(DnDConstants.ACTION_NONE);
	}

	/**
	 * A row is highlighted and a move accepted only when it is not the dragged element and
	 * isDragAccepted allows the pair; empty space or a refused row clears the highlight.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		Point loc = dtde.getLocation();
		TreePath tp = mainTree.getPathForLocation(loc.x, loc.y);
		if (tp != null) {
			PresentationElement last = (PresentationElement)tp.getLastPathComponent();
			if (last != draggingElement
					&& isDragAccepted(draggingElement, last)) {
				setDropTargetElement(last);
				dtde.acceptDrag(DnDConstants.ACTION_MOVE);
				return;
			}
		}

		setDropTargetElement(null);
		dtde.acceptDrag(DnDConstants.ACTION_NONE);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}

	private PresentationElement getDraggingElement() {
		return draggingElement;
	}

	/**
	 * Works out the target parent and index from the element under the pointer and the dragged
	 * element's type, then hands both to the model's moveElement and reselects the moved element.
	 * targetPosition stays 0 unless a rule below sets it, so dropping into a container puts the
	 * element first.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Point loc = dtde.getLocation();
		TreePath tp = mainTree.getPathForLocation(loc.x, loc.y);
		if (tp != null) {
			PresentationElement last = (PresentationElement)tp.getLastPathComponent();
			PresentationGroup targetGroup = null;
			int targetPosition = 0;

			// Dropping an element onto itself changes nothing.
			if (last == draggingElement)
				return;

			//	if on a Step
			if (last instanceof PresentationStep) {
				// A step dropped on a step becomes its next sibling: a target at index 1 of its
				// parent gives position 2. Anything else dropped on a step goes inside it at
				// position 0.
				if (draggingElement instanceof PresentationStep) {
					targetGroup = treeModel.getPresentation().findParent(last);
					targetPosition = targetGroup.getElements().indexOf(last);
					targetPosition += 1;
				} else {
					targetGroup = (PresentationGroup)last;
				}
			} else if (last instanceof Presentation) {
				if (draggingElement instanceof PresentationStep) {
					targetGroup = getPresentation();
					targetPosition = 0;
				}
				
				if (draggingElement instanceof PresentationGroup) {
					// For a group dropped on the root, when findParent gives no parent the root
					// itself is the container; if the root is not among that container's children,
					// indexOf gives -1 and the +1 below turns it into position 0.
					targetGroup = treeModel.getPresentation().findParent(last);
					if (targetGroup == null)
						targetGroup = getPresentation();
					//	Put the element after
					if (targetGroup != null && targetGroup.getElements() != null)
						targetPosition = targetGroup.getElements().indexOf(last);
					else
						targetPosition = 0;
					
					targetPosition += 1;
				} else {
					//	if it's not a group -> put inside the root
					targetGroup = (PresentationGroup)last;
				}
				
			} else if (last instanceof PresentationGroup) {
				//	a Step can't be dropped on a group
				if (draggingElement instanceof PresentationStep) {
					return;
				}
				
				// A group dropped on a group becomes its next sibling: a target at index 3 of its
				// parent gives position 4.
				if (draggingElement instanceof PresentationGroup) {
					targetGroup = treeModel.getPresentation().findParent(last);
					if (targetGroup == null)
						targetGroup = getPresentation();

					//	Put the element after
					if (targetGroup != null && targetGroup.getElements() != null)
						targetPosition = targetGroup.getElements().indexOf(last);
					else
						targetPosition = 0;

					targetPosition += 1;
				} else {
					// Other elements, such as parameters, go inside the target group at position
					// 0.
					targetGroup = (PresentationGroup)last;
				}
				
			} else if (last instanceof PresentationParameter) {
				//	put after
				if (draggingElement instanceof PresentationGroup)
					return;
				// A parameter target puts the dragged element right after it in the same parent: a
				// target at index 2 gives position 3.
				targetGroup = treeModel.getPresentation().findParent(last);
				targetPosition = targetGroup.getElements().indexOf(last);
				targetPosition += 1;
			}
			
			//	Moves the draggingElement
			treeModel.moveElement(draggingElement, targetGroup, targetPosition);
			
			//	Finds the new position
			TreePath path = treeModel.getPathToRoot(draggingElement);
			mainTree.setSelectionPath(path);

			dtde.dropComplete(true);
		}
	}

	public void dragExit(DropTargetEvent dte) {}

	/**
	 * dragOver calls this on every pointer move, so the tree repaints only when the highlighted
	 * element actually changes.
	 */
	private void setDropTargetElement(PresentationElement elm) {
		if (elm != mainTree.getPresentationGroupDropTarget()) {
			mainTree.setPresentationGroupDropTarget(elm);
			mainTree.repaint();
		}
	}

	// ***********************
	//		Edition Mode
	// ***********************
	public void setEditable(boolean flag) {
		// Pushes the flag to the tree, the description area, the qualifier tab and the synchronize
		// action, then refills the inspector so the creation actions follow the new state.
		mainTree.setEditable(flag);
		UIUtils.setComponentState(descArea, flag);
		qualifiersView.setEditable(flag);
		synchronizePresentation.setEnabled(flag);
		fillInspector(getSelectedElement());
	}


	// *******
	// utils
	// *******

	/** 
	 * DnDHelper
	 */
	protected static boolean isDragAccepted(PresentationElement moving, PresentationElement target) {
		// Rules by the moving element's type: a parameter may go anywhere except onto the root; a
		// step onto the root or another step; a group onto a step or another group. Any other
		// moving type is refused. The second if in each pair is not an else, so both tests run and
		// either one can set true.
		boolean result = false;
		
		// Parameter
		if (moving instanceof PresentationParameter) {
			result = true;
			if (target instanceof Presentation) {
				result = false;
			}
		}
		
		// Step
		else if (moving instanceof PresentationStep) {
			result = false;
			if (target instanceof Presentation) {
				result = true;
			} if (target instanceof PresentationStep) {
				result = true;
			}
		}
		
		// Group
		else if (moving instanceof PresentationGroup) {
			result = false;
			if (target instanceof PresentationStep) {
				result = true;
			} if (target instanceof PresentationGroup) {
				result = true;
			}
		}
		
		return result;


	}

	/**
	 * Selects the parameter with that name and leaves the selection unchanged when none exists;
	 * null selects the root instead.
	 */
	public void selectParameterNamed(String name) {
		if (name != null) {
			PresentationParameter pp = getPresentation().getPresentationParameterNamed(name);
			if (pp != null) {
				TreePath path = treeModel.getPathToRoot(pp);
				mainTree.setSelectionPath(path);
			}
		} else {
			TreePath path = treeModel.getPathToRoot(getPresentation());
			mainTree.setSelectionPath(path);
		}
	}

	/**
	 * @see java.awt.datatransfer.Transferable
	 */
	private static class TreeTransferable implements Transferable {
		//	The Data flavor
		private static DataFlavor _dataFlavor = new DataFlavor(PresentationElement.class, "vso-presentation");
		/**
		 * Holds the dragged element itself; drop reads the panel's draggingElement rather than
		 * this transfer data.
		 */
		private PresentationElement pElement;

		public TreeTransferable(PresentationElement element) {
			pElement = element;		
		}

		/**
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {_dataFlavor};
		}

		/**
		 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Flavors are compared by identity, so only this class's own DataFlavor instance
			// matches; an equal flavor built elsewhere is refused.
			if (flavor == _dataFlavor) 
				return true;
			else
				return false;
		}

		/**
		 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor == _dataFlavor) {
				return pElement;
			}

			// An unknown flavor yields null instead of an UnsupportedFlavorException.
			return null;
		}

	}


	// *****************************
	// 		Finalize Document
	// *****************************

	public void endEdition() {
		// Stop editing
		if (mainTree.isEditing()) {
			// Commits, in order, an open tree cell edit, the qualifier tab's pending edit and the
			// description text, so the model holds everything typed so far.
			mainTree.getCellEditor().stopCellEditing();
		}
		
		//	End editing of a property
		qualifiersView.saveEdition();

		// Set params to value
		fillObject(getSelectedElement());
	}

	public Presentation getPresentation() {
		return treeModel.getPresentation();
	}
	
	
	public String getRootTitle() {
		return rootTitle;
	}

	/**
	 * Also renames the currently loaded root; later setPresentation calls apply the new title as
	 * well.
	 */
	public void setRootTitle(String rootTitle) {
		this.rootTitle = rootTitle;
		if (treeModel.getPresentation() != null)
			treeModel.getPresentation().setTitle(rootTitle);
	}

	/**
	 * Reloads the Tree.
	 */
	public void reloadStructure() {
		//	put seletion on screen
		TreePath sel = mainTree.getSelectionPath();
		// Reapplying the same path keeps the selection, and the qualifier tab is refreshed for it
		// before the model reload rebuilds the tree.
		mainTree.setSelectionPath(sel);

		PresentationElement pe = getSelectedElement();

		if (pe != null) {
			// Taking Care of the view
			qualifiersView.setPresentationElement(treeModel.getPresentation(), pe, ognlMap);
		}

		//	Reload the structure
		treeModel.reloadStructure();
	}


	protected void moveSelectedUp() {
		moveSelect(-1);
	}
	
	protected void moveSelectedDown() {
		moveSelect(+1);
	}

	/**
	 * dir is -1 for up and +1 for down; the element moves itself within the presentation, then the
	 * tree reloads and the element is reselected at its new path, with no undo edit recorded.
	 */
	protected void moveSelect(int dir) {
		if ( ! mainTree.isEditable() )
			return;

		PresentationElement sel = getSelectedElement();
		if (sel == null)
			return;
		
		// findParent
		treeModel.getPresentation().findParent(sel);
		
		
		sel.move(treeModel.getPresentation(), dir);
		treeModel.reloadStructure();
		
		TreePath path = treeModel.getPathToRoot(sel);
		mainTree.setSelectionPath(path);
	}

	public void explandAll() {
		TreeHelper.explandAll(mainTree);
	}

	public void collapseAll() {
		TreeHelper.collapseAll(mainTree);
	}

	/**
	 * Builds the toolbar: expand and collapse buttons, then new step, new group and delete bound
	 * to the same actions as the menu and shortcuts, then synchronize.
	 */
	private Component getTopPanel() {
		JToolBar topPanel = new JToolBar();
		topPanel.setRollover(true);
		topPanel.setFloatable(false);
		
		JButton expandAllButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/add.png"));
		expandAllButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				explandAll();
			}
			
		});
		expandAllButton.setToolTipText(_localizator.getResourceString("EXPAND_ALL"));
		topPanel.add(expandAllButton);

		
		JButton collapseAllButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/remove.png"));
		collapseAllButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				collapseAll();
			}
			
		});
		collapseAllButton.setToolTipText(_localizator.getResourceString("COLLAPSE_ALL"));
		topPanel.add(collapseAllButton);
		topPanel.add(new JLabel("  "));

		JButton newStepButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/createNewStep_16x16.png"));
		// setAction replaces the button text with the action's name; that name is copied into the
		// tooltip and the text cleared so only the icon shows.
		newStepButton.setAction(actionNewStep);
		newStepButton.setToolTipText(newStepButton.getText());
		newStepButton.setText("");
		newStepButton.setFont(UIUtils.getMiniTextFont());
		newStepButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		newStepButton.setVerticalTextPosition(SwingConstants.CENTER);
		newStepButton.setIconTextGap(0);
		topPanel.add(newStepButton);


		JButton newGroupButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/createDisplayGroup_16x16.png"));
		newGroupButton.setAction(actionNewGroup);
		newGroupButton.setToolTipText(newGroupButton.getText());
		newGroupButton.setText("");
		newGroupButton.setFont(UIUtils.getMiniTextFont());
		newGroupButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		newGroupButton.setVerticalTextPosition(SwingConstants.CENTER);
		newGroupButton.setIconTextGap(0);
		topPanel.add(newGroupButton);

		
		JButton deleteButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/delete.png"));
		deleteButton.setAction(actionDeleteGroup);
		deleteButton.setToolTipText(deleteButton.getText());
		deleteButton.setText(null);
		deleteButton.setFont(UIUtils.getMiniTextFont());
		deleteButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		deleteButton.setVerticalTextPosition(SwingConstants.CENTER);
		deleteButton.setIconTextGap(0);
		topPanel.add(deleteButton);
		
		topPanel.add(new JLabel("  "));
		
		JButton synchButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/synchronize.png"));
		synchButton.setAction(synchronizePresentation);
		// The synchronize button gets its own tooltip string instead of the action's name.
		synchButton.setToolTipText(_localizator.getResourceString("COPY_PRESENTATION_FROM_TT"));
		synchButton.setText(null);
		synchButton.setFont(UIUtils.getMiniTextFont());
		synchButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		synchButton.setVerticalTextPosition(SwingConstants.CENTER);
		synchButton.setIconTextGap(0);
		topPanel.add(synchButton);

		return topPanel;
	}


	/**
	 * Puts values on the shared clipboard only when a parameter is selected and it has qualifier
	 * values.
	 */
	protected void copyQualifierValues() {
		PresentationElement pe = getSelectedElement();
		if ( pe instanceof PresentationParameter) {
			Collection values = ((PresentationParameter)pe).getTypeQualifierValues();
			if (values != null)
				PresentationClipboard.getSharedClipboard().setQualifierValuesToClipboard(values);
		}
		
	}

	/**
	 * Copies clipboard qualifier values into the selected parameter, but only for qualifiers that
	 * TypeConverter lists as available for the parameter's type; the rest are dropped.
	 */
	protected void pasteQualifierValues() {
		PresentationElement pe = getSelectedElement();
		if ( pe instanceof PresentationParameter) {
			PresentationParameter pp = (PresentationParameter)pe;
			List<TypeQualifierValue> values = PresentationClipboard.getSharedClipboard().getQualifierValuesFromClipboard();
			if (values != null) {
				
				TypeQualifier[] quals = TypeConverter.getSharedConverter().getAvailableTypeQualifierForType(pp.getParameter().getType());
				
				for (TypeQualifierValue value : values) {
					// If Qualifier is included in the available list, put the content
					boolean good = false;
					for (TypeQualifier qualifier : quals) {
						if (qualifier.equals(value.getTypeQualifier())) {
							good = true;
							break;
						}
					}

					
					if (good) {
						// Eventually replace 
						TypeQualifierValue found = null;
						// The loop has no break, so with several existing values for the same
						// qualifier the last one is reused. Example: clipboard content X for
						// qualifier Q and an existing value for Q gives that value content X; with
						// none, a value with the clipboard value's name is added first.
						Collection<TypeQualifierValue> already = pp.getTypeQualifierValues();
						for (TypeQualifierValue value2 : already) {
							if (value2.getTypeQualifier().equals(value.getTypeQualifier())) {
								found = value2;
							}
						}
						
						if (found == null) {
							found = new TypeQualifierValue(value.getName());
							pp.addTypeQualifierValue(found);
						}
						
						// transfers the value
						found.setContentValue(value.getContentValue());
					}
				}
				
			}
		}
	}

	/**
	 * @see ch.dunes.gui.presentation.editor.PresentationQualifiersViewDelegate#getFactory(ch.dunes.gui.presentation.editor.PresentationQualifiersView)
	 */
	public IVSOFactoryClient getFactory(PresentationQualifiersView view) {
		// The view argument is ignored; the request goes to the delegate with this panel as the
		// source.
		if ( delegate != null ) {
			return delegate.getFactory(this);
		} else {
			return null;
		}
	}

	/**
	 * Replaces the map without refreshing the qualifier tab; the new map is used at the next
	 * fillInspector or reloadStructure.
	 */
	public void setOgnlMap(Hashtable<String, ?> ognlParameters) {
		ognlMap = ognlParameters;
	}

	
	/**
	 * Lets the user pick a workflow and rebuilds this presentation from that workflow's
	 * presentation; the delegate's factory feeds the finder list, and cancelling or choosing
	 * nothing leaves the presentation as it was.
	 */
	private void synchronizePresentation() {
		Presentation sourcePresentation = null;

		WorkflowFinderListPanel list = new WorkflowFinderListPanel();
		list.setVSOFactory(delegate.getFactory(this));
		
		GenericChooser chooser = new GenericChooser(list, false, _localizator.getResourceString("CHOOSE_SOURCE_PRESENTATION_WORKFLOW"));
		
		Frame win = UIUtils.getParentFrame(this);
		Collection result = chooser.show(win);
		if ( result != null && result.size() > 0) {
			Workflow workflow = (Workflow)result.iterator().next();
			// The workflow's content is loaded before its presentation is read.
			workflow.loadContent();
			sourcePresentation = workflow.getPresentation();
			PresentationSynchronizer synch = new PresentationSynchronizer(sourcePresentation);
			synch.execute();
			// The synchronizer changes the current presentation object in place; passing it back
			// to the model makes the tree show the new layout.
			treeModel.setPresentation(synch.targetPresentaiotn);
		}
	}
	
	
	/**
	 * Merges a source layout into the current presentation. Example: current parameters a and b,
	 * source parameters b and c: a is kept as an orphan, the tree becomes a copy of the source, c
	 * is removed as it was not in the current presentation, and a is appended to the root.
	 */
	private class PresentationSynchronizer {
		/**
		 * Bound to the presentation loaded when the synchronizer is created; execute changes that
		 * object directly.
		 */
		Presentation targetPresentaiotn = getPresentation();
		Presentation sourcePresentation = null;
		
		PresentationSynchronizer(Presentation src) {
			this.sourcePresentation = src;
		}
		
		/**
		 * Order matters: the parameter names and the orphans are collected before setElements
		 * replaces the tree, because both read the old layout.
		 */
		public void execute() {
			// Saves all the parameter names of the original Presentation
			
			Vector<String> allParameterName = new Vector<String>(targetPresentaiotn.getAllParameterNames());
			
			List<PresentationParameter> toKeep = new Vector<PresentationParameter>();
			// Keeps Parameters which will be orphans
			keepOrphanParameters (toKeep, targetPresentaiotn);
			
			// Sets the clone elements in the elements
			List<PresentationElement> copySourceElements = 
				((Presentation)sourcePresentation.clone()).getElements();
			
			// The source is cloned first, and the cloned root's children become the target's
			// children.
			targetPresentaiotn.setElements(copySourceElements);
			
			// Removes Parameters not used in the original.
			removeUnused(targetPresentaiotn, allParameterName);
			
			// Put orphan elements in root
			for (PresentationParameter toKeepElement : toKeep) {
				targetPresentaiotn.addElement(toKeepElement);
			}
		}


		/**
		 * Returns true for a parameter whose name is not in originalNames, so its parent removes
		 * it; groups always return false after pruning their own children, so emptied groups
		 * remain.
		 */
		private boolean removeUnused(final PresentationElement targetElement, 
				Vector<String> originalNames) {
			if (targetElement instanceof PresentationGroup) {
				// Removes elements in sublist
				List<PresentationElement> targetElements = ((PresentationGroup)targetElement).getElements();
				if ( targetElements != null ) {
					// Removals are gathered and applied after the loop, because removing while the
					// for-each iterates the same list would break the iteration.
					Vector<PresentationElement> toRemove = new Vector<PresentationElement>() ;
					
					for (PresentationElement childTargetElement : targetElements) {

						boolean removeIt = removeUnused(childTargetElement, originalNames);
						if (removeIt) {
							toRemove.add(childTargetElement);
						}
					}

					for (PresentationElement element : toRemove) {
						((PresentationGroup)targetElement).removeElement(element);
					}
				}
				
			} else if (targetElement instanceof PresentationParameter) {
				PresentationParameter pp = (PresentationParameter)targetElement;
				if (! originalNames.contains(pp.getParameterName()) ) {
					return true;
				}
			}
			
			return false;
		}
		
		
		/**
		 * Walks the current tree depth first and collects, in tree order, each parameter that has
		 * no parameter of the same name in the source.
		 */
		private void keepOrphanParameters(List<PresentationParameter> toKeep, PresentationElement targetElement) {
			if (targetElement instanceof PresentationGroup) {
				List<PresentationElement> targetElements = ((PresentationGroup)targetElement).getElements();

				if ( targetElements != null ) {

					for (PresentationElement childTargetElement : targetElements) {
						keepOrphanParameters(toKeep, childTargetElement);
					}


				}
				
			} else if (targetElement instanceof PresentationParameter) {
				PresentationParameter pp = (PresentationParameter)targetElement;

				// if not original, keep it in the root !
				PresentationParameter sourcePP = sourcePresentation.getPresentationParameterNamed(pp.getParameterName());
				if (sourcePP == null ) {
					toKeep.add(pp);
				}

			}		
		}
		
	}

}
