/*
 * Shows a modal dialog for building an ordered list of values of one type. The input editor for
 * that type sits at the top, the list panel in the middle with delete and move buttons, and Cancel
 * and Accept at the bottom. chooserArray builds the dialog for its owner window, calls setArray,
 * which runs initialize and then fills in the editor and the list, and then shows the dialog.
 * setVisible blocks until Accept or Cancel disposes the window, and returnCode then decides
 * whether getArray or null is returned. allowsDuplicata comes from TQSameValues qualifiers and is
 * checked on every add. validateActions keeps delete and move enabled only when the selection
 * allows them.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSameValues;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class ArrayEditorElementsChooser extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * One static bundle shared by every instance supplies all the labels, button texts and error
	 * messages of the dialog.
	 */
	private static Localizator _localizator = new Localizator(ArrayEditorElementsChooser.class.getClassLoader(), "ch.dunes.gui.editor.Editors");
	private GenericListPanel listPanel;
	private ListPanelListener listPanelListener;
	private JPanel listPanelHolder;
	private JButton addButton;
	private JButton cancelButton;
	private JButton acceptButton;
	private Editor inputEditor;
	private JPanel editorPanel;

	private JPopupMenu contextualMenu;
	/**
	 * -1 means the dialog was cancelled or closed without Accept; Accept sets 1, and chooserArray
	 * treats any value other than -1 as accepted.
	 */
	private int returnCode = -1;
	/**
	 * Starts true and is set to false only by a TQSameValues qualifier that evaluates to false, or
	 * by the setter.
	 */
	private boolean allowsDuplicata = true;
	private IVSOFactoryClient factory;

	public ArrayEditorElementsChooser(Frame frame, String title, IVSOFactoryClient factory) {
		super(frame, title, true);
		this.factory = factory;
	}

	public ArrayEditorElementsChooser(Dialog dialog, String title, IVSOFactoryClient factory) {
		super(dialog, title, true);
		this.factory = factory;
	}

	/**
	 * Must run before the dialog is shown, because it builds every component through initialize. A
	 * null array gives an empty list, and the elements are copied into a new list so the list
	 * panel does not hold the caller's array.
	 */
	private void setArray(String type, Object[] array, List<TypeQualifierValue> qualifiers, Map<String, ?> ognlMap) {
		initialize();
        List<Object> elements = new ArrayList<Object>();
        if (array != null){
            Collections.addAll(elements,array);
        }
        inputEditor = EditorFactory.getSharedFactory().createEditorForType(type, null);
        if(inputEditor instanceof FactoryEditor){
		((FactoryEditor)inputEditor).setFactory(factory);
		}
		inputEditor.setupEditor(qualifiers, ognlMap);

        JComponent editorComponent = inputEditor.getComponent(true, false, true);
		// The qualifiers list must be non-null here because the loop iterates it. Each
		// TQSameValues qualifier whose value is false turns duplicates off. A conversion failure
		// is printed and leaves the flag as it was.
		for(TypeQualifierValue tqv : qualifiers){
			if(tqv.getTypeQualifier() instanceof TQSameValues){
				try {
					if(!((Boolean)tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote))).booleanValue()){
						allowsDuplicata = false;
					}
				} catch(ValueConvertionException e){
					e.printStackTrace();
				}
			}
		}

        // A chooser editor adds values itself through its action event, so the Add action and
        // button are disabled and hidden, and the chooser gets multi-selection and the duplicate
        // rule. Other editors instead bind Enter, anywhere in the focused window, to the Add
        // action.
        if(inputEditor instanceof ChooserEditor){
            actionAdd.setEnabled(false);
            addButton.setVisible(false);
            ((ChooserEditor)inputEditor).setNotSetText(_localizator.getResourceString("ADD_VALUE"));
			inputEditor.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addElement();
				}
			});
			((ChooserEditor)inputEditor).setAllowMultiSelection(true);
			((ChooserEditor)inputEditor).setAllowDuplicate(allowsDuplicata);
        } else {
            actionAdd.setEnabled(true);
            editorComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cmd.add");
            editorComponent.getActionMap().put("cmd.add", actionAdd);
        }

        editorPanel.removeAll();
        // The editor reports validity through its "state" property: the value "error" disables
        // Add, and any other value enables it again.
        editorComponent.addPropertyChangeListener("state", new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(evt.getNewValue().equals("error")){
                    actionAdd.setEnabled(false);
                } else {
                    actionAdd.setEnabled(true);
                }

            }});
		editorPanel.add(editorComponent);

		// The list panel is created for the element type, and null is rejected at once, so the
		// later null checks on listPanel always pass.
		listPanel = ChooserUtil.createListPanelForType(factory, type);
		if(listPanel == null){
			throw new RuntimeException("listPanel for type '" + type + "' is null");
		}
		// The holder's child is swapped only when it is not already this panel, and the layout is
		// then revalidated so the new panel is sized.
		if(listPanelHolder.getComponentCount() == 0 || listPanelHolder.getComponent(0) != listPanel){
			listPanelHolder.removeAll();
			if(listPanel != null){
				listPanelHolder.add(listPanel);
			}
			listPanelHolder.validate();
			validate();
		}

		// The listener makes every selection change call validateActions. Sorting is turned off so
		// that the order shown is the order getArray returns.
		if(listPanel != null){
			listPanel.addListPanelListener(listPanelListener);
			listPanel.setAllowsMultiselection(true);
			listPanel.setAllowSorting(false);
			listPanel.setFilterPanelVisible(false);
            listPanel.setElements(elements);
			listPanel.setInfoPanelVisible(false);
		}
	}

	/**
	 * Copies the list panel's current elements, in display order, into a new array. setArray must
	 * have run first, or listPanel is null.
	 */
	public Object[] getArray(){
        Collection elements = listPanel.getElements();
        Object[] ret = new Object[elements.size()];
		elements.toArray(ret);
        return ret;
	}

	/**
	 * Runs when the window opens and sets delete and move enablement from the list's initial
	 * selection.
	 */
	public void startup(){
        getEditorComponent();
		validateActions();
	}

	/**
	 * The input editor's component is the only child of editorPanel, added in setArray.
	 */
	protected Component getEditorComponent(){
		return editorPanel.getComponent(0);
	}

	/**
	 * Builds the whole layout and is called once, from setArray. The second
	 * setFocusTraversalPolicy call replaces LocalFocusPolicy, so focus starts in the editor
	 * component and otherwise follows the default order.
	 */
	private void initialize(){
		setFocusTraversalPolicy(new LocalFocusPolicy());
		getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(WindowEvent e) {
				startup();
			}
		});

		setFocusTraversalPolicy(new DefaultFocusTraversalPolicy(){
			@Override
			public Component getFirstComponent(Container aContainer) {
				Component cmp = getEditorComponent();
				return cmp != null ? cmp : super.getFirstComponent(aContainer);
			}});

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setFocusable(false);
		getContentPane().add(mainPanel);

		listPanelHolder = new JPanel(new GridLayout(1, 1));
        listPanelHolder.setBackground(UIUtils.dunesControlBackground);

		JPanel insidePanel = new JPanel(new BorderLayout());
		insidePanel.setOpaque(false);
		insidePanel.add(listPanelHolder);
        insidePanel.setBorder(new CompoundBorder(new EmptyBorder(4,4,0,4), new MatteBorder(0,0,1,0, UIUtils.dunesGrayBorder)));
		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.setBorder(new EmptyBorder(0,0,0,0));
		tb.setRollover(true);
		tb.add(UIUtils.createToolBarButton(actionDelete));
		tb.add(UIUtils.createToolBarButton(actionMoveUp));
		tb.add(UIUtils.createToolBarButton(actionMoveDown));

		insidePanel.add(tb, BorderLayout.NORTH);

		mainPanel.add(insidePanel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(new EmptyBorder(6,6,4,6));
		topPanel.setOpaque(false);
		editorPanel = new JPanel(new BorderLayout());
		editorPanel.setOpaque(false);
		topPanel.add(editorPanel);
		JLabel leftLabel = new JLabel(_localizator.getResourceString("INPUT_LABEL") + " : ");
		leftLabel.setOpaque(false);
		topPanel.add(leftLabel, BorderLayout.WEST);
		// The Add button cannot take focus, and Enter anywhere in the focused window triggers it.
		addButton = UIUtils.createButton(actionAdd);
		addButton.setFocusable(false);
		addButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cmd.add");
		addButton.getActionMap().put("cmd.add", actionAdd);
		topPanel.add(addButton, BorderLayout.EAST);

		mainPanel.add(topPanel, BorderLayout.NORTH);

		createMenu();
		// Escape (cancel) and Enter (add) use the focused-window map. Delete and Ctrl+Up or
		// Ctrl+Down use the default map, so they fire only while the holder itself has focus.
		listPanelHolder.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		listPanelHolder.getActionMap().put("cancel", actionCancel);
		listPanelHolder.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cmd.add");
		listPanelHolder.getActionMap().put("cmd.add", actionAdd);

		listPanelHolder.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-element");
		listPanelHolder.getActionMap().put("delete-element", actionDelete);
		listPanelHolder.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "move-up-element");
		listPanelHolder.getActionMap().put("move-up-element", actionMoveUp);
		listPanelHolder.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "move-down-element");
		listPanelHolder.getActionMap().put("move-down-element", actionMoveDown);


		// Only selection changes matter: each one refreshes the enablement of delete and the move
		// actions.
		listPanelListener = new ListPanelListener(){
			@Override
			public void listPanelDidSelect(ListPanelEvent e) {
			}

			@Override
			public void listPanelSelectionChanged(ListPanelEvent e) {
				validateActions();
			}};

        acceptButton = UIUtils.createButton(actionAccept);
		cancelButton = UIUtils.createButton(actionCancel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10,10));
		buttonPanel.setOpaque(false);
        buttonPanel.add(cancelButton);
        buttonPanel.add(acceptButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // The dialog has a fixed size of 460 by 480 pixels.
        setSize(460, 480);
	}
	/**
	 * Action fields are set by instance initializers before any constructor body runs, so they
	 * already exist when initialize and setArray use them.
	 */
	private Action actionAdd = new AbstractAction(_localizator.getResourceString("ADD_VALUE"), null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			addElement();
		}
	};
	/**
	 * The icon is loaded relative to this class.
	 */
	private Action actionDelete = new AbstractAction(_localizator.getResourceString("DELETE_VALUE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")){
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e){
			deleteSelected();
		}
	};
    private Action actionMoveUp = new AbstractAction(_localizator.getResourceString("MOVE_UP"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/up_16x16.png")) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e){
			moveUp();
		}};

	    private Action actionMoveDown = new AbstractAction(_localizator.getResourceString("MOVE_DOWN"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/down_16x16.png")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e){
				moveDown();
			}};
	private void createMenu() {
		contextualMenu = UIUtils.getContextualMenu();
		JMenuItem deleteMenu = UIUtils.getMenuItem(actionDelete, null);
		contextualMenu.add(deleteMenu);
		contextualMenu.add(UIUtils.getMenuSeparator());
		contextualMenu.add(UIUtils.getMenuItem(actionMoveUp, null));
		contextualMenu.add(UIUtils.getMenuItem(actionMoveDown, null));

	}

	/**
	 * A popup trigger or a right button press on a component opens the context menu at the pointer
	 * position.
	 */
	private void viewMousePressed(MouseEvent evt) {
		if (evt.getSource() instanceof Component && (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt))) {
			showContextualMenu((Component) evt.getSource(), evt.getX(), evt.getY());
		}
	}

	private void showContextualMenu(Component select, int posx, int posy) {
		setupMenu();
		contextualMenu.show(select, posx, posy);
	}

	private void setupMenu() {
	}

	/**
	 * Sets returnCode to -1 and disposes the window, which ends the blocking setVisible in
	 * chooserArray and makes it return null.
	 */
	private Action actionCancel = new AbstractAction(_localizator.getResourceString("CANCEL"), null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			returnCode = -1;
			dispose();
		}};

	/**
	 * Sets returnCode to 1 before disposing the window, so chooserArray returns the list contents.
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
	 * Focus moves forward from any component to Accept, and from Accept back to the editor.
	 * Backward moves from Accept to Cancel and from anything else to the editor.
	 */
	class LocalFocusPolicy extends FocusTraversalPolicy {
		@Override
		public Component getComponentAfter(Container aContainer, Component aComponent) {
			Component nextOne = acceptButton;
			if (aComponent == acceptButton)
				nextOne = getEditorComponent();
			return nextOne;
		}

		@Override
		public Component getComponentBefore(Container aContainer, Component aComponent) {
			Component previousOne = getEditorComponent();
			if (aComponent == acceptButton)
				previousOne = cancelButton;
			return previousOne;
		}

		@Override
		public Component getFirstComponent(Container aContainer) {
			return getEditorComponent();
		}

		@Override
		public Component getLastComponent(Container aContainer) {
			return acceptButton;
		}

		@Override
		public Component getDefaultComponent(Container aContainer) {
			return getEditorComponent();
		}
	}

	/**
	 * A chooser editor's multi-value collection is used first. If that collection is null, a
	 * single value is added unless it is null or TypeConverter.NULL_OBJECT. For other editors the
	 * single value goes straight to addValue, which drops null. The editor is then cleared and the
	 * actions are updated.
	 */
	protected void addElement() {
        if(inputEditor instanceof ChooserEditor){
            Collection values = ((ChooserEditor)inputEditor).getEditorValues();
            if(values != null){
                for(Object val : values){
                    addValue(val);
                }
            } else if(inputEditor.getEditorValue() != null && !TypeConverter.NULL_OBJECT.equals(inputEditor.getEditorValue())){
                addValue(inputEditor.getEditorValue());
            }
        } else {
            addValue(inputEditor.getEditorValue());
        }
		inputEditor.setEditorValue(null);
		validateActions();
	}

	/**
	 * Null is ignored. When duplicates are not allowed, an equal element already in the list shows
	 * an error dialog and stops: with a list of [a, b], adding b leaves the list unchanged.
	 */
	private void addValue(Object val){
		if(val == null){
			return;
		}
		if(!allowsDuplicata){
			for (Object elm : listPanel.getElements()) {
				if (elm != null && elm.equals(val)) {
					// no duplication are allowed
					DunesDialog2.runErrorDialog(this,
							_localizator.getResourceString("ALREADY_IN_ARRAY_TITLE"),
							_localizator.getResourceString("ALREADY_IN_ARRAY_TITLE"),
							_localizator.getResourceString("ALREADY_IN_ARRAY_DESC",
									new Object[] { val }), new String[] { _localizator
									.getResourceString("BTN_OK") },
									new int[] { -1 });
					return;
				}
			}
		}
		listPanel.addElement(val, allowsDuplicata);
    }

	/**
	 * Delete is enabled whenever an element is selected. With 3 elements and row 2 selected, move
	 * down is off (2 < 2 is false) and move up is on (2 > 0).
	 */
	protected void validateActions() {
		if (listPanel != null && listPanel.getSelectedElement() != null) {
			actionDelete.setEnabled(true);
			actionMoveDown.setEnabled(listPanel.getSelectedRow() < listPanel.getElementSize() - 1);
			actionMoveUp.setEnabled(listPanel.getSelectedRow() > 0);
		} else {
			actionDelete.setEnabled(false);
			actionMoveDown.setEnabled(false);
			actionMoveUp.setEnabled(false);
		}
	}

	/**
	 * Every selected element is removed by object, not by index.
	 */
	protected void deleteSelected() {
		Collection sel = listPanel.getSelectedElements();
		for (Object object : sel) {
			listPanel.removeElement(object);
		}
        validateActions();
	}

	protected void moveUp() {
		listPanel.moveSelectionUp();
		validateActions();
	}

	protected void moveDown() {
        listPanel.moveSelectionDown();
		validateActions();
	}

    /**
     * The owner must be a Dialog or a Frame, or an IllegalArgumentException is thrown. The call
     * blocks while the modal dialog is open and returns a new array on Accept or null otherwise.
     */
    public static Object[] chooserArray(Window win, String type, Object[] array, IVSOFactoryClient factory, List<TypeQualifierValue> qualifiers, Map<String, ?> ognlMap){
		ArrayEditorElementsChooser chooser = null;
		if (win instanceof Dialog) {
			chooser = new ArrayEditorElementsChooser((Dialog) win, "Array of " + type, factory);
		} else if(win instanceof Frame){
			chooser = new ArrayEditorElementsChooser((Frame) win, "Array of " + type, factory);
		} else {
			throw new IllegalArgumentException("Unsupported owner : " + win);
		}
		UIUtils.centerWindow(chooser);
		chooser.setArray(type, array, qualifiers, ognlMap);
		chooser.setVisible(true);
		if (chooser.returnCode != -1) {
            return chooser.getArray();
		} else {
			return null;
		}
	}

	public boolean isAllowsDuplicata() {
		return allowsDuplicata;
	}

	public void setAllowsDuplicata(boolean allowsDuplicata) {
		this.allowsDuplicata = allowsDuplicata;
	}

}
