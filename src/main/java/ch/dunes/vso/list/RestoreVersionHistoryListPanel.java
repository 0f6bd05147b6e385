/*
 * Lets a user pick deleted version histories of one type to restore from a modal dialog.
 * showDialog builds the dialog, submits loadJob to a worker thread and opens the dialog. The job
 * fetches the deleted histories, resolves each name through the callback and then, on the event
 * thread, stores the names, fills the table and replaces the waiting panel with the list or a
 * no-result panel. The dialog's ready and hasResult flags cover a load that ends before its area
 * is built. The selection is returned only when the dialog closes through the restore button.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.vso.app.util.Threads;

import com.vmware.o11n.gui.dialogs.GenericDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class RestoreVersionHistoryListPanel extends GenericListPanel {

	private enum Columns {

		Icon,
		Name,
		DeleteDate;

		/**
		 * Searches the constants one by one for the ordinal; an index with no constant gives null.
		 */
		public static Columns valueOf(final int ordinal) {
			for (final Columns col : values()) {
				if (col.ordinal() == ordinal) {
					return col;
				}
			}
			return null;
		}

	}

	/**
	 * Provides each history's display name and icon; a history whose name is null is left out of
	 * the list.
	 */
	public interface RestoreListCallback {

		String resolveNameFor(final VersionHistory versionHistory);
		Icon resolveIconFor(final VersionHistory versionHistory);

	}

	private static final String BUTTON_RESTORE = "restore";

	private RestoreVersionHistoryListDialog dialog;

	/**
	 * Display names by history; the Name column, sorting and search all read them.
	 */
	private Map<VersionHistory, String> names;

	private final IVSOFactoryClient factoryClient;
	private final RestoreListCallback nameCallback;

	private final String type;

	private final Runnable loadJob = new Runnable() {

		@Override
		public void run() {
			final Collection<VersionHistory> elements;
			// This local map hides the field and reaches it only through setElementsNames on the
			// event thread.
			final Map<VersionHistory, String> names;
			try {
				final Collection<VersionHistory> deletedVersions =
					factoryClient.findDeletedVersionHistoriesByType(type);

				names = new HashMap<VersionHistory, String>();
				// Histories with a null name are dropped: 5 deleted histories with 2 unresolved
				// leave 3 rows, and if none resolve the no-result panel is shown.
				for (final VersionHistory versionHistory : deletedVersions) {
					final String name = nameCallback.resolveNameFor(versionHistory);
					if (name != null) {
						names.put(versionHistory, name);
					}
				}

			}
			catch (final Exception e) {
				// The dialog is told on the event thread so the waiting panel is replaced and the
				// error is shown before the background task ends.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						dialog.noElementsFound();
						JOptionPane.showMessageDialog(dialog, e.toString(), dialog.getTitle(),
							JOptionPane.ERROR_MESSAGE);
					}

				});
				return;
			}
			elements = names.keySet();

			// Table and dialog changes are posted to the event thread because this job runs on a
			// worker thread.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (elements.isEmpty()) {
						dialog.noElementsFound();
					}
					else {
						// Names are set before the elements so that cells drawn for the new rows
						// can find their names.
						setElementsNames(names);
						setElements(elements);
						dialog.showVersionHistoryList();
					}
				}

			});
		}

	};

	public RestoreVersionHistoryListPanel(
			final IVSOFactoryClient factoryClient,
			final String type,
			final RestoreListCallback nameCallback) {
		this.factoryClient = factoryClient;
		this.type = type;
		this.nameCallback = nameCallback;

		setShowSelectionCheckBox(true);
		setAllowsMultiselection(true);

		// The table column index is the enum ordinal plus one, so the icon column is the second
		// table column; its width is capped at 24 pixels.
		TableColumn iconColumn = mainTable.getColumnModel().getColumn(Columns.Icon.ordinal()+1);
		iconColumn.setMaxWidth(24);
	}

	@Override
	protected void initialize() {

		// Both are set before super.initialize() runs: sorting is on the deletion date column with
		// sort mode -1.
		columnSort = Columns.DeleteDate.ordinal();
		sortMode = -1;

		super.initialize();

		addListPanelListener(new ListPanelListener() {

			@Override
			public void listPanelSelectionChanged(final ListPanelEvent e) {
				// Selection can change before showDialog has built the dialog, so the button is
				// only updated once a dialog exists.
				if (dialog != null) {
					updateButtonState();
				}
			}

			@Override
			public void listPanelDidSelect(final ListPanelEvent e) {
			}

		});
	}

	@Override
	protected String[] getInformationKeys(final Object value) {
		return null;
	}

	@Override
	protected String[] getInformationValues(final Object value) {
		return null;
	}


	@Override
	protected Comparable getComparisonValue(final int column, final Object object) {
		// The icon column gives null and so has no sort order.
		Columns col = Columns.valueOf(column);
		final Comparable result;
		switch(col) {
			case Icon:
				result = null;
				break;
			case Name:
				result = names.get(object);
				break;
			case DeleteDate:
				result = ((VersionHistory)object).getDeletionDate();
				break;
			default:
				result = null;
		}
		return result;
	}

	@Override
	protected String[] getColumnsTitle() {
		return new String[] {
				"",
				_localizator.getResourceString("RESTORE_ELEMENT_TABLE_NAME_COLUMN"),
				_localizator.getResourceString("RESTORE_ELEMENT_TABLE_DELETEDATE_COLUMN"),
			};
	}

	@Override
	protected Object getObjectValue(final Object value, final int column) {
		Columns col = Columns.valueOf(column);
		final Object result;
		switch(col) {
			case Icon:
				result = nameCallback.resolveIconFor((VersionHistory) value);
				break;
			case Name:
				result = names.get(value);
				break;
			case DeleteDate:
				result = ((VersionHistory) value).getDeletionDate();
				break;
			default:
				result = null;
		}
		return result;
	}

	@Override
	protected boolean matchSearch(final Object value, final String string) {
		// Search is a case-sensitive substring test on the display name: "MyAction" matches "Act"
		// but not "act".
		return (names.get(value) != null && names.get(value).contains(string));
	}

	public void setElementsNames(final Map<VersionHistory, String> names) {
		this.names = names;
	}

	public Collection<VersionHistory> showDialog(final Window parent) {

		// The dialog is created before loadJob is submitted because the job reports back through
		// it.
		if (parent instanceof Frame) {
			dialog = new RestoreVersionHistoryListDialog((Frame)parent);
		}
		else if (parent instanceof Dialog) {
			dialog = new RestoreVersionHistoryListDialog((Dialog)parent);
		}
		else {
			dialog = new RestoreVersionHistoryListDialog((Dialog)null);
		}
		Threads.get().submit(loadJob);

		// Centres a 600 by 500 dialog; on a 1920 by 1080 screen it is placed at 660, 290.
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize(new Dimension(600, 500));
		dialog.setLocation(
			(int)((screen.getWidth() - dialog.getWidth()) / 2),
			(int)((screen.getHeight() - dialog.getHeight()) / 2));

		// Any result other than the restore button's id gives null.
		final String button = dialog.open();
		if (BUTTON_RESTORE.equals(button)) {
			return getSelectedElements();
		}

		return null;
	}

	/**
	 * Restore is enabled only while at least one row is selected.
	 */
	protected void updateButtonState() {
		dialog.setButtonEnabled(BUTTON_RESTORE, !getSelectedElements().isEmpty());
	}

	@SuppressWarnings("serial")
	private class RestoreVersionHistoryListDialog extends GenericDialog {

		private JPanel dialogArea;

		/**
		 * ready is set when loading ends, and hasResult tells whether rows were found;
		 * createDialogArea reads both in case loading ends first.
		 */
		private boolean ready;
		private boolean hasResult;

		public RestoreVersionHistoryListDialog(final Dialog dialog) {
			super(dialog);
			init();
		}

		public RestoreVersionHistoryListDialog(final Frame frame) {
			super(frame);
			init();
		}

		private void init() {
			setTitle(_localizator.getResourceString("RESTORE_VERSION_HISTORY_DIALOG_TITLE"));
			setDialogTitle(getTitle());
			setDescription(_localizator.getResourceString("RESTORE_VERSION_HISTORY_DIALOG_DESCRIPTION"));
		}

		protected JComponent createDialogArea() {
			final JPanel dialogArea = new JPanel();
			dialogArea.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
			dialogArea.setLayout(new BorderLayout());

			if (ready) {
				if (hasResult) {
					doShowVersionHistoryList(dialogArea);
				}
				else {
					doShowNoElementsFoundPanel(dialogArea);
				}
			}
			else {
				doShowWaitingPanel(dialogArea);
			}

			this.dialogArea = dialogArea;
			return dialogArea;
		}

		private void doShowWaitingPanel(final JPanel dialogArea) {
			final JLabel waitingLabel = UIUtils.createWaitingLabel();
			waitingLabel.setText("Loading list of deleted elements...");

			JPanel waitingPanel = new JPanel();
			waitingPanel.setLayout(new BorderLayout());
			waitingPanel.add(waitingLabel);
			waitingPanel.setPreferredSize(new Dimension(100,100));
			waitingPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

			dialogArea.add(waitingPanel);
		}

		/**
		 * If the area is already built, the waiting panel is replaced at once; otherwise
		 * createDialogArea shows the list when it runs.
		 */
		public void showVersionHistoryList() {
			ready = true;
			hasResult = true;

			if (dialogArea != null) {
				doShowVersionHistoryList(dialogArea);
			}
		}
		private void doShowVersionHistoryList(final JPanel dialogArea) {
			dialogArea.removeAll();
			// The whole outer list panel becomes the dialog's content, and the dialog is then
			// resized and recentred around it.
			dialogArea.add(RestoreVersionHistoryListPanel.this);

			setSize(computeDialogSize());
			UIUtils.centerWindow(this);
			validate();
		}

		private void doShowNoElementsFoundPanel(final JPanel dialogArea) {
			dialogArea.removeAll();

			JPanel panel = new JPanel();
			panel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
			panel.setLayout(new BorderLayout());
			panel.setBorder(new EmptyBorder(8, 8, 2, 2));
			panel.setPreferredSize(new Dimension(100, 100));

			final JLabel label = UIUtils.createLabel();
			label.setText(_localizator.getResourceString("RESTORE_ELEMENT_NO_RESULT_DESCRIPTION"));
			panel.add(label, BorderLayout.NORTH);

			dialogArea.add(panel);

			setSize(computeDialogSize());
			UIUtils.centerWindow(this);
			validate();
		}

		/**
		 * Also called when loading fails, so the waiting panel does not stay up.
		 */
		public void noElementsFound() {
			ready = true;
			hasResult = false;

			if (dialogArea != null) {
				doShowNoElementsFoundPanel(dialogArea);
			}
		}

		@Override
		protected void createUI() {
			super.createUI();
			// Sets the Restore button's state as soon as the UI is built, so it starts disabled
			// while nothing is selected.
			updateButtonState();
		}

		@Override
		protected void createButtons() {
			createButton(BUTTON_RESTORE, "Restore",new AbstractAction() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					close(BUTTON_RESTORE);
				}

			});

			createButton("cancel", "Close", new AbstractAction() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					performOk();
				}

			});
		}

		/**
		 * Ids with no button are ignored.
		 */
		public void setButtonEnabled(final String id, final boolean enabled) {
			final JButton button = getButton(id);
			if (button != null) {
				button.setEnabled(enabled);
			}
		}

	}

}
