/*
 * Lists the version history of one versionable element and, through an inner dialog, lets the user
 * diff a selected version against the current element or pick it for revert. Each row is a single
 * VersionHistoryItem shown in four columns, read by the display, sort, search and information
 * hooks. showMeInDialog builds a VersionHistoryListDialog that embeds this panel. Selection
 * changes then call updateButtonState, which enables buttons according to whether the element's
 * history holds content for the selected item. Closing through Revert sends the chosen version
 * string back as showMeInDialog's return value.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.diff.WorkflowDiffDialog;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.script.editor.ScriptDiffDialog;

import com.vmware.o11n.gui.dialogs.GenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class VersionHistoryListPanel extends GenericListPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Button ids double as close codes: open() returns BUTTON_REVERT when performRevert closed the
	 * dialog.
	 */
	protected static final String BUTTON_REVERT = "revert";

	protected static final String BUTTON_DIFF = "diff";

	/**
	 * Decides in createButtons whether the Diff and Revert buttons exist at all; isRevertEnabled
	 * only governs whether Revert is enabled.
	 */
	private boolean						revertSupported;

	/**
	 * Stays null until showMeInDialog runs, so the selection listener checks it before touching
	 * buttons.
	 */
	private VersionHistoryListDialog	historyDialog;

	private boolean						isRevertEnabled	= true;

	private IVersionable				element;

	@Override
	protected void initialize()
	{
		super.initialize();
		// createTableCell is overridden below to return a VersionHistoryTableCell, used here for
		// the left-aligned username column.
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		addListPanelListener(new ListPanelListener()
		{
			@Override
			public void listPanelDidSelect(ListPanelEvent e)
			{
			}

			@Override
			public void listPanelSelectionChanged(ListPanelEvent e)
			{
				// updateButtonState works on historyDialog, so it is only called once a dialog
				// exists.
				if (historyDialog != null)
				{
					updateButtonState();
				}
			}
		});
	}

	@Override
	protected String[] getColumnsTitle()
	{
		String values[] = {
				_localizator.getResourceString("VERSION"),
				_localizator.getResourceString("USERNAME"),
				_localizator.getResourceString("DATE"),
				_localizator.getResourceString("COMMENT") };
		return values;
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object)
	{
		VersionHistoryItem item = (VersionHistoryItem) object;
		switch (column)
		{
		case 0:
			return item;
		case 1:
			return item.getUsername();
		case 2:
			return item.getDate();
		case 3:
			return item.getComment();
		}

		return "";
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		String[] keys = { _localizator.getResourceString("COMMENT") };
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		VersionHistoryItem item = (VersionHistoryItem) value;
		String values[] = { item.getComment() };
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		VersionHistoryItem item = (VersionHistoryItem) value;
		switch (column)
		{
		case 0:
			return item.getVersion();
		case 1:
			return item.getUsername();
		case 2:
			return item.getDate();
		case 3:
			return item.getComment();
		}
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String searchText)
	{
		VersionHistoryItem item = (VersionHistoryItem) value;
		String version = item.getVersion();
		// Matching follows three rules: the version must match as a prefix once dots are removed,
		// the comment may match anywhere with case counted, and the username must match as a
		// prefix with case ignored.
		version = version.replaceAll("\\.", "");
		searchText = searchText.replaceAll("\\.", "");
		if (version.startsWith(searchText))
			return true;
		if (item.getComment().indexOf(searchText) >= 0)
			return true;
		if (item.getUsername().toLowerCase().startsWith(searchText.toLowerCase()))
			return true;

		return false;
	}

	public String showMeInDialog(Window parent)
	{
		// A Frame or Dialog parent becomes the owner; any other window type yields a dialog with
		// no owner.
		if (parent instanceof Frame)
		{
			historyDialog = new VersionHistoryListDialog((Frame) parent);
		}
		else if (parent instanceof Dialog)
		{
			historyDialog = new VersionHistoryListDialog((Dialog) parent);
		}
		else
		{
			historyDialog = new VersionHistoryListDialog((Dialog) null);
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		historyDialog.setLocation((int) ((screen.getWidth() - historyDialog.getWidth()) / 2.0),
				(int) (screen.getHeight() - historyDialog.getHeight()) / 2);

		// open() returns the id the dialog closed with; only the revert id yields a version, and
		// any other close yields null.
		if (VersionHistoryListPanel.BUTTON_REVERT.equals(historyDialog.open()))
		{
			return historyDialog.getSelectedVersion();
		}
		return null;
	}

	@Override
	protected VMATableCell createTableCell()
	{
		return new VersionHistoryTableCell();
	}

	public boolean isRevertSupported()
	{
		return revertSupported;
	}

	public void setRevertEnabled(boolean isRevertEnabled)
	{
		this.isRevertEnabled = isRevertEnabled;
	}

	public void setRevertSupported(boolean supportsRevert)
	{
		revertSupported = supportsRevert;
	}

	public class VersionHistoryTableCell extends VMATableCell
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Unselected cells in the sorted column get the highlight background; selected cells
			// keep the colours set by the superclass.
			if (column == columnSort)
			{
				if (!isSelected)
				{
					setOpaque(true);
					setBackground(sortedColumnColor);
				}
			}

			// The renderer component is reused for every cell, so the font is reset to plain
			// whenever the bold condition fails; otherwise bold would carry over to later cells.
			if (column == 4 && ((Integer) value).intValue() == 1)
			{
				Font f = this.getFont().deriveFont(Font.BOLD);
				this.setFont(f);
			}
			else
			{
				Font f = this.getFont().deriveFont(Font.PLAIN);
				this.setFont(f);
			}
			return this;
		}
	}

	protected void updateButtonState()
	{
		// without an element there is no history content to act on
		if (element == null)
		{
			return;
		}

		Object selected = getSelectedElement();
		boolean hasSelectedItem = (selected != null);

		if (hasSelectedItem)
		{
			VersionHistoryItem selectedItem = (VersionHistoryItem) selected;
			// Diff parses this stored content, so both buttons are disabled when it is blank;
			// Revert additionally follows isRevertEnabled.
			String content = element.getVersionHistory().getItemContent(selectedItem);
			if (!StringUtil.isBlank(content))
			{
				historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_DIFF, true);
				historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_REVERT, isRevertEnabled);
			}
			else
			{
				historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_DIFF, false);
				historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_REVERT, false);
			}
		}
		else
		{
			historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_DIFF, false);
			historyDialog.setButtonEnabled(VersionHistoryListPanel.BUTTON_REVERT, false);
		}
	}

	public IVersionable getElement()
	{
		return element;
	}

	public void setElement(IVersionable element)
	{
		this.element = element;
	}

	/**
	 * Wraps this panel in a GenericDialog whose buttons come from createButtons and whose result
	 * is the version chosen by Revert.
	 */
	public class VersionHistoryListDialog extends GenericDialog
	{
		private String	versionToRevert;

		public VersionHistoryListDialog(Dialog dialog)
		{
			super(dialog);
			this.init();
		}

		public void disableRevert()
		{
			getButton(BUTTON_REVERT).setVisible(false);
		}

		public VersionHistoryListDialog(Frame frame)
		{
			super(frame);
			this.init();
		}

		private void init()
		{
			setTitle(_localizator.getResourceString("VERSION_HISTORY_DIALOG_TITLE"));
			setDialogTitle(getTitle());
			setDescription(_localizator.getResourceString("VERSION_HISTORY_DIALOG_DESCRIPTION"));
		}

		protected JComponent createDialogArea()
		{
			JPanel dialogArea = new JPanel();
			dialogArea.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
			dialogArea.setLayout(new BorderLayout());
			// Adds the outer panel itself, and a Swing component has only one parent at a time.
			dialogArea.add(VersionHistoryListPanel.this, BorderLayout.CENTER);
			return dialogArea;
		}

		@Override
		protected void createUI()
		{
			super.createUI();
			// Sets the initial button state for the current selection once the base UI is built.
			updateButtonState();
		}

		@Override
		protected void createButtons()
		{
			// Without revert support only the Close button is created, and setButtonEnabled then
			// finds no Diff or Revert button and does nothing.
			if (isRevertSupported())
			{
				createButton(
						VersionHistoryListPanel.BUTTON_DIFF, _localizator.getResourceString("DIFF_AGAINST"),
						new AbstractAction()
						{

							@Override
							public void actionPerformed(ActionEvent e)
							{
								performDiff();
							}
						});

				createButton(
						VersionHistoryListPanel.BUTTON_REVERT, _localizator.getResourceString("REVERT"),
						new AbstractAction()
						{

							@Override
							public void actionPerformed(ActionEvent e)
							{
								performRevert();
							}
						});
			}
			createButton(
					"cancel", _localizator.getResourceString("BTN_CLOSE"),
					new AbstractAction()
					{

						@Override
						public void actionPerformed(ActionEvent e)
						{
							performOk();
						}
					});
		}

		/**
		 * Only workflows and script modules can be diffed; for any other element type the Diff
		 * button does nothing.
		 */
		private void performDiff()
		{
			IVersionable element = getElement();
			if (element instanceof Workflow)
			{
				performWorkflowDiff((Workflow) element);
			}
			else if (element instanceof ScriptModule)
			{
				performScriptModuleDiff((ScriptModule) element);
			}
		}

		private void performScriptModuleDiff(ScriptModule element)
		{
			VersionHistoryItem selectedItem = (VersionHistoryItem) getSelectedElement();
			// Parses the stored content as script module XML and compares its script with the
			// element's current script.
			String content = element.getVersionHistory().getItemContent(selectedItem);
			XmlScriptModuleReader reader = new XmlScriptModuleReader();
			reader.parseWithContent(content);
			ScriptDiffDialog.showDiffDialog(
					this, _localizator.getResourceString("ACTION_DIFF"), element.getScriptModuleContent().getScript(),
					reader.getScriptModuleScript());
		}

		private void performWorkflowDiff(Workflow element)
		{
			VersionHistoryItem selectedItem = (VersionHistoryItem) getSelectedElement();
			String content = element.getVersionHistory().getItemContent(selectedItem);
			XmlWorkflowContentReader contentReader = new XmlWorkflowContentReader();
			// Builds a separate workflow with the same factory and id to hold the historical
			// content, then gives it the element's history and the exported version so its title
			// shows that version.
			Workflow remoteWorkflow = new Workflow(element.getFactory(), element.getId());
			remoteWorkflow.initWorkflowContent();
			contentReader.loadWorkflowFromFileContent(remoteWorkflow, content);
			remoteWorkflow.setVersionHistory(element.getVersionHistory());
			remoteWorkflow.setVersion(contentReader.getExportedVersion());
			String remoteTitle = "";
			if (remoteWorkflow != null)
			{
				remoteTitle = getWorkflowFrameTitle(remoteWorkflow);
			}
			WorkflowDiffDialog.showDiffDialog(
					this, _localizator.getResourceString("WORKFLOW_DIFF"), getWorkflowFrameTitle(element), element, remoteTitle,
					remoteWorkflow);
		}

		private String getWorkflowFrameTitle(Workflow workflow)
		{
			// A workflow named Deploy at version 1.2.0 gives the title Deploy 1.2.0.
			return workflow.getName() + " " + workflow.getVersion();
		}

		public void setButtonEnabled(String id, boolean enabled)
		{
			JButton button = getButton(id);
			if (button != null)
			{
				button.setEnabled(enabled);
			}
		}

		protected void performRevert()
		{
			// Does nothing without a selection; otherwise it records the version before closing
			// with the revert id that showMeInDialog checks.
			if (getSelectedElement() != null)
			{
				VersionHistoryItem versionItem = (VersionHistoryItem) getSelectedElement();
				versionToRevert = versionItem.getVersion();
				close(VersionHistoryListPanel.BUTTON_REVERT);
			}
		}

		public String getSelectedVersion()
		{
			// Null unless performRevert ran in this dialog.
			return versionToRevert;
		}
	}
}
