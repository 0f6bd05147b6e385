package ch.dunes.gui.workflow.editor.expression;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.date.recurrence.RecurrencePatternEditorPanel;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Helper component that is made of a "+" button and a list of panels stacked on
 * top of each other. Each panel contains a "delete" button and a component
 * edited for an item.
 * <p>
 * The underlying items are objects of type T, converted to components by an
 * {@link ItemController}.
 */
public class EditableListComponent<T> extends JPanel {

	private static final long serialVersionUID = 1L;

	private static Localizator _localizator = new Localizator(
			RecurrencePatternEditorPanel.class.getClassLoader(),
			"ch/dunes/gui/date/recurrence/RecurrenceEditor");

	/**
	 * These four lists are parallel: index i in each one belongs to the same item, and to index i
	 * of the model.
	 */
	private List<JComponent> itemComponents = new ArrayList<JComponent>();
	private List<JButton> removeButtons = new ArrayList<JButton>();
	private List<JButton> downButtons = new ArrayList<JButton>();
	private List<JButton> upButtons = new ArrayList<JButton>();

	/**
	 * Model of this component.
	 */
	private EditableListModel model;

	/**
	 * Class responsible for building, updating, and reading the components
	 * associated with the current items type.
	 */
	private ItemController<T> itemController;

	/**
	 * The panel displaying the sets of fields of other components.
	 */
	private JPanel fieldPanel;
	private JToolBar toolBar;

	/**
	 * Tells whether the the component is active or not
	 */
	private boolean isEditable;

	/**
	 * Creates, deletes, edits and reads back the items shown in the list.
	 */
	public static interface ItemController<T> {

		T createNewItem();

		void deleteItem(T item);

		JComponent createItemEditor(T item);

		T endEdition(JComponent itemEditor);

		void updateItemEditor(T itemData, JComponent itemEditor);
	}

	/**
	 * This action is added to the toolbar, since it is the only way of adding
	 * an element to the list.
	 */
	private Action actionCreateNewField = new AbstractAction(
			_localizator.getResourceString("ADD_ENTRY"), //$NON-NLS-1$
			UIUtils.getIconImage(getClass(),
					"/ch/dunes/gui/graphics/buttons/add.png")) {

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Nothing is added here; the controller is expected to update the list itself, for
			// example through setItems.
			itemController.createNewItem();
		}

		private static final long serialVersionUID = 1L;
	};

	private Action actionRemoveSelectedField = new AbstractAction(
			_localizator.getResourceString("DELETE_ENTRY")) { //$NON-NLS-1$

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The source button is looked up by identity; if it is not in the list the index is -1
			// and getValue throws.
			int index = findButtonIndex(removeButtons, (JButton) e.getSource());

			itemController.deleteItem(model.getValue(index));
		}

		private static final long serialVersionUID = 1L;
	};

	private Action moveUpSelectedField = new AbstractAction(
			_localizator.getResourceString("MOVE_UP_ENTRY")) { //$NON-NLS-1$

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			int index = findButtonIndex(upButtons, (JButton) e.getSource());

			// The first row cannot move up; -1, a button not found, also stops here.
			if (index < 1) {
				return;
			}

			// Both editors are read back before the swap, since itemUpdated then overwrites each
			// editor with the other item.
			itemController.endEdition(itemComponents.get(index));
			itemController.endEdition(itemComponents.get(index - 1));
			model.swap(index, index - 1);
		}

		private static final long serialVersionUID = 1L;
	};

	private Action moveDownSelectedField = new AbstractAction(
			_localizator.getResourceString("MOVE_DOWN_ENTRY")) { //$NON-NLS-1$

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			int index = findButtonIndex(downButtons, (JButton) e.getSource());

			// The last row cannot move down.
			if (index + 1 == model.getSize()) {
				return;
			}

			itemController.endEdition(itemComponents.get(index));
			itemController.endEdition(itemComponents.get(index + 1));
			model.swap(index, index + 1);
		}

		private static final long serialVersionUID = 1L;
	};

	public EditableListComponent(ItemController<T> itemController) {
		super(new BorderLayout());
		this.itemController = itemController;

		model = new EditableListModel();

		model.addModelListener(new EditableListModelListener<T>() {

			// Nothing in the model fires this event, and itemComponents is not trimmed here, so it
			// would fall out of step with the button lists.
			public void itemRemoved(T item, int index) {
				removeButtons.remove(index);
				upButtons.remove(index);
				downButtons.remove(index);

				refreshPanel();

			}

			// Rebuilds every editor and button from the model, dropping any earlier editors.
			public void modelInitialized() {
				removeButtons = new ArrayList<JButton>();
				upButtons = new ArrayList<JButton>();
				downButtons = new ArrayList<JButton>();
				itemComponents = new ArrayList<JComponent>();
				for (int i = 0; i < model.getSize(); i++) {

					addNewEditor(model.getValue(i));

				}

				refreshPanel();
			}

			public void itemUpdated(T item, int index) {
				itemController.updateItemEditor(item, itemComponents.get(index));

			}
		});

		initialize();
	}

	/**
	 * Initializes the underlying items in the component.
	 * 
	 * @param items
	 *            the items initially present in this field.
	 */
	public void setItems(Collection<T> items) {
		model.setItems(items);
	}

	/**
	 * @return the items current displayed by this component.
	 */
	public List<T> getItems() {
		ArrayList<T> result = new ArrayList<T>();

		for (JComponent itemEditor : itemComponents) {
			result.add(itemController.endEdition(itemEditor));
		}

		return result;
	}

	public void endEdition() {
		for (JComponent itemEditor : itemComponents) {
			itemController.endEdition(itemEditor);
		}
	}

	/**
	 * Initializes the panel.
	 * 
	 */
	private void initialize() {
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		fieldPanel = new JPanel();
		fieldPanel.setOpaque(false);
		fieldPanel.setBorder(null);

		/* Put the fields in a scoll pane */
		JScrollPane scroll = new JScrollPane(fieldPanel);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setBorder(VCONimbusBorders.TOP_LINE_BORDER);
		add(scroll, BorderLayout.CENTER);

		/* Toolbar with only the add new element button is added */
		toolBar = UIUtils.createToolBar();
		toolBar.setOpaque(false);
		toolBar.add(UIUtils.createToolBarButton(actionCreateNewField));
		add(toolBar, BorderLayout.NORTH);

		refreshPanel();
	}

	/**
	 * Fill in the fieldPanel with the correct layout and items.
	 * <p>
	 * Displays one panel per item editor, stacked vertically, each with its
	 * move and delete buttons.
	 */
	private void refreshPanel() {
		/* If there are some elements, displays the edited fields. */
		if (itemComponents.size() > 0) {
			fieldPanel.setVisible(true);

			final GridBagLayout layout = new GridBagLayout();
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 1.;
			int pos = 0;
			fieldPanel.removeAll();
			fieldPanel.setLayout(layout);
			for (int i = 0; i < itemComponents.size(); i++) {
				/* Take the stored components and display them in fieldPanel */
				JPanel panel = new JPanel(new BorderLayout());
				panel.setOpaque(false);
				JComponent component = itemComponents.get(i);
				component.setEnabled(isEditable);
				panel.add(component, BorderLayout.WEST);

				JToolBar toolbar = UIUtils.createToolBar();

				if (upButtons.get(i) != null) {
					toolbar.add(upButtons.get(i));
					toolbar.add(downButtons.get(i));
				}
				if (removeButtons.get(i) != null) {
					toolbar.add(removeButtons.get(i));
				}
				panel.add(toolbar, BorderLayout.EAST);

				c.gridy = pos;
				layout.setConstraints(panel, c);
				fieldPanel.add(panel);
				pos++;
			}
			/* Then add a verticalCompopnent at the end */
			c.gridy = pos;
			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1;
			JComponent south = Box.createVerticalBox();
			south.setOpaque(false);
			layout.setConstraints(south, c);
			fieldPanel.add(south);

			revalidate();
			repaint();

		} else {
			/* if no elements */
			fieldPanel.removeAll();
			revalidate();
			repaint();
			// Hidden when empty so the scroll pane shows no empty rows.
			fieldPanel.setVisible(false);
		}
	}

	private JButton createRemoveButton() {
		JButton remove = UIUtils.createToolBarButton(actionRemoveSelectedField);

		remove.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/delete.png"));

		remove.setToolTipText(_localizator.getResourceString("DELETE_ENTRY")); //$NON-NLS-1$
		return remove;
	}

	/**
	 * Adds one entry to each parallel list, keeping their indexes aligned.
	 */
	private JComponent addNewEditor(T el) {
		JComponent itemEditor = itemController.createItemEditor(el);
		itemComponents.add(itemEditor);
		removeButtons.add(createRemoveButton());
		upButtons.add(createUpButton());
		downButtons.add(createDownButton());
		return itemEditor;
	}

	private JButton createDownButton() {
		JButton remove = UIUtils.createToolBarButton(moveDownSelectedField);

		remove.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/down_arrow.png"));

		remove.setToolTipText(_localizator.getResourceString("MOVE_DOWN_ENTRY")); //$NON-NLS-1$
		return remove;
	}

	private JButton createUpButton() {
		JButton remove = UIUtils.createToolBarButton(moveUpSelectedField);

		remove.setIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/graphics/buttons/up_arrow.png"));

		remove.setToolTipText(_localizator.getResourceString("MOVE_UP_ENTRY")); //$NON-NLS-1$
		return remove;
	}

	/**
	 * @return the position of source in buttons, or -1 if it is not there
	 */
	private int findButtonIndex(List<JButton> buttons, JButton source) {
		Iterator<JButton> cbIter = buttons.iterator();
		int index = 0;
		while (cbIter.hasNext()) {
			final JButton but = cbIter.next();
			if (but == source) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * Sets if the list is editable by a user
	 * 
	 * @param value
	 *            true if editable else false
	 */
	public void setEditable(boolean value) {
		this.isEditable = value;
		toolBar.setVisible(value);
		// The actions are shared by the buttons of every row, so this enables or disables all rows
		// at once.
		actionCreateNewField.setEnabled(value);
		moveUpSelectedField.setEnabled(value);
		moveDownSelectedField.setEnabled(value);
		actionRemoveSelectedField.setEnabled(value);
		for (Iterator<JComponent> fieldIter = itemComponents.iterator(); fieldIter
				.hasNext();) {
			JComponent field = fieldIter.next();
			field.setEnabled(value);
		}
	}

	/**
	 * Class that is responsible of the data model related to this component.
	 */
	private class EditableListModel {
		private ArrayList<T> items = new ArrayList<T>();
		private ArrayList<EditableListModelListener<T>> listeners = new ArrayList<EditableListModelListener<T>>();

		public void swap(int first, int second) {
			T firstItem = items.get(first);
			T secondItem = items.get(second);
			items.set(first, secondItem);
			items.set(second, firstItem);
			// Each index gets an event carrying its new item, so the editor at that index is
			// refreshed.
			fireItemUpdated(secondItem, first);
			fireItemUpdated(firstItem, second);
		}

		public void setItems(Collection<T> items) {
			// The collection is copied, so later changes to the caller's collection do not reach
			// the model.
			this.items = new ArrayList<T>(items);
			fireModelInitialized();
		}

		public void addModelListener(EditableListModelListener<T> modelListener) {
			listeners.add(modelListener);
		}

		public int getSize() {
			return items.size();
		}

		public T getValue(int index) {
			return items.get(index);
		}

		private void fireModelInitialized() {
			for (EditableListModelListener<T> listener : listeners) {
				listener.modelInitialized();
			}
		}

		private void fireItemUpdated(T item, int index) {
			for (EditableListModelListener<T> listener : listeners) {
				listener.itemUpdated(item, index);
			}
		}

	}

	/**
	 * Interface for listening to various model events.
	 */
	private interface EditableListModelListener<T> {
		void itemUpdated(T item, int index);

		void itemRemoved(T item, int index);

		void modelInitialized();
	}

}
