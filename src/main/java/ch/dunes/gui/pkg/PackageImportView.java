/*
 * Shows a table of package elements to import, each paired with its server counterpart, and lets
 * the user pick which ones to import and how tags and configuration attribute values are handled.
 * setEntries wraps each PackageImportElement in an ImportRow, lets it fetch its server object,
 * sorts the list and refreshes the table. The inner table model reads importElements directly and
 * builds each cell on request from its ImportRow; the only value it writes back is the import
 * checkbox. Sorting state lives in columnSort and sortMode, which the header click listener
 * changes and compare reads. The footer's checkbox and tag mode combo are read back through the
 * public getters.
 */
package ch.dunes.gui.pkg;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.tagging.TagImportMode;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell2;
import ch.dunes.vso.list.VersionHistoryDiffListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.security.cert.X509Certificate;
import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The view is its own Comparator, so sorting always follows the current columnSort and sortMode
 * fields rather than a separate comparator object.
 */
public class PackageImportView extends JPanel implements ListSelectionListener, Comparator<ImportRow>
{
	private static final long serialVersionUID = 1L;

	private static final Localizator _localizator = new Localizator(PackageImportView.class.getClassLoader(), "ch/dunes/gui/pkg/PackageImportView");

	private JTable importTable;

	/**
	 * Backing list for the table model; row index in the JTable equals index in this list, so any
	 * reorder must be followed by a data-changed event. Writers lock on the list itself.
	 */
	private List<ImportRow> importElements = new ArrayList<ImportRow>();

	/**
	 * Only assigned by its initializer in this class; together with ImportRow.isModifiable it
	 * decides whether the import checkbox can be edited.
	 */
	private boolean editable = true;

	private static final ImageIcon SEARCH_ICON = UIUtils.getIconImage(PackageImportView.class, "/ch/dunes/gui/graphics/buttons/search16x16.png");
	private static final ImageIcon LOCALLY_MODIFIED = UIUtils.getIconImage(PackageImportView.class, "/ch/dunes/gui/graphics/icons/warning_12x12.png");

	// Installiert neues Panel mit JTable und Footer Panel
	public PackageImportView()
	{
		super(new BorderLayout());
		setOpaque(false);
		initialize();
	}

	/**
	 * Order matters: rows must exist before sorting, and the table only sees the new rows after
	 * the data-changed event.
	 */
	public void setEntries(IVSOFactoryClient factory, List<PackageImportElement> entries, X509Certificate owner)
	{
		createList(factory, entries, owner);
		doFilterAndSort();
		reloadData();
	}

	/**
	 * Returns a copy, so callers can iterate or modify it without disturbing the table's backing
	 * list; the ImportRow objects themselves are shared.
	 */
	public List<ImportRow> getEntries()
	{
		return new ArrayList<ImportRow>(importElements);
	}

	public boolean getImportConfigurationAttributeValues()
	{
		return importConfigurationAttributeValues.isSelected();
	}
	
	/**
	 * The combo only ever holds TagImportModeLocalized items, so the cast holds; the first added
	 * item is selected by default.
	 */
	public TagImportMode getTagImportMode()
	{
		TagImportModeLocalized selected = (TagImportModeLocalized)importTagsMode.getSelectedItem();
		return selected.getValue();
	}

	/**
	 * Each row fetches its server object before setup, so setup can use it; the old rows are
	 * dropped first, so an empty entries list leaves an empty table.
	 */
	private void createList(IVSOFactoryClient factory, List<PackageImportElement> entries, X509Certificate owner)
	{
		synchronized (importElements)
		{
			this.importElements.clear();
			for (PackageImportElement element : entries)
			{
				ImportRow row = new ImportRow(element);
				row.fetchServerObject(factory);
				row.setup();
				importElements.add(row);
			}
		}
	}

	// Initialize die JTable und alles was drumherum ist
	@SuppressWarnings("deprecation")
	private void initialize()
	{
		// Shared pixel size for the narrow icon columns and the row height.
		int size = 20;
		this.importTable = new JTable(new LocalTableModel(this));

		this.importTable.setFillsViewportHeight(true); // wirkt sich aus auf
														// background der Table
		this.importTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.importTable.setGridColor(VCONimbusStyle.TABLE_BORDER);

		this.importTable.setBorder(VCONimbusBorders.TABLE_BORDER);

		this.importTable.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);

		this.importTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());

		// Columns 0, 1 and 4 (checkbox, type icon, comparison) are pinned to 20 pixels, and the
		// history button column 7 to 24, so only the name and path columns stretch.
		this.importTable.getColumnModel().getColumn(0).setMaxWidth(size);
		this.importTable.getColumnModel().getColumn(0).setMinWidth(size);

		this.importTable.getColumnModel().getColumn(1).setMaxWidth(size);
		this.importTable.getColumnModel().getColumn(1).setMinWidth(size);

		this.importTable.getColumnModel().getColumn(4).setMaxWidth(size);
		this.importTable.getColumnModel().getColumn(4).setMinWidth(size);

		this.importTable.getColumnModel().getColumn(7).setMaxWidth(size + 4);
		this.importTable.getColumnModel().getColumn(7).setMinWidth(size + 4);

		JCheckBox cb = new JCheckBox();
		cb.setOpaque(false);
		// After the editor toggles the value, repaint the selected row so the renderer picks up
		// the new importing state.
		cb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = importTable.getSelectedRow();
				((LocalTableModel) importTable.getModel()).fireTableRowsUpdated(row, row);

			}
		});
		DefaultCellEditor checkEditor = new DefaultCellEditor(cb);

		// Column 0 reports Boolean.class, and this renderer and editor pair shows it as a
		// checkbox.
		this.importTable.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
		this.importTable.getColumnModel().getColumn(0).setCellEditor(checkEditor);

		this.importTable.getColumnModel().getColumn(1).setCellRenderer(new VMATableCell2());
		this.importTable.getColumnModel().getColumn(2).setCellRenderer(new VMATableCell2());
		this.importTable.getColumnModel().getColumn(3).setCellRenderer(new VMATableCell2());
		this.importTable.getColumnModel().getColumn(4).setCellRenderer(new VMATableCell2());
		this.importTable.getColumnModel().getColumn(5).setCellRenderer(new VMATableCell2());
		this.importTable.getColumnModel().getColumn(6).setCellRenderer(new VMATableCell2());
		// The history column renders and edits the JButton that getValueAt returns; editing is
		// needed so the button actually receives clicks.
		this.importTable.getColumnModel().getColumn(7).setCellRenderer(new ButtonRenderer());
		this.importTable.getColumnModel().getColumn(7).setCellEditor(new ButtonEditor(new JCheckBox()));

		this.importTable.setRowHeight(size);

		this.importTable.setOpaque(false);
		this.importTable.setShowGrid(false);
		this.importTable.setShowHorizontalLines(true);
		this.importTable.setIntercellSpacing(new Dimension(0, 0));
		// The view registers as listener, but valueChanged does nothing.
		this.importTable.getSelectionModel().addListSelectionListener(this);

		JScrollPane scroll = new JScrollPane(this.importTable);
		scroll.setBorder(null);
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// add scrollpane & footer-panel
		add(scroll, BorderLayout.CENTER);
		add(createFooterPanel(), BorderLayout.SOUTH);

		// Installs the sort listener on the header; runs after the columns are configured.
		setupTableHeader();
	}

	protected void setupTableHeader()
	{
		this.importTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());
		MouseListener mouseListener = new MouseAdapter()
		{

			// Clicking the active column flips the direction; clicking another column makes it
			// active with sortMode 1. Example: columnSort 2, sortMode 1, click column 2 gives
			// sortMode -1; click column 5 then gives columnSort 5, sortMode 1 and oldColumn 2.
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.isConsumed())
				{
					return;
				}

				int col = importTable.columnAtPoint(evt.getPoint());

				int oldColumn = -1;
				if (col == columnSort)
				{
					sortMode = -sortMode;
				}
				else
				{
					oldColumn = columnSort;
					columnSort = col;
					sortMode = 1;
				}

				// Header values of the new and previous sort columns are reset from the model
				// names so the header renderer redraws them.
				String newTitle = importTable.getModel().getColumnName(col);
				importTable.getColumnModel().getColumn(col).setHeaderValue(newTitle);

				if (oldColumn != -1)
				{
					newTitle = importTable.getModel().getColumnName(oldColumn);
					importTable.getColumnModel().getColumn(oldColumn).setHeaderValue(newTitle);
				}

				doFilterAndSort();

			}
		};
		this.importTable.getTableHeader().addMouseListener(mouseListener);
	}

	/**
	 * Sorting and the refresh happen under the list lock so no other writer changes the list
	 * between the two.
	 */
	protected void doFilterAndSort()
	{
		synchronized (importElements)
		{
			Collections.sort(importElements, this);
			reloadData();
		}
	}

	public void reloadData()
	{
		((LocalTableModel) importTable.getModel()).fireTableDataChanged();
	}

	/**
	 * Rows are not stored in DefaultTableModel's own vector; every getter reads importElements of
	 * the enclosing view.
	 */
	private class LocalTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The enclosing view, handed to each HistoryAction so the dialog can find its parent
		 * frame.
		 */
		Component comp;

		public LocalTableModel(Component comp)
		{
			super();
			this.comp = comp;
		}

		public int getColumnCount()
		{

			// Fixed column layout: import checkbox, file type, file name, file path, comparison,
			// server name, server path, history button.
			return 8;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class getColumnClass(int columnIndex)
		{
			if (columnIndex == 0)
			{
				return Boolean.class;
			}
			return super.getColumnClass(columnIndex);
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
			case 0:
				return " ";
			case 1:
				return " ";
			case 2:
				return _localizator.getResourceString("COLUMN_FILE");
			case 3:
				return _localizator.getResourceString("PATH_FILE");
			case 4:
				return "";
			case 5:
				return _localizator.getResourceString("COLUMN_SERVER");
			case 6:
				return _localizator.getResourceString("PATH_SERVER");
			case 7:
				return "";
			default:
				return "";
			}
		}

		@SuppressWarnings("null")
		public Object getValueAt(int row, int column)
		{
			if (PackageImportView.this != null)
			{
				ImportRow object = importElements.get(row);

				// Both flags stay false when the check throws, for example when the file or server
				// object is missing or not IVersionable.
				Boolean fileLocallyModified = false;
				Boolean serverLocallyModified = false;

				try
				{
					fileLocallyModified = isLocallyModified(object);
				}
				catch (Exception e)
				{
				}
				try
				{
					serverLocallyModified = VersionableHelper.isLocallyModified((IVersionable) object.getServerObject());
				}
				catch (Exception e)
				{
				}
				switch (column)
				{
				case 0:
					return object.isImporting() ? Boolean.TRUE : Boolean.FALSE;
				case 1:
					// The file display value is expected to be an array with the type icon at
					// index 0; anything else is shown as it is.
					try
					{
						Object[] val = (Object[]) object.getFileDisplayValue();
						return val[0];
					}
					catch (Exception e)
					{
						return object.getFileDisplayValue();
					}
				case 2:
					// Index 1 holds a " / " separated path and only its last segment is shown: "A
					// / B / Foo" becomes "Foo". A locally modified element yields an array of
					// warning icon, name and the marker text instead of a plain string.
					try
					{
						Object[] val = (Object[]) object.getFileDisplayValue();
						String[] vals = ((String) val[1]).split(" / ");

						if (fileLocallyModified)
						{
							return new Object[] { LOCALLY_MODIFIED, vals[vals.length - 1], "locally modified" };
						}
						else
						{
							return vals[vals.length - 1];
						}
					}
					catch (Exception e)
					{
						return object.getFileDisplayValue();
					}
				case 3:
					if (fileLocallyModified)
					{
						// Same three-element form as the name column, with no icon, so the path
						// cell is marked consistently.
						return new Object[] { null, object.getFileCategoryDisplayName(), "locally modified" };
					}
					else
					{
						return object.getFileCategoryDisplayName();
					}
				case 4:
					return object.getComparisonValue();
				case 5:

					try
					{
						Object[] val = (Object[]) object.getServerDisplayValue();
						String[] vals = ((String) val[1]).split(" / ");
						if (serverLocallyModified)
						{
							return new Object[] { LOCALLY_MODIFIED, vals[vals.length - 1], "locally modified" };
						}
						else
						{
							return vals[vals.length - 1];
						}
					}
					catch (Exception e)
					{
						return object.getServerDisplayValue();
					}
				case 6:

					if (serverLocallyModified)
					{
						return new Object[] { null, object.getServerCategoryDisplayName(), "locally modified" };
					}
					else
					{
						return object.getServerCategoryDisplayName();
					}
				// A fresh button and HistoryAction are created on every call, each bound to the
				// row object at this index.
				case 7:
					// History Button
					JButton historyButton = UIUtils.createButton(new HistoryAction(object, comp));
					historyButton.setIcon(SEARCH_ICON);
					return historyButton;

				}
			}
			return "";
		}

		/**
		 * Only column 0 is written back; other columns are read-only views of the ImportRow.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			if (PackageImportView.this != null)
			{
				ImportRow object = importElements.get(row);

				switch (column)
				{
				case 0:

					// Unboxing assumes a non-null Boolean, which the checkbox editor and the
					// select-all handler both supply.
					boolean b = (Boolean) aValue;
					object.setImporting(b);
					break;
				}
			}
		}

		/**
		 * Checks whether the file's content signature differs from the last content signature in its version history.
		 * Only active when the system property com.vmware.vmo.islocallymodified is set.
		 */
		public boolean isLocallyModified(ImportRow object)
		{
			if (!Boolean.getBoolean("com.vmware.vmo.islocallymodified"))
				return false;

			// The file object is cast to IVersionable before the version checks, so a
			// non-versionable file throws here and getValueAt keeps the flag false.
			byte[] currentSignature = object.getFileSignature();
			byte[] lastContentSignature = ((IVersionable) object.getFileObject()).getVersionHistory().getLastContentSignature();

			// no version or version 0.0.0 counts as modified
			if (object.getVersionFile().equals("0.0.0") || object.getVersionFile().equals(""))
				return true;

			// no last content signature to compare against
			if ((lastContentSignature == null) && !object.getVersionFile().equals("0.0.0"))
				return false;

			// check if content signature the same
			return !Arrays.equals(currentSignature, lastContentSignature);

		}

		public int getRowCount()
		{
			if (PackageImportView.this != null)
			{
				return importElements.size();
			}
			return 0;
		}

		/**
		 * The history column is always editable so its button can be pressed; the checkbox only
		 * when the view is editable and the row is modifiable.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 7)
				return true;

			if (column == 0)
			{
				ImportRow object = importElements.get(row);
				return (isEditable() && object.isModifiable());

			}
			return false;

		}

	}

	public static class HistoryAction extends AbstractAction
	{

		private static final long serialVersionUID = 1L;

		private ImportRow object;
		private Component comp;

		public HistoryAction(ImportRow object, Component comp)
		{
			this.object = object;
			this.comp = comp;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void actionPerformed(ActionEvent e)
		{
			// The file's version history is diffed against the server's items; when there is no
			// server object or history, null is passed as the server list.
			if (object == null)
				return;

			VersionHistory vhFile = ((IVersionable) object.getFileObject()).getVersionHistory();
			ArrayList<VersionHistoryItem> versionHistoryItemsServer = null;
			if (object.getServerObject() != null)
				if (((IVersionable) object.getServerObject()).getVersionHistory() != null)
					versionHistoryItemsServer = ((IVersionable) object.getServerObject()).getVersionHistory().getVersionHistoryItems();

			ArrayList<VersionHistoryItem[]> vhis = vhFile.generateDiffVersionHistoryItems(versionHistoryItemsServer);

			VersionHistoryDiffListPanel historyPanel = new VersionHistoryDiffListPanel();

			historyPanel.setElements(vhis);
			// The dialog is parented to the frame that contains the view, found from the component
			// given at construction.
			historyPanel.showMeInDialog(UIUtils.getParentFrame(comp));

		}

	}

	public static class ButtonEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = 1L;
		private JPanel background = new JPanel(new BorderLayout());

		public ButtonEditor(JCheckBox checkBox)
		{
			super(checkBox);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// The button is taken from the model rather than from the value argument, and is
			// placed into a reused panel so the selection background can be painted behind it.
			Object o = table.getModel().getValueAt(row, column);
			if (o.equals(""))
				return null;
			background.removeAll();
			background.add((JButton) o);
			if (isSelected)
			{
				background.setOpaque(true);
				background.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
			}
			else
			{
				background.setOpaque(false);
			}
			return background;
		}
	}

	public static class ButtonRenderer implements TableCellRenderer
	{

		/**
		 * One panel is reused for every cell; removeAll before each add keeps only the current
		 * row's button in it.
		 */
		private JPanel background = new JPanel(new BorderLayout());

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Object o = table.getModel().getValueAt(row, column);
			if (o.equals(""))
				return null;
			background.removeAll();
			background.add((JButton) o);
			if (isSelected)
			{
				background.setOpaque(true);
				background.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);

			}
			else
			{
				background.setOpaque(false);
			}
			return background;
		}
	}

	public void startup()
	{
		this.importTable.grabFocus();
	}

	private JPanel createFooterPanel()
	{
		JPanel footerPanel = new JPanel(new BorderLayout());
		footerPanel.setOpaque(false);

		JPanel legend = new JPanel(new GridLayout(4, 1));
		legend.setOpaque(false);
		legend.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		// Legend rows pair each localized text with the same icons ImportRow uses in the table.
		legend.add(getLegendLabel(_localizator.getResourceString("IMPORT_ENABLE"), ImportRow._importEnable));
		legend.add(getLegendLabel(_localizator.getResourceString("IMPORT_DISABLE"), ImportRow._importDisable));
		legend.add(getLegendLabel(_localizator.getResourceString("IMPORT_SMALLER"), ImportRow._importSmaller));
		legend.add(getLegendLabel(_localizator.getResourceString("IMPORT_OBFUSCATED"), ImportRow._importObfuscated));
		legend.add(getLegendLabel(_localizator.getResourceString("IMPORT_LOCKED"), ImportRow._importLocked));
		legend.add(getLegendLabel(_localizator.getResourceString("ELEMENT_LOCALLY_MODIFIED"), ImportRow._locallyModified));
		footerPanel.add(legend);

		JPanel optionsPanel = new JPanel();
		optionsPanel.setOpaque(false);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS)); // top to bottom

		JCheckBox selectAll = new JCheckBox(_localizator.getResourceString("SELECT_DESELECT_ALL"));
		// Sets every row's importing flag through the model's setValueAt directly, not through the
		// table editor, then refreshes the whole table once.
		selectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				JCheckBox selectAll = (JCheckBox) arg0.getSource();
				for (int i = 0; i < importTable.getModel().getRowCount(); i++)
				{
					importTable.getModel().setValueAt(new Boolean(selectAll.isSelected()), i, 0);
				}
				((LocalTableModel) importTable.getModel()).fireTableDataChanged();
			}
		});
		selectAll.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(selectAll);

		// Selected by default, so configuration attribute values are imported unless the user
		// clears it.
		importConfigurationAttributeValues = new JCheckBox(_localizator.getResourceString("IMPORT_CONFIGURATION_ATTRIBUTE_VALUES"));
		importConfigurationAttributeValues.setSelected(true);
		importConfigurationAttributeValues.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.add(importConfigurationAttributeValues);
		
		importTagsMode = createImportTagsModeCombo();
		JPanel pnl = new JPanel();
		pnl.setOpaque(false);
		pnl.setAlignmentX(Component.LEFT_ALIGNMENT);
		pnl.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnl.add(importTagsMode);
		optionsPanel.add(pnl);

		footerPanel.add(optionsPanel, BorderLayout.SOUTH);

		return footerPanel;
	}
	
	/**
	 * The preserve-existing-value mode is added first, which makes it the initial selection.
	 */
	private JComboBox createImportTagsModeCombo()
	{
		DefaultComboBoxModel cbm = new DefaultComboBoxModel();
		TagImportModeLocalized defaultValue = new TagImportModeLocalized(TagImportMode.ImportButPreserveExistingValue);
		cbm.addElement(defaultValue);
		cbm.addElement(new TagImportModeLocalized(TagImportMode.ImportAndOverwriteExistingValue));
		cbm.addElement(new TagImportModeLocalized(TagImportMode.DoNotImport));
		JComboBox cb = new JComboBox(cbm);
		//needed to have constant width
		cb.setPrototypeDisplayValue(defaultValue.toString());
		return cb;
	}

	// Creates a Label with Icon and Text
	private JComponent getLegendLabel(String txt, Icon i)
	{
		JLabel label = new JLabel(i);
		label.setText(txt);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBorder(new EmptyBorder(2, 2, 2, 2));
		return label;

	}

	public void valueChanged(ListSelectionEvent e)
	{

	}

	/**
	 * Reused for every checkbox cell; its background and border are reset on each call because the
	 * same instance paints all rows.
	 */
	public static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public CheckBoxRenderer()
		{
			setOpaque(false);
		}

		public Component getTableCellRendererComponent(javax.swing.JTable table, java.lang.Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected)
			{
				this.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);

				this.setOpaque(true);

			}
			else
			{
				this.setOpaque(false);

			}
			this.setBorder(new MatteBorder(1, 1, 0, 0, VCONimbusStyle.TABLE_BORDER));

			if (value instanceof Boolean)
			{
				this.setSelected(((Boolean) value).booleanValue());
				// Greys out the checkbox when the row cannot be edited, using the same rule as the
				// model.
				if (((LocalTableModel) table.getModel()).isCellEditable(row, column))
				{
					this.setEnabled(true);
				}
				else
				{
					this.setEnabled(false);
				}
			}

			return this;
		}
	}

	public boolean isEditable()
	{
		return this.editable;
	}

	/**
	 * Sorts by the value behind the active column, then applies sortMode. Column 0 puts
	 * non-importing rows first before the sign; with the initial sortMode -1 importing rows come
	 * first. Column 7 always compares equal.
	 */
	public int compare(ImportRow row1, ImportRow row2)
	{
		int cmp = 0;
		switch (this.columnSort)
		{
		case 0:
			cmp = row1.isImporting() == row2.isImporting() ? 0 : row1.isImporting() ? 1 : -1;
			break;
		case 1:
			// type
			cmp = ObjectCompare.compare(row1.getFileComparisonType(), row2.getFileComparisonType());
			break;
		case 2:
			// name
			cmp = ObjectCompare.compare(row1.getFileComparisonName(), row2.getFileComparisonName());
			break;
		case 3:
			// path
			cmp = ObjectCompare.compare(row1.getFileCategoryDisplayName(), row2.getFileCategoryDisplayName());
			break;
		case 4:
			// Version
			cmp = ObjectCompare.compare(new Integer(row1.getVersionComparison()), new Integer(row2.getVersionComparison()));
			break;
		case 5:
			// name
			cmp = ObjectCompare.compare(row1.getServerComparisonName(), row2.getServerComparisonName());
			break;
		case 6:
			// Path
			cmp = ObjectCompare.compare(row1.getServerCategoryDisplayName(), row2.getServerCategoryDisplayName());
			break;
		}

		return cmp * this.sortMode;
	}

	/**
	 * Index of the column rows are sorted by; starts at the import checkbox column.
	 */
	protected int columnSort = 0;

	/**
	 * Sort direction multiplier, 1 or -1; -1 reverses compare's natural order.
	 */
	protected int sortMode = -1;

	private JCheckBox importConfigurationAttributeValues;
	
	private JComboBox importTagsMode;
	
	/**
	 * Wraps a TagImportMode so the combo shows localized text while getTagImportMode still returns
	 * the enum value.
	 */
	private class TagImportModeLocalized
	{
		private TagImportMode value;
		
		public TagImportModeLocalized(TagImportMode value)
		{
			this.value = value;
		}
		
		public String toString()
		{
			String display = _localizator.getResourceString(value.name());
			// A lookup that comes back as the bracketed key means no translation was found, so the
			// enum's own text is used.
			if(display.equals("[" + value.name() + "]"))
				display = value.toString();
			return display;
		}
		
		public TagImportMode getValue() { return value; }
	}

}
