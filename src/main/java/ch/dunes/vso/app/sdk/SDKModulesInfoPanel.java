/*
 * Shows an array of ModuleInfo objects as a read-only table with name, version and description
 * columns inside a scroll pane. setModuleInfos stores the array, turning null into an empty one.
 * reloadData makes the inner model fire a full data change, so the table re-reads every cell
 * straight from that array. setCellRenderer puts VMATableCell on the name column and the given
 * renderer on the other two, then refreshes. Pressing Escape while the table or a component inside
 * it has focus disposes the window that holds the table.
 */
package ch.dunes.vso.app.sdk;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMATableCell;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class SDKModulesInfoPanel extends JPanel {
	Localizator _localizator = new Localizator(
			getClass().getClassLoader(),
			"ch/dunes/vso/app/resources/VSO"
	);
	
	/**
	 * Null until setModuleInfos runs; getRowCount reports zero rows until then.
	 */
	private ModuleInfo[] m_moduleInfos;
	private boolean editable;
	private LocalTableModel tableModel;	
	private JTable table;

	public SDKModulesInfoPanel() {
		super(new BorderLayout());
		initialize();
	}

	private void initialize() {
		setBackground(UIUtils.dunesControlBackground);
		tableModel = new LocalTableModel();
		table = new JTable(tableModel);
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(19);
		JScrollPane scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);
		
		Action closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				UIUtils.getParentWindow(table).dispose();
			}
		};
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");
		table.getActionMap().put("escape", closeAction);
	}

	public void setHeaderCellRenderer(TableCellRenderer renderer) {
		table.getTableHeader().setDefaultRenderer(renderer);
	}

	/**
	 * Columns 0 to 2 exist because the model reports three columns; the passed renderer is not
	 * used for column 0.
	 */
	public void setCellRenderer(TableCellRenderer renderer) {
		VMATableCell cell = new VMATableCell();
		
		table.getColumnModel().getColumn(0).setCellRenderer(cell);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		table.getColumnModel().getColumn(2).setCellRenderer(renderer);
		reloadData();
	}

	public void reloadData() {
		tableModel.fireTableDataChanged();
	}
	
	public void setModuleInfos(ModuleInfo[] mi) {
		m_moduleInfos = mi;
		if(m_moduleInfos==null)
			m_moduleInfos = new ModuleInfo[0];
		reloadData();
	}
		
	private class LocalTableModel extends DefaultTableModel {

		public int getColumnCount() {
			return 3;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Headers come from the VSO resource bundle; an index outside 0 to 2 gets an empty name.
		 */
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return _localizator.getResourceString("NAME_COLUMN");
			case 1:
				return _localizator.getResourceString("VERSION_COLUMN");
			case 2:
				return _localizator.getResourceString("DESCRIPTION_COLUMN");
			}
			return "";
		}

		public int getRowCount() {
			if (SDKModulesInfoPanel.this == null || m_moduleInfos == null) {
				return 0;
			}
			return m_moduleInfos.length;
		}

		public Object getValueAt(int row, int column) {
			// The row index must lie within the current array, which is also what getRowCount
			// counts.
			ModuleInfo mi = m_moduleInfos[row];
			
			switch (column) {
			case 0:
				Icon icon = ModuleInfoHelper.getModuleIcon(mi);
				if(icon instanceof ImageIcon) {
				}
				// Column 0 yields a two-element array of the icon and the module name instead of a
				// string, so its renderer has to accept that pair.
				return new Object[]{icon,mi.getModuleName()};
			case 1:
				return mi.getModuleVersion();
			case 2:
				return mi.getModuleDescription();
			}
			return "";
		}
	};
}
