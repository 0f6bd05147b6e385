/*
 * Shows a modal dialog in which the user picks how a workflow handles an error, and returns that
 * choice as a schema figure. The static createWorkflowItemFigure builds the dialog over the
 * focused window, packs, centers and shows it, then reads selectedValue once the modal show
 * returns. The dialog stacks a description and a combo at the top, the chosen entry's editor in
 * the middle, and the Cancel and Select buttons at the bottom. Each combo entry pairs a label and
 * icon with a WorkflowElementEditor. That editor supplies an optional input component, a validity
 * check that drives the Select button, and the figure built when Select is pressed.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.celleditor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.WorkflowFinderListPanel;

import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class ErrorHandlerCreator extends JDialog {
	/**
	 * Behaviour behind each combo entry: getEditorComponent returns null when the entry needs no
	 * extra input, isValueValid decides whether Select is enabled, and getValue builds a new
	 * figure on each call.
	 */
	private interface WorkflowElementEditor {
		public WorkflowItemFigure getValue();

		public JComponent getEditorComponent();
		
		public boolean isValueValid();
	}

	/**
	 * Combo item; the renderer reads name and icon directly, and the Select action calls
	 * getEditorValue.
	 */
	private class WorkflowElement {
		public WorkflowElement(final String name, final WorkflowElementEditor editor,
				final ImageIcon icon) {
			this.name = name;
			this.icon = icon;
			this.editor = editor;
		}

		public WorkflowItemFigure getEditorValue() {
			return editor.getValue();
		}

		private ImageIcon icon;
		private String name;
		private WorkflowElementEditor editor;
	}

	private static final long serialVersionUID = 1L;
	private static final Localizator LOCALIZATOR = new Localizator(
			GenericListPanel.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/ErrorHandlerCreator");
	/**
	 * Width and height in pixels to which every entry icon is scaled.
	 */
	private static final int ICON_SIZE = 20;

	private JPanel centerPanel;

	/**
	 * Result handed back to the caller; it stays null on Cancel or when the dialog is closed
	 * without Select.
	 */
	private WorkflowItemFigure selectedValue;
	private IVSOFactoryClient factoryClient;
	private Workflow editedWorkflow;
	private JComboBox itemSelectionsCombo;
	private JComponent selectionPanel;
	private JPanel bottomPanel;

	private ErrorHandlerCreator(java.awt.Window parent, final Workflow editedWorkflow,
			final IVSOFactoryClient factoryClient) {
		// Application modality makes show() in createWorkflowItemFigure block until the dialog is
		// hidden, which is what lets the caller read selectedValue right afterwards.
		super(parent, ModalityType.APPLICATION_MODAL);

		this.factoryClient = factoryClient;
		this.editedWorkflow = editedWorkflow;

		getContentPane().setBackground(VCOColors.POPUP.BACKGROUND);

		// The three panels fill the NORTH, CENTER and SOUTH areas of the content pane; the combo
		// listener set up first refers to centerPanel, which exists by the time any user selection
		// fires it.
		addSelectionPanel();
		addCenterPanel();
		addButtonsPanel();
	}

	private void addCenterPanel() {
		centerPanel = new JPanel();
		centerPanel.setOpaque(false);

		getContentPane().add(centerPanel, BorderLayout.CENTER);
	}
	
	private void addButtonsPanel() {
		// Right-aligned buttons with 10-pixel gaps.
		bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		bottomPanel.setOpaque(false);

		// Both actions are field initializers, so they already exist when the constructor reaches
		// this call.
		bottomPanel.add(UIUtils.createButton(cancel));
		bottomPanel.add(UIUtils.createButton(selectWorkflowItem));

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Enabled by default, which matches the first combo entry, whose value is always valid; later
	 * its state is set by the combo listener and by the workflow list listener.
	 */
	private AbstractAction selectWorkflowItem = new AbstractAction(
			LOCALIZATOR.getResourceString("SELECT")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			WorkflowElement wfElement = (WorkflowElement)itemSelectionsCombo.getSelectedItem();
			// For the call-workflow entry the button is only enabled once a workflow is selected,
			// so getEditorValue there yields a link figure rather than null.
			selectedValue = wfElement.getEditorValue();

			setVisible(false);
			// Disposing ends the modal show and returns control to createWorkflowItemFigure.
			dispose();
		}
	};

	private AbstractAction cancel = new AbstractAction(
			LOCALIZATOR.getResourceString("CANCEL")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(final ActionEvent e) {
			// Clearing the result makes the caller receive null.
			selectedValue = null;

			setVisible(false);
			dispose();
		}
	};

	private void addSelectionPanel() {
		itemSelectionsCombo = UIUtils.createComboBox(createWorkflowElementsList());
		// One label is reused for every cell, so each call sets text, icon and background again.
		itemSelectionsCombo.setRenderer(new ListCellRenderer() {
			private JLabel label;

			{
				label = new JLabel();
			}

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				label.setText(((WorkflowElement) value).name);
				label.setIcon(((WorkflowElement) value).icon);
				label.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
				return label;
			}

		});
		// Registered after the combo is filled, so it does not run for the preselected first
		// entry; on each later choice it swaps the middle editor and re-evaluates Select.
		itemSelectionsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				Object selectedItem = ((JComboBox)e.getSource()).getSelectedItem();

				if (selectedItem instanceof WorkflowElement) {
					JComponent editor = ((WorkflowElement)selectedItem).editor.getEditorComponent();
					
					if (editor != null) {
						// Shows the entry's extra input in the middle of the dialog.
						centerPanel.add(editor, BorderLayout.CENTER);
					} else {
						centerPanel.removeAll();
					}

					// Repacking resizes the dialog to fit the editor that was added or removed.
					pack();
					
					// For example, switching to the call-workflow entry with no workflow picked
					// disables Select, and switching back to the throw-exception entry enables it
					// again.
					selectWorkflowItem.setEnabled(((WorkflowElement)selectedItem).editor.isValueValid());
				}
			}
		});

		selectionPanel = Box.createVerticalBox();
		// A 300-pixel strut keeps the top area, and so the dialog, at least that wide.
		selectionPanel.add(Box.createHorizontalStrut(300));
		selectionPanel.setOpaque(false);
		selectionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		selectionPanel.add(createItemsSelectionDescription(), new Float(0));
		selectionPanel.add(itemSelectionsCombo, new Float(0));

		getContentPane().add(selectionPanel, BorderLayout.NORTH);
	}

	private JComponent createItemsSelectionDescription() {
		JTextArea selectorDescription = UIUtils.createTextArea();
		// Fully transparent colour (alpha 0) lets the dialog background show through the text
		// area.
		selectorDescription.setBackground(new Color(0, 0, 0, 0));
		selectorDescription.setBorder(null);
		selectorDescription.setEditable(false);
		selectorDescription.setWrapStyleWord(true);
		selectorDescription.setForeground(VCOColors.POPUP.DESCRIPTION);
		selectorDescription.setText(
				LOCALIZATOR.getResourceString("SELECT_ERROR_HANDLER"));

		return selectorDescription;
	}

	private WorkflowElement[] createWorkflowElementsList() {
		// Order here is the combo order; the first entry is preselected, and the initial Select
		// state fits it.
		return new WorkflowElement[] { 
			new WorkflowElement(LOCALIZATOR.getResourceString("THROW_EXCEPTION"), createThrowExceptionEditor(), createThrowExceptionImageIcon()),
			new WorkflowElement(LOCALIZATOR.getResourceString("CALL_WORKFLOW"), createWorkflowSelectorEditor(), createGenericWorkflowImageIcon()), 
			new WorkflowElement(LOCALIZATOR.getResourceString("CUSTOM_SCRIPT"), createCustomScriptEditor(), createCustomScriptImageIcon()),
		};
	}

	private ImageIcon createCustomScriptImageIcon() {
		// Loads the palette icon and scales it smoothly to an ICON_SIZE square.
		return new ImageIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/workflow/editor/palette/icons/Scriptable_task.png").
				getImage().getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH));
	}
	
	private WorkflowElementEditor createCustomScriptEditor() {
		return new WorkflowElementEditor() {

			public WorkflowItemFigure getValue() {				
				// A fresh, empty task item on every call; no input is collected for it.
				return new TaskFigure(new WorkflowItemTask());
			}

			public JComponent getEditorComponent() {
				return null;
			}
			
			public boolean isValueValid() {
				return true;
			}
		};
	}

	private ImageIcon createGenericWorkflowImageIcon() {
		return new ImageIcon(UIUtils.getIconImage(getClass(),
				"/ch/dunes/gui/workflow/editor/palette/icons/Workflow48x.png").
				getImage().getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH));
	}
	
	private WorkflowElementEditor createWorkflowSelectorEditor() {
		return new WorkflowElementEditor() {
			private JPanel editorPanel;
			private WorkflowFinderListPanel workflowSelector;

			{
				// Runs once per editor, when the constructor builds the entry list, so the list
				// panel and its listener live as long as the dialog.
				editorPanel = new JPanel();
				
				workflowSelector = new WorkflowFinderListPanel();
				workflowSelector.setPreferredSize(new Dimension(350, 130));
				workflowSelector.setAllowsMultiselection(false);
				workflowSelector.setSearchFieldGrabFocus(true);
				// Searches workflows through the factory captured in the constructor.
				workflowSelector.setVSOFactory(factoryClient);
				workflowSelector.setInfoPanelVisible(false);
				// Both selection events keep Select in step with whether a workflow is chosen.
				workflowSelector.addListPanelListener(new ListPanelListener() {
					public void listPanelSelectionChanged(
							final ListPanelEvent e) {
						selectWorkflowItem.setEnabled(e.getListPanel().getSelectedElement() != null);
					}

					public void listPanelDidSelect(final ListPanelEvent e) {
						selectWorkflowItem.setEnabled(e.getListPanel().getSelectedElement() != null);
					}
				});

				editorPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
				editorPanel.setOpaque(false);
				editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
				
				JLabel selectWorkflowLabel = UIUtils.createLabel();
				selectWorkflowLabel.setForeground(VCOColors.POPUP.DESCRIPTION);
				selectWorkflowLabel.setText(LOCALIZATOR.getResourceString("SELECT_WORKFLOW_LABEL"));
				selectWorkflowLabel.setAlignmentX(LEFT_ALIGNMENT);
				editorPanel.add(selectWorkflowLabel);
				
				workflowSelector.setAlignmentX(LEFT_ALIGNMENT);
				editorPanel.add(workflowSelector);
}

			public WorkflowItemFigure getValue() {
				// Links the edited workflow to the chosen one; with nothing selected it returns
				// null.
				if (workflowSelector.getSelectedElement() != null) {
					return new WorkflowLinkFigure(WorkflowLinkFigureCreatorHelper.
							createWorkflowItemLink(editedWorkflow, (Workflow) workflowSelector
									.getSelectedElement()));
				} 
				
				return null;
			}

			public JComponent getEditorComponent() {
				return editorPanel;
			}

			public boolean isValueValid() {
				return workflowSelector.getSelectedElement() != null;
			}
		};
	}

	private ImageIcon createThrowExceptionImageIcon() {
		return new ImageIcon(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/workflow/editor/palette/icons/Throw_exception.png").
				getImage().getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH));
	}

	private WorkflowElementEditor createThrowExceptionEditor() {
		return new WorkflowElementEditor() {
			public WorkflowItemFigure getValue() {
				WorkflowItemEnd endItem = new WorkflowItemEnd();
				// end mode 1: the end item throws an exception
				endItem.setEndMode(1);

				return new EndFigure(endItem);
			}

			public JComponent getEditorComponent() {
				return null;
			}
			
			public boolean isValueValid() {
				return true;
			}
		};
	}

	public static WorkflowItemFigure createWorkflowItemFigure(
			final Workflow currentWorkflow) {
		// May be null when no window has focus; the dialog then has no owner.
		java.awt.Window win = FocusManager.getCurrentManager().getFocusedWindow();

		ErrorHandlerCreator chooser = new ErrorHandlerCreator(win, currentWorkflow,
				(IVSOFactoryClient) currentWorkflow.getFactory());
		chooser.pack();
		UIUtils.centerWindow(chooser);
		// Blocks until Select, Cancel or closing the window hides the dialog.
		chooser.show();

		// Null after Cancel or a close, otherwise the figure built by the chosen entry.
		return chooser.getSelectedValue();
	}

	private WorkflowItemFigure getSelectedValue() {
		return selectedValue;
	}
}
