/*
 * Edits an end item on one tab. The status combo's selected index is stored as the item's end
 * mode. A button edits the exception binding and is enabled only for the throwing mode while the
 * editor is editable. updateField copies the item into the fields, with the updating flag raised
 * so that the combo's listener does not save. A user's change in the combo updates the button and
 * calls saveObject, and updateObject writes the mode and binding back.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Editor of an end item: how the workflow ends there (the index of the status is the end mode:
 * completed, or failed throwing the error in the bound attribute).
 */
public class EIEnd extends EditorItem {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the index of the throwing mode in the status list; only this mode enables the
	 * exception button and keeps a binding.
	 */
	private static final int END_MODE_THROW = 1;

	private JComboBox statusCombo;
	private JButton exceptionButton;
	/** Set while the fields show a new item, so that showing it saves nothing. */
	private boolean updating;

	/**
	 * @param endStatuses the names of the end modes, in mode order
	 */
	public EIEnd(List<String> endStatuses) {
		// statusCombo is created only in createGeneralTab, so initizlize must have run before this
		// loop.
		for (String status : endStatuses) {
			statusCombo.addItem(status);
		}
		// The listener is added after the items, so filling the combo, which selects the first
		// status, saves nothing.
		statusCombo.addActionListener(e -> {
			if (!updating) {
				exceptionButton.setEnabled(isEditable() && statusCombo.getSelectedIndex() == END_MODE_THROW);
				saveObject();
			}
		});
	}

	@Override
	protected void initizlize() {
		super.initizlize();
		JTabbedPane tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("END_GENERAL_TAB"), createGeneralTab());
		add(tabbedPane);
	}

	private JComponent createGeneralTab() {
		JPanel panel = new JPanel();
		panel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 2, 4, 2);
		statusCombo = new JComboBox();
		// The status goes in row 0 and the exception button in row 1. The filler in row 2 takes
		// the extra height (weighty 1), so both rows stay at the top.
		ControllerHelper.placeSpecialComponent(panel, 0, getResourceString("END_STATUS"), layout, c, statusCombo);
		exceptionButton = getExceptionBindingButton(false);
		// Placed WEST in a BorderLayout panel, the button keeps its preferred width instead of
		// being stretched by the horizontal fill.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setOpaque(false);
		buttonPanel.add(exceptionButton, BorderLayout.WEST);
		ControllerHelper.placeSpecialComponent(panel, 1, getExceptionLinkTitle(), layout, c, buttonPanel);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		panel.add(filler, c);
		return panel;
	}

	@Override
	public void updateField() {
		WorkflowItemEnd end = (WorkflowItemEnd) getEditedObject();
		int mode = end.getEndMode();
		// setSelectedIndex fires the action listener, which would otherwise save the item being
		// shown. The finally block lowers the flag even if that call throws.
		updating = true;
		try {
			// A mode outside the list, such as -1 or 5 with three statuses, leaves the previous
			// selection shown.
			if (mode >= 0 && mode < statusCombo.getItemCount()) {
				statusCombo.setSelectedIndex(mode);
			}
		} finally {
			updating = false;
		}
		setExceptionBindName(end.getExceptionBindingName());
		exceptionButton.setEnabled(isEditable() && mode == END_MODE_THROW);
	}

	/**
	 * Only a throwing end keeps an exception binding.
	 */
	@Override
	protected Object updateObject() {
		WorkflowItemEnd end = (WorkflowItemEnd) getEditedObject();
		// With no selection this stores -1.
		end.setEndMode(statusCombo.getSelectedIndex());
		// Any mode other than the throwing one stores a null binding, so switching to "completed"
		// drops the earlier binding.
		end.setExceptionBindingName(end.getEndMode() == END_MODE_THROW ? getExceptionBindName() : null);
		return end;
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		statusCombo.setEnabled(editable);
	}

	@Override
	public boolean selectViewer(String viewerName) {
		// This editor has no sub-viewers, so it refuses every name and reports an empty selection.
		return false;
	}

	@Override
	public String getSelectedViewer() {
		return "";
	}
}
