/*
 * A modal dialog lets the user pick one FinderEvent from a collection. Event names appear in a
 * single-column table on the left, and the selected event's description appears in a text area on
 * the right. chooseTrigger creates the dialog and calls show, which installs a fresh table model,
 * sizes and centers the window, then blocks in setVisible(true) until actionPerformed disposes it.
 * The Select and Cancel buttons and a double-click on a row all route through actionPerformed,
 * which writes the shared result field before disposing; show then returns that field.
 * valueChanged refreshes the description whenever the table selection changes.
 */
package ch.dunes.gui.policy.triggers;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TriggerChooser extends JDialog implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private JTable stringListTable;

	private HyperTextArea infoArea;

	private JLabel titleLabel;

	private JButton okButton, cancelButton;

	/**
	 * Written by actionPerformed and returned by show once the modal dialog closes; it stays null
	 * if the window is closed without pressing a button.
	 */
	private FinderEvent result = null;

	private static Localizator _localizator = new Localizator(TriggerChooser.class.getClassLoader(),
	        "ch/dunes/gui/policy/triggers/Triggers");

	public TriggerChooser(Frame owner) {
		super(owner, true);

		createUI();

		// after the dialog is shown contemporaneously we pass
		// the focus to the stringListTable component
		addWindowListener(new WindowAdapter() {
			// Runs when the window first opens; selecting row 0 fires valueChanged, so the first
			// event's description shows without a click. An empty collection leaves nothing
			// selected.
			public void windowOpened(WindowEvent we) {
				stringListTable.requestFocus();
				if (stringListTable.getRowCount() > 0) {
					stringListTable.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
	}

	/**
	 * Show the dialog in modal mode and return the selected item, or
	 * {@code null} if the dialog was cancelled. WARNING: Calling it from the
	 * dispatch thread will block the thread until the user gives a feedback
	 * through the dialog UI.
	 * 
	 * @param items
	 *            the items vector
	 */
	public FinderEvent show(Collection<FinderEvent> items) {

		// Reset so a dialog that is shown again does not return an earlier choice.
		result = null;

		setTitle(_localizator.getResourceString("TITLE"));

		TableModel model = new LocalTableModel(items);
		stringListTable.setModel(model);
		stringListTable.getSelectionModel().addListSelectionListener(this);

		titleLabel.setText(_localizator.getResourceString("TRIGGER_LABEL") + " : ");

		// ok size is 600x285
		int h = 285;
		int w = 600;

		setSize(w, h);
		setResizable(false);
		UIUtils.centerWindow(this);

		// Because the dialog is modal, this call blocks until actionPerformed disposes it, so
		// result is read only after the user has answered.
		setVisible(true);

		return result;
	}

	private void createUI() {
		//
		// the main panel
		//
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

		// content area
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(UIUtils.dunesGray50);

		stringListTable = new JTable();
		stringListTable.setFillsViewportHeight(true);
		stringListTable.setBackground(UIUtils.dunesControlBackground);
		stringListTable.setForeground(UIUtils.dunesControlBorder);
		stringListTable.setRowHeight(16);
		stringListTable.setShowGrid(false);
		stringListTable.setFont(UIUtils.getListTextFont());
		stringListTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					// dispatch action event
					ActionEvent ae = new ActionEvent(e.getSource(), e.getID() + 1, "cmd.ok");
					actionPerformed(ae);
				}
			}
		});
		stringListTable.setDefaultRenderer(Object.class, new LocalCellRenderer());
		JScrollPane scroll = new JScrollPane(stringListTable);
		scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
		scroll.getViewport().setOpaque(true);
		scroll.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		scroll.setPreferredSize(new Dimension(140, 0));

		// With no header, only the event names are visible in the list.
		stringListTable.setTableHeader(null);

		// the title label
		titleLabel = ControllerHelper.getCommonLabel("");
		titleLabel.setVerticalAlignment(SwingConstants.TOP);

		mainPanel.add(titleLabel, BorderLayout.WEST);

		// Button panel
		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);

		// main panel
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		infoArea = new HyperTextArea();
		JScrollPane scroll2 = new JScrollPane(infoArea);
		scroll2.setBorder(new EmptyBorder(0, 8, 0, 0));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setTopComponent(scroll);
		split.setBottomComponent(scroll2);
		split.setBorder(null);
		split.setDividerLocation(0.3d);
		split.setDividerSize(6);

		// adjust borders
		Border out = new EmptyBorder(8, 8, 8, 8);
		Border in = new EmptyBorder(0, 0, 0, 0);

		// The inner border is empty and the outer one is 8 pixels on each side, so the result is a
		// plain 8-pixel margin that replaces the one set when the panel was created.
		mainPanel.setBorder(new CompoundBorder(in, out));
		mainPanel.add(split, BorderLayout.CENTER);
	}

	/**
	 * Add the Select and Cancel button panel.
	 */
	private JPanel createActionPanel() {
		//
		// create button panel
		//
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);
		cancelButton = getCommonButton(_localizator.getResourceString("CANCEL"), "cmd.cancel", 0);
		buttonPanel.add(cancelButton);
		okButton = getCommonButton(_localizator.getResourceString("SELECT"), "cmd.ok", 0);
		buttonPanel.add(okButton);

		return buttonPanel;
	}

	private JButton getCommonButton(String name, String cmd, int pos) {
		JButton result = UIUtils.createButton(name, cmd, null, this);
		result.addActionListener(this);
		return result;
	}

	public FinderEvent getSelectedFinderEvent() {
		FinderEvent ret = null;
		// getSelectedRow gives -1 when no row is selected, and null is returned in that case.
		int row = stringListTable.getSelectedRow();
		if (row != -1) {
			// The model ignores the column; each row holds the FinderEvent object itself, not a
			// display string.
			ret = (FinderEvent) stringListTable.getModel().getValueAt(row, 0);
		}
		return ret;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		final String action = event.getActionCommand();

		// Select takes whatever is currently selected, which may be null; with an empty list,
		// Select therefore returns null just as Cancel does.
		if (action.equals("cmd.ok")) {
			result = getSelectedFinderEvent();
			dispose();
		} else if (action.equals("cmd.cancel")) {
			result = null;
			dispose();
		}

	}

	/**
	 * Builds a new dialog on every call, so no selection or result carries over from one choice to
	 * the next.
	 */
	public static FinderEvent chooseTrigger(Frame owner, Collection available) {
		TriggerChooser chooser = new TriggerChooser(owner);
		FinderEvent ret = chooser.show(available);
		return ret;
	}

	/**
	 * Table model for the trigger list.
	 */
	private class LocalTableModel extends DefaultTableModel {

		Vector<FinderEvent> elements;

		LocalTableModel(Collection<FinderEvent> elms) {
			// Copying the collection into a Vector gives indexed access for getValueAt.
			elements = new Vector<FinderEvent>(elms);
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			// elements is still null while the DefaultTableModel constructor runs, because that
			// constructor already calls getRowCount; this check makes it return 0 then.
			if (elements != null) {
				return elements.size();
			}
			return 0;
		}

		public Object getValueAt(int row, int column) {
			return elements.get(row);
		}
	}

	public class LocalCellRenderer extends DefaultTableCellRenderer {

		/**
		 * A single border instance is reused for every selected cell.
		 */
		private LineBorder selBorder = new LineBorder(UIUtils.dunesBlueColor);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		        int row, int column) {

			// Colors are set on every call because one renderer component paints all cells and
			// would otherwise keep the previous cell's colors.
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			setFont(table.getFont());

			// set border
			if (isSelected) {
				setBorder(selBorder);
			} else {
				setBorder(noFocusBorder);
			}

			if (value instanceof FinderEvent) {
				FinderEvent td = (FinderEvent) value;
				// Only the event name is rendered here; the description is shown separately by
				// valueChanged.
				setValue(td.getEventName());
			} else {
				setValue(value.toString());
			}
			return this;
		}
	}

	/**
	 * Manual test harness that passes an empty list, so the table stays empty and pressing Select
	 * prints a null result.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();

		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);

		Collection triggers = new Vector();

		FinderEvent result = TriggerChooser.chooseTrigger(mainF, triggers);
		System.out.println("Result : " + result);

		System.exit(0);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Called on every selection change, including the programmatic selection of row 0 when the
		// window opens; when no row is selected, the area is cleared.
		FinderEvent td = getSelectedFinderEvent();
		if (td != null) {
			infoArea.setText("<b>" + _localizator.getResourceString("DESCRIPTION") + "</b>\n\n" + td.getDescription());
		} else {
			infoArea.setText("");
		}

	}
}
