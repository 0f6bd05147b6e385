/*
 * Shows the type qualifier values of one presentation element in a two-column table of name and
 * value, and lets the user add, delete, copy and paste them through a toolbar, a right-click menu
 * and key bindings. setPresentationElement loads the element's values into a local working list,
 * and the inner table model reads that list row by row; saveEdition writes the list back to the
 * element. Adding goes through a chooser that lists only qualifiers not yet used, and copy and
 * paste go through the shared PresentationClipboard. setupActions recomputes which actions are
 * enabled after each load, selection change, editable change and copy. The element, presentation,
 * OGNL map and factory reach the value cell editor through the cell delegate methods, and the
 * factory itself comes from the view delegate.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.policy.editor.PolicyTemplateEditorPanel;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationClipboard;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierDynamic;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class PresentationQualifiersView extends JPanel implements PresentationQualifiersCellDelegate {
	private static final long serialVersionUID = 1L;

	/**
	 * Strings come from the PresentationView resource bundle, loaded through the class loader of
	 * PolicyTemplateEditorPanel; every action label, chooser text and column name is read from it.
	 */
	private static Localizator _localizator = new Localizator(
			PolicyTemplateEditorPanel.class.getClassLoader(),
			"ch/dunes/gui/presentation/editor/PresentationView");

	/**
	 * Element being edited; null means nothing is loaded, and setupActions then disables every
	 * action.
	 */
	private PresentationElement presentationElement;

	private Presentation presentation;
	/**
	 * Working copy of the element's qualifier values, one per table row in the same order. Rows
	 * added or removed here reach the element only through saveEdition.
	 */
	private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();

	private JTable mainTable;

	private JPopupMenu contextualMenu;

	/**
	 * When false, add, delete and paste are disabled, cells can't be edited and the right-click
	 * menu doesn't open; copying stays possible.
	 */
	private boolean editable = true;

	/**
	 * Copy of the map given to setPresentationElement, minus the edited parameter's own name; null
	 * when no map was given.
	 */
	private Map<String, ?> ognlMap;
	private PresentationQualifiersViewDelegate delegate;

	private Icon iconProperty = UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/icons/property_16x16.png");
	private Icon iconAddProperty = UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/addProperty_16x16.png");

	private Action actionAddQualifier = new AbstractAction(_localizator.getResourceString("ADD_QUALIFIER"),
			UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/addProperty_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addQualifier();
		}
	};

	private Action actionDeleteSelected = new AbstractAction(_localizator.getResourceString("DELETE_QUALIFIER"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteSelectedQualifier();
		}
	};

	private Action actionCopyQualifierValues = new AbstractAction(_localizator.getResourceString("COPY_SELECTED_QUALIFIERS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copy_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			copySelectedQualifierValues();
			// After copying, the enabled states are refreshed so paste becomes available as soon
			// as the clipboard holds values.
			setupActions();
		}
	};

	private Action actionCopyAllQualifierValues = new AbstractAction(_localizator.getResourceString("COPY_ALL_QUALIFIERS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/copyAll_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			copyAllQualifierValues();
			// Same refresh as the copy-selected action, for the same reason.
			setupActions();
		}
	};


	private Action actionPasteQualifierValues = new AbstractAction(_localizator.getResourceString("PASTE_QUALIFIERS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/paste_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			pasteQualifierValues();
		}
	};

	/**
	 * The delegate supplies what getFactory returns; it may be null, and getFactory then returns
	 * null.
	 */
	public PresentationQualifiersView(PresentationQualifiersViewDelegate del) {
		super(new BorderLayout());
		this.setUI(new VMOLightPanelUI());
		delegate = del;
		initialize();
	}

	private void initialize() {
		mainTable = new JTable(new LocalTableModel()) {
			private static final long serialVersionUID = 1L;

			// Focus returns to the table after an edit, because the Ctrl+N and Delete bindings sit
			// in the table's focused input map and would otherwise stop responding.
			public void editingStopped(ChangeEvent e) {
				super.editingStopped(e);
				this.requestFocusInWindow();
			}
		};
		mainTable.setFillsViewportHeight(true);
		mainTable.setOpaque(false);
		mainTable.setBorder(VCONimbusBorders.TABLE_BORDER);
		mainTable.setRowHeight(21);
		mainTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader() );
		mainTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);

		mainTable.setCellEditor(null);

		// Editor and renderer are separate instances, so painting other rows never reuses the
		// component that is currently editing; both get this view as their delegate.
		PresentationQualifiersCellEditor editor = new PresentationQualifiersCellEditor(this);
		PresentationQualifiersCellEditor renderer = new PresentationQualifiersCellEditor(this);
		mainTable.getColumnModel().getColumn(1).setCellEditor(editor);
		mainTable.getColumnModel().getColumn(1).setCellRenderer(renderer);



		// The name column is read-only; VMATableCell draws the icon and name pair that getValueAt
		// returns for column 0.
		mainTable.getColumnModel().getColumn(0).setCellEditor(null);
		mainTable.getColumnModel().getColumn(0).setCellRenderer(new VMATableCell());
		mainTable.setShowGrid(false);

		JScrollPane scroll = new JScrollPane(mainTable);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		add(scroll);

		createMenu();

		// Ctrl+N adds and Delete removes, running the same actions as the toolbar and menu, so
		// they obey the same enabled states.
		mainTable.getInputMap().put(KeyStroke.getKeyStroke("control N"), "add-qualifier");
		mainTable.getActionMap().put("add-qualifier", actionAddQualifier);

		mainTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-qualifier");
		mainTable.getActionMap().put("delete-qualifier", actionDeleteSelected);

		mainTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				viewMousePressed(evt);
			}
		});

		// The scroll pane listens too, so right-clicks outside the table's rows also open the
		// menu.
		scroll.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				viewMousePressed(evt);
			}
		});

		// Removing Enter stops the table's default binding from moving the selection to the next
		// row.
		mainTable.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));		

		JToolBar toolbarPanel = new JToolBar();
		toolbarPanel.setBorderPainted(true);
		// Two stacked top lines, a darkened gray over the control background color, separate the
		// toolbar from what lies above it.
		CompoundBorder b = new CompoundBorder(new SoloLineBorder(SwingConstants.NORTH, ColorHelper.colorAddingBrightness(
				UIUtils.dunesGray50, -0.20F)), new SoloLineBorder(SwingConstants.NORTH,
				UIUtils.dunesControlBackground));
		toolbarPanel.setBorder(b);
		toolbarPanel.setRollover(true);
		toolbarPanel.setFloatable(false);
		add(toolbarPanel, BorderLayout.NORTH);

		// Each button takes its label and icon from its action, moves the label into the tooltip
		// and clears the text so that only an icon shows.
		JButton addButton = new RolloverButton(actionAddQualifier);
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText(addButton.getText());
		addButton.setFont(UIUtils.getMiniTextFont());
		addButton.setIconTextGap(0);
		addButton.setText("");
		addButton.setIcon(iconAddProperty);

		JButton deleteButton = new RolloverButton(actionDeleteSelected);
		deleteButton.setToolTipText(deleteButton.getText());
		deleteButton.setText("");
		// The delete button shows a cut icon instead of the action's icon, since deleted rows are
		// also put on the clipboard.
		deleteButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/cut_16x16.png"));

		JButton copySelectedButton = new RolloverButton(actionCopyQualifierValues);
		copySelectedButton.setToolTipText(copySelectedButton.getText());
		copySelectedButton.setText("");
		copySelectedButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/copy_16x16.png"));

		JButton pasteSelectedButton = new RolloverButton(actionPasteQualifierValues);
		pasteSelectedButton.setToolTipText(pasteSelectedButton.getText());
		pasteSelectedButton.setText("");
		pasteSelectedButton.setIcon(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/paste_16x16.png"));

		toolbarPanel.add(addButton);
		toolbarPanel.add(deleteButton);
		toolbarPanel.add(copySelectedButton);
		toolbarPanel.add(pasteSelectedButton);

		// Any selection change re-evaluates the actions, because delete depends on a row being
		// selected.
		mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setupActions();
			}
		});

	}

	/**
	 * The menu reuses the same Action objects as the toolbar, so enabling or disabling an action
	 * updates both.
	 */
	private void createMenu() {
		contextualMenu = UIUtils.getContextualMenu();
		JMenuItem createGroupMenu = UIUtils.getMenuItem(actionAddQualifier, null);
		contextualMenu.add(createGroupMenu);

		contextualMenu.add(UIUtils.getMenuSeparator());
		JMenuItem deleteMenu = UIUtils.getMenuItem(actionDeleteSelected, null);
		contextualMenu.add(deleteMenu);


		contextualMenu.add(UIUtils.getMenuSeparator());

		JMenuItem copyMenu = UIUtils.getMenuItem(actionCopyQualifierValues, null);
		contextualMenu.add(copyMenu);
		
		JMenuItem copyAllMenu = UIUtils.getMenuItem(actionCopyAllQualifierValues, null);
		contextualMenu.add(copyAllMenu);




		JMenuItem pasteMenu = UIUtils.getMenuItem(actionPasteQualifierValues, null);
		contextualMenu.add(pasteMenu);
	}

	/**
	 * The menu opens only while editable. Both isPopupTrigger and the right button are checked
	 * because platforms differ on which mouse event is the popup trigger.
	 */
	private void viewMousePressed(MouseEvent evt) {
		if (!isEditable())
			return;
		if (evt.getSource() instanceof Component) {
			if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
				showContextualMenu((Component) evt.getSource(), evt.getX(),
						evt.getY());
			}
		}
	}

	private void showContextualMenu(Component select, int posx, int posy) {
		setupMenu();
		contextualMenu.show(select, posx, posy);
	}

	/**
	 * Only the paste entry is refreshed here, from the clipboard's current content; the other
	 * entries keep the states set by setupActions.
	 */
	private void setupMenu() {
		if (PresentationClipboard.getSharedClipboard().hasQualifierValuesInClipboard()) {
			actionPasteQualifierValues.setEnabled(true);
		} else {
			actionPasteQualifierValues.setEnabled(false);
		}
	}

	private LocalTableModel getTableModel() {
		return ((LocalTableModel) mainTable.getModel());
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Toggling editable re-enables or disables the actions at once.
	 */
	public void setEditable(boolean flag) {
		this.editable = flag;
		this.setupActions();
	}

	/**
	 * Loads an element for editing and refreshes the table; pres and pe may be null, and a null pe
	 * empties the list and disables every action. Example: for a parameter named host, a map with
	 * keys host and port is stored as a copy holding only port.
	 */
	public void setPresentationElement(Presentation pres, PresentationElement pe, Hashtable<String, ?> ognlMap) {
		presentation = pres;
		if (ognlMap != null) {
			this.ognlMap = new Hashtable<String, Object>(ognlMap);
			if (pe instanceof PresentationParameter)
				this.ognlMap.remove(((PresentationParameter) pe).getParameterName());
		} else
			this.ognlMap = null;	
		
		// The element is swapped and the list refilled under the list's lock, the same lock that
		// add and delete take.
		synchronized (qualifierValues) {
			this.presentationElement = pe;
			this.qualifierValues.clear();	
			if (pe != null) {
				Collection<TypeQualifierValue> list = pe.getTypeQualifierValues();
				if (list != null)
					this.qualifierValues.addAll(list);
			}
		}

		setupActions();
		getTableModel().fireTableDataChanged();

	}

	/**
	 * With an element loaded, the copy actions are always on, add needs editable, delete needs
	 * editable and a selected row, and paste needs editable plus qualifier values on the
	 * clipboard; with no element all are off.
	 */
	private void setupActions() {
		if (presentationElement != null) {
			actionAddQualifier.setEnabled(isEditable());
			actionDeleteSelected.setEnabled(isEditable() && mainTable.getSelectedRow() != -1);
			actionCopyAllQualifierValues.setEnabled(true);
			actionCopyQualifierValues.setEnabled(true);

			actionPasteQualifierValues.setEnabled(isEditable() && PresentationClipboard.getSharedClipboard().hasQualifierValuesInClipboard());

		} else {
			actionAddQualifier.setEnabled(false);
			actionDeleteSelected.setEnabled(false);
			actionCopyAllQualifierValues.setEnabled(false);
			actionCopyQualifierValues.setEnabled(false);
			actionPasteQualifierValues.setEnabled(false);
		}
	}

	/**
	 * An open cell editor is stopped first, so its pending value is committed into the list before
	 * the list is copied into a new Vector and set on the element.
	 */
	public void saveEdition() {
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		if (presentationElement != null) {
			presentationElement.setTypeQualifierValues(new Vector<TypeQualifierValue>(qualifierValues));
		}
	}

	/**
	 * Offers only the qualifiers available for the element's presentation type whose name isn't
	 * already used (ignoring case), lets the user pick one by display name, and appends a new
	 * default value for it. A cancelled chooser or a null element changes nothing.
	 */
	public void addQualifier() {
		if (presentationElement != null) {
			String qType = presentationElement.getPresentationType();
			TypeQualifier[] tqs = TypeConverter.getSharedConverter().getAvailableTypeQualifierForType(qType);
			Vector<String> displays = new Vector<String>();
			Vector<TypeQualifier> qualifier = new Vector<TypeQualifier>();
			for (int i=0; i<tqs.length; i++) {
				TypeQualifier tq = tqs[i];
				if (! containsQualifierNamed(tq.getName())) {
					displays.add(tq.getDisplayName());
					qualifier.add(tq);					
				}
			}
			String ret = StringListChooser.chooseString(UIUtils
					.getParentWindow(PresentationQualifiersView.this), _localizator.getResourceString("QUALIFIER_CHOOSER_TITLE"),
					_localizator.getResourceString("QUALIFIER_CHOOSER_LABEL"), displays);
			if (ret != null) {
				TypeQualifier tq = null;
				// The chosen display name is mapped back by position in the parallel lists; if two
				// qualifiers share a display name, the first one wins.
				for (int i=0; i<displays.size(); i++) {
					String d = displays.get(i);
					if (d.equals(ret)) {
						tq = qualifier.get(i);
						break;
					}
				}	
				if (tq != null) {
					TypeQualifierValue qValue = tq.createDefaultValue();
					// The qualifier may name its own editor type for this presentation type;
					// without one, the presentation type itself is used.
					String realQType = tq.getEditorType(qType);
					if (realQType == null)
						realQType = qType;
					qValue.setType(realQType);

					// Enumeration qualifiers keep their default as it is; any other value with
					// empty content gets the converter's default for the editor type. Example: an
					// empty non-enumeration value whose editor type falls back to the presentation
					// type receives that type's default value.
					if (! isEnumeration(tq.getEditorQualifierValues()) && isEmptyValue(qValue.getContentValue())) {
						qValue.setValue(TypeConverter.getSharedConverter().getDefaultValue(realQType));
					}

					this.addQualifierValue(qValue);
				}
			}
		}		
	} 

	/**
	 * Empty means null, the empty string, or content containing the __NULL__ marker.
	 */
	private boolean isEmptyValue(String contentValue) {
		return contentValue == null || contentValue.equals("") || contentValue.contains("__NULL__");
	}

	/**
	 * True when at least one of the qualifier's editor values belongs to a TQGenericEnumeration; a
	 * null or empty array counts as not an enumeration.
	 */
	private boolean isEnumeration(TypeQualifierValue[] values) {
		if (values != null)
			for (TypeQualifierValue tqv : values) {
				if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
					return true;
				}
			}
		return false;
	}

	private boolean containsQualifierNamed(String name) {
		for (TypeQualifierValue tqv : qualifierValues) {
			if (tqv.getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * Appends a value, writes the list back to the element at once, and selects the new last row.
	 * A dynamic qualifier on a parameter also gets a type property set to the parameter's type.
	 */
	public void addQualifierValue(TypeQualifierValue qValue) {
		synchronized(qualifierValues) {
			if (qValue.getTypeQualifier() instanceof TypeQualifierDynamic && 
					presentationElement instanceof PresentationParameter) {
				qValue.setProperty("type", ((PresentationParameter)presentationElement).getParameter().getType());
			}
			qualifierValues.add(qValue);
			saveEdition();
			getTableModel().fireTableDataChanged();

			// Example: with three values before the add, the new one sits at index 3, and that row
			// is selected.
			int pos = qualifierValues.size() -1;
			mainTable.getSelectionModel().setSelectionInterval(pos, pos);
		}
	}

	/**
	 * Removes the selected rows from the working list only; the element is updated by a later
	 * saveEdition. With no selection nothing is removed, but the copy step still puts all of the
	 * element's values on the clipboard.
	 */
	public void deleteSelectedQualifier() {
		synchronized (qualifierValues) {
			// deleted qualifiers are kept in the clipboard
			copySelectedQualifierValues();
			int[] sel = mainTable.getSelectedRows();

			// Values are collected first and removed together, because removing by index one at a
			// time would shift the later indexes. removeAll matches by equals, so any entries
			// equal to a selected value are removed as well.
			Collection toRemove = new Vector();
			for (int i = 0; i < sel.length; i++) {
				int r = sel[i];
				toRemove.add(qualifierValues.get(r));
			}
			qualifierValues.removeAll(toRemove);
			getTableModel().fireTableDataChanged();
		}
	}

	/**
	 * An index of -1 is ignored. Otherwise the row is selected, its value cell is scrolled into
	 * view and focused, and editing starts in column 1 only if edit is true and the view is
	 * editable.
	 */
	public void setSelectedIndex(int index, boolean edit) {
		if (index != -1) {
			mainTable.getSelectionModel().setSelectionInterval(index, index);

			Rectangle r = mainTable.getCellRect(index, 1, true);
			mainTable.scrollRectToVisible(r);

			mainTable.setFocusable(true);
			mainTable.requestFocusInWindow();
			if (edit && isEditable())
				mainTable.editCellAt(index, 1);
		}
	}

	/**
	 * Reads rows straight from qualifierValues instead of from DefaultTableModel's own storage, so
	 * fireTableDataChanged must be called after every change to the list.
	 */
	class LocalTableModel extends DefaultTableModel {
		public int getColumnCount() {
			return 2;
		}

		public boolean isCellEditable(int row, int column) {
			// A value without a known qualifier has nothing to edit.
			if (column == 1)
				return PresentationQualifiersView.this.isEditable()
						&& PresentationQualifiersView.this.qualifierValues.get(row).getTypeQualifier() != null;
			return false;
		}

		public int getRowCount() {
			if (PresentationQualifiersView.this != null && PresentationQualifiersView.this.qualifierValues != null)
				return PresentationQualifiersView.this.qualifierValues.size();
			return 0;
		}

		/**
		 * Column 0 yields an icon and name pair, using the qualifier's display name or the raw
		 * value name when the qualifier is unknown; column 1 yields the value object itself for
		 * the qualifier cell editor.
		 */
		public Object getValueAt(int row, int column) {
			TypeQualifierValue object = PresentationQualifiersView.this.qualifierValues.get(row);
			switch (column) {
			case 0:
				String name = null;
				if (object.getTypeQualifier() != null) {
					name = object.getTypeQualifier().getDisplayName();
				} else
					name = object.getName();
				return new Object[] { iconProperty, name };
			case 1:
				return object;
			default:
				return null;
			}
		}

		/**
		 * Edits are applied by filling the existing value from the editor's result rather than
		 * replacing it in the list. Only column 1 is handled, and rows past the end of the list
		 * are ignored; the row is then reselected without starting a new edit.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (PresentationQualifiersView.this.presentationElement != null) {
				if (rowIndex < PresentationQualifiersView.this.qualifierValues.size()) {
					TypeQualifierValue tqv = PresentationQualifiersView.this.qualifierValues.get(rowIndex);
					switch (columnIndex) {
					case 1:
						tqv.fillFrom((TypeQualifierValue)aValue);
						PresentationQualifiersView.this.setSelectedIndex(rowIndex, false);
						break;
					}
				}
			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return _localizator.getResourceString("QUALIFIER_KEY_COLUMN");
			case 1:
				return _localizator.getResourceString("QUALIFIER_VALUE_COLUMN");
			default:
				return "";
			}
		}
	}

	/**
	 * The factory for the cell editor comes from the view delegate, or is null when there is no
	 * delegate.
	 */
	public IVSOFactoryClient getFactory() {
		if (delegate != null) return delegate.getFactory(this);
		return null;
	}

	public boolean useFactory() {
		return true;
	}

	public PresentationElement getEditingPresentationElement() {
		return presentationElement;
	}

	public Presentation getEditingPresentation() {
		return presentation;
	}

	public Map<String, ?> getOgnlMap() {
		return ognlMap;
	}

	/**
	 * Selected row indexes are used directly as list positions; the result follows ascending row
	 * order and is empty when no row is selected.
	 */
	public Collection<TypeQualifierValue> getSelectedQualifiers() {
		int[] indexes = mainTable.getSelectedRows();
		Vector<TypeQualifierValue> result = new Vector<TypeQualifierValue>(indexes.length);
		for (int i=0; i<indexes.length; i++) {
			TypeQualifierValue tqv = qualifierValues.get(indexes[i]);
			result.add(tqv);
		}
		return result;
	}

	/**
	 * With nothing selected, all values are copied instead.
	 */
	protected void copySelectedQualifierValues() {
		Collection<TypeQualifierValue> values = getSelectedQualifiers();
		if (values != null && values.size() > 0) {
			PresentationClipboard.getSharedClipboard().setQualifierValuesToClipboard(values);
		} else {
			copyAllQualifierValues();
		}
	}

	/**
	 * Copies the element's stored values rather than the working list, so rows removed since the
	 * last saveEdition still appear. It needs an element to be loaded; setupActions disables the
	 * copy actions otherwise.
	 */
	protected void copyAllQualifierValues() {
		Collection<TypeQualifierValue> values = presentationElement.getTypeQualifierValues();
		if (values != null)
			PresentationClipboard.getSharedClipboard().setQualifierValuesToClipboard(values);
	}

	/**
	 * Saves the working list first, then merges each clipboard value whose qualifier matches an
	 * available qualifier for the presentation type, by equality or by name, and finally rebuilds
	 * the working list from the element. A null clipboard result changes nothing.
	 */
	protected void pasteQualifierValues() {
		List<TypeQualifierValue> values = PresentationClipboard.getSharedClipboard().getQualifierValuesFromClipboard();
		if (values != null) {
			saveEdition();
			String qType = presentationElement.getPresentationType();
			TypeQualifier[] quals = TypeConverter.getSharedConverter().getAvailableTypeQualifierForType(qType);
			
			for (TypeQualifierValue value:values) {
				// only qualifiers available for this presentation type are pasted
				boolean good = false;
				for (TypeQualifier qualifier : quals) {
					if (qualifier.equals(value.getTypeQualifier())) {
						good = true;
						break;
					} else {
						if (qualifier.getName() != null && value.getTypeQualifier() != null  && qualifier.getName().equals(value.getTypeQualifier().getName())) {
							good = true;
							break;
						}
					}
				}
				if (good) {
					// reuse an existing value of the same qualifier, otherwise add a copy
					TypeQualifierValue found = null;
					// Among the element's values, the last one with an equal qualifier or the same
					// qualifier name is reused, because the loop doesn't stop at the first match.
					Collection<TypeQualifierValue> already = presentationElement.getTypeQualifierValues();
					for (TypeQualifierValue value2 : already) {
						if (value2.getTypeQualifier().equals(value.getTypeQualifier())) {
							found = value2;
						} else  if (value2.getTypeQualifier() != null && value2.getTypeQualifier().getName() != null
								&& value.getTypeQualifier() != null && value2.getTypeQualifier().getName().equals(value.getTypeQualifier().getName())) {
							found = value2;
						}
					}
					// With no match, a new value named after the pasted one is filled from it and
					// added to the element; either way the pasted content and the editor type for
					// this presentation type are then set on it. Example: pasting a value for a
					// qualifier the element already has replaces only that value's content.
					if (found == null) {
						found = new TypeQualifierValue(value.getName());
						found.fillFrom(value);
						presentationElement.addTypeQualifierValue(found);
					}
					found.setContentValue(value.getContentValue());
					String valueType = found.getTypeQualifier().getEditorType(qType);
					found.setType(valueType);
					
				}
			}
			// The local vector is rebuilt from the element, which already holds the saved local edits.
			this.qualifierValues.clear();
			this.qualifierValues.addAll(presentationElement.getTypeQualifierValues());
			getTableModel().fireTableDataChanged();
			
		}
	}
}
