/*
 * Runs a WorkflowValidator over a workflow and shows its progress and results in one Swing panel:
 * a status line with an icon at the top, a ValidationResultListPanel in the centre, and a progress
 * bar with a Close button at the bottom. start, cancel and restart check the running flag before
 * calling validate or cancelValidation. The validator then calls back through startValidation,
 * ruleStarted, ruleEnded and endValidation, and each callback moves its UI work onto the event
 * dispatch thread. Results are added rule by rule and are replaced by the full list at the end,
 * when computeFinishedStatus turns the validator's counts into the status line. Selecting a row
 * whose owner is a WorkflowItem selects and blinks that item in the editor.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;
import ch.dunes.vso.plaf.VSOProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that runs the workflow validation and shows its results.
 */
public class ValidationPanel extends JPanel implements ActionListener,
		WorkflowValidatorListener, ListSelectionListener
{

	private static final long	serialVersionUID	= 1L;

	/** The internationalization tools. */
	private static Localizator	_localizator		= new Localizator(ValidationPanel.class
														.getClassLoader(),
															"ch/dunes/gui/workflow/validate/Validation");

	private ValidationResultListPanel	listPanel;

	private JProgressBar				progress;

	private JLabel						statusLabel;

	/**
	 * Created in the constructor with this panel as its listener; its error, warning and info
	 * counts drive computeFinishedStatus.
	 */
	private final WorkflowValidator					validator;

	/**
	 * True from doStart until doEnd or doCancel; start and cancel read it, so a second start, or a
	 * cancel with nothing running, does nothing.
	 */
	private boolean						running;

	private JLabel						iconLabel;

	/**
	 * runningIcon is shown while validating or cancelling; the other three icons mark the finished
	 * result.
	 */
	private static ImageIcon			runningIcon			= UIUtils.getIconImage(ValidationPanel.class,
																"/ch/dunes/gui/graphics/images/validating2_16x16.gif");

	private static ImageIcon			errorIcon			= UIUtils.getIconImage(ValidationPanel.class,
																"/ch/dunes/gui/graphics/icons/error.png");

	private static ImageIcon			warningIcon			= UIUtils.getIconImage(ValidationPanel.class,
																"/ch/dunes/gui/graphics/icons/warning_xtra_small.png");

	private static ImageIcon			successIcon			= UIUtils.getIconImage(ValidationPanel.class,
																"/ch/dunes/gui/graphics/icons/ok16x16.png");

	/**
	 * ValidationPanel constructor.
	 */
	public ValidationPanel(Workflow workflow,
			IWorkflowItemEditorTool workflowEditorPanel, ValidationRuleFactory ruleFactory)
	{
		super(new BorderLayout());
		// The validator is built and this panel is registered as its listener before initialize
		// creates the components that the callbacks update.
		validator = new WorkflowValidator(workflowEditorPanel, workflow, ruleFactory);
		validator.addWorkflowValidatorListener(this);
		initialize();
	}

	/**
	 * Initialize the panel.
	 */
	private void initialize()
	{
		listPanel = new ValidationResultListPanel(this);
		listPanel.getSelectionModel().addListSelectionListener(this);
		listPanel.setFilterPanelVisible(false);
		listPanel.setInfoPanelVisible(true);
		listPanel.setInfoPanelBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		// The range of 0 to 100 matches the percentComplete values passed to ruleEnded and the 100
		// set in doEnd.
		progress = new JProgressBar(0, 100);
		progress.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		progress.setUI(new VSOProgressBarUI());

		Border in = new LineBorder(VCONimbusStyle.TABLE_BORDER);
		// The empty border sits outside the line border, so the drawn outline is inset 18 above,
		// 14 below and 6 on each side.
		Border out = new EmptyBorder(18, 6, 14, 6);
		Border full = new CompoundBorder(out, in);
		progress.setBorder(full);
		progress.setPreferredSize(new Dimension(12, 12));

		statusLabel = new JLabel();
		statusLabel.setFont(UIUtils.getNormalTextFont());
		statusLabel.setForeground(UIUtils.dunesGrayText);
		statusLabel.setMinimumSize(new Dimension(80, 0));

		iconLabel = new JLabel();
		iconLabel.setBackground(new Color(127, 127, 127));
		iconLabel.setPreferredSize(new Dimension(18, 18));

		JButton closeButton = UIUtils.createButton(_localizator.getResourceString("CLOSE"),
													null, null, null);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hides the enclosing dialog rather than disposing it, so it can be shown again;
				// when the panel has no parent dialog, the click does nothing.
				Dialog diag = UIUtils.getParentDialog(ValidationPanel.this);
				if (diag != null)
					diag.setVisible(false);
			}
		});
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		bottomPanel.add(progress, BorderLayout.CENTER);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		btnPanel.setOpaque(false);
		btnPanel.add(closeButton);
		bottomPanel.add(btnPanel, BorderLayout.EAST);

		JLabel titleLabel = new JLabel(_localizator.getResourceString("VALIDATION_HEADER"));
		titleLabel.setFont(UIUtils.getTitleTextFont());
		titleLabel.setForeground(UIUtils.dunesGrayText);
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(new Color(0xF0F0F0));
		topPanel.add(statusLabel, BorderLayout.CENTER);
		topPanel.add(iconLabel, BorderLayout.WEST);
		topPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		add(topPanel, BorderLayout.NORTH);
		add(listPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Restart the validator.
	 */
	public void restart()
	{
		// cancel does nothing when idle and otherwise leaves running false, so start always goes
		// on to doStart here.
		cancel();
		start();
	}

	/**
	 * Start the validator.
	 */
	public void start()
	{
		if (!running)
			doStart();
	}

	/**
	 * Cancel the validator.
	 */
	public void cancel()
	{
		if (running)
			doCancel();
	}

	/**
	 * Removes the given element from the validator and updates the status.
	 */
	public void validationElementRemoved(ValidationElement element)
	{
		// The validator is updated before computeFinishedStatus reads its counts.
		validator.removeElement(element);
		computeFinishedStatus();
	}

	private void installSelectionListeners()
	{
		listPanel.getSelectionModel().addListSelectionListener(this);
	}

	private void uninstallSelectionListeners()
	{
		listPanel.getSelectionModel().removeListSelectionListener(this);
	}

	private void doStart()
	{
		// Selection events are ignored while a run is in progress, so clearing and refilling the
		// list does not move the editor's selection; doEnd and doCancel reinstall the listener.
		uninstallSelectionListeners();
		listPanel.setElements(new ArrayList());
		setStatus(runningIcon, _localizator.getResourceString("VALIDATING"));
		// Disables every quick-fix link until computeFinishedStatus makes the list editable again.
		listPanel.setEditable(false);
		running = true;
		validator.validate(false);
	}

	private void doCancel()
	{
		// Both status updates happen within this one call, and the last one leaves the warning
		// icon with the CANCELED text.
		setStatus(runningIcon, _localizator.getResourceString("CANCELING"));
		validator.cancelValidation();
		running = false;
		installSelectionListeners();
		setStatus(warningIcon, _localizator.getResourceString("CANCELED"));
	}

	private void doEnd()
	{
		// Sets the final icon, text and colour from the validator's counts, then fills the bar
		// regardless of the last percentage reported.
		computeFinishedStatus();
		progress.setValue(100);
		running = false;
		installSelectionListeners();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Unlike start and cancel, these commands call doStart and doCancel without checking
		// running.
		String action = e.getActionCommand();
		if (action.equals("cmd.start"))
		{
			doStart();
		} else if (action.equals("cmd.cancel"))
			doCancel();
	}

	public void startValidation(WorkflowValidator validator)
	{
		// Deferred to the event dispatch thread; it resets the bar to 0 and sets the blue colour
		// shown while running.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setValue(0);
				progress.setForeground(new Color(127, 127, 255));
			}
		});

	}

	public void endValidation(WorkflowValidator validator, final List<ValidationElement> errors)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Replaces the rows added by ruleEnded with the validator's complete list before
				// the finished status is computed.
				listPanel.setElements(errors);
				doEnd();
			}
		});
	}

	public void ruleEnded(WorkflowValidator validator, final double percentComplete,
			final List<ValidationElement> newErrors)
	{

		Runnable run = new Runnable()
		{
			public void run()
			{
				// The cast truncates, so 66.7 percent shows as 66.
				progress.setValue((int) percentComplete);
				// A rule that found nothing may pass null, which adds no rows.
				if (newErrors != null)
				{
					for (Object error : newErrors)
					{
						listPanel.addElement(error);
					}
				}
			}
		};
		try
		{
			// Runs directly when already on the event dispatch thread; from any other thread,
			// invokeAndWait blocks the caller until the rows are added. Interruption or an
			// exception in the update is printed and otherwise ignored.
			if (SwingUtilities.isEventDispatchThread())
			{
				run.run();
			} else
				SwingUtilities.invokeAndWait(run);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void ruleStarted(WorkflowValidator validator, final String ruleName)
	{
		Runnable run = new Runnable()
		{
			public void run()
			{
				// A null rule name leaves the previous status text unchanged.
				if (ruleName != null)
					setStatus(runningIcon, _localizator.getResourceString("VALIDATING") + " : "
							+ ruleName);
			}
		};
		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				run.run();
			} else
				SwingUtilities.invokeAndWait(run);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Skips events while the selection is still adjusting, and skips all events when there is
		// no editor to point at.
		if (validator.getWorkflowEditorPanel() != null && !e.getValueIsAdjusting())
		{
			final ValidationElement elm = (ValidationElement) listPanel.getSelectedElement();
			if (elm != null)
			{
				final Object owner = elm.getOwner();
				// Only results owned by a WorkflowItem can be located in the editor; other owners
				// are ignored.
				if (owner instanceof WorkflowItem)
				{
					// Runs after the current event, selecting the item by name and then blinking
					// it.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							IWorkflowItemEditorTool panel = validator.getWorkflowEditorPanel();
							panel.setSelectedItem(((WorkflowItem) owner).getName(), null);
							panel.blinkItem(((WorkflowItem) owner).getName());
						}
					});
				}
			}
		}
	}

	protected void computeFinishedStatus()
	{
		Icon icon = null;
		int err = validator.getErrorCount();
		int war = validator.getWarningCount();
		int inf = validator.getInfoCount();
		StringBuffer buffer = new StringBuffer();

		// Any error gives the error icon and a red bar; otherwise any warning gives yellow. With
		// only infos, the icon stays null and the bar keeps its colour: for counts 0, 0 and 3
		// there is no icon, and the text reads 0 Errors, 0 Warnings, 3 Infos.
		if (err > 0)
		{
			icon = errorIcon;
			progress.setForeground(new Color(255, 127, 127));
		} else if (war > 0)
		{
			icon = warningIcon;
			progress.setForeground(new Color(255, 255, 127));
		}
		// Green with the WORKFLOW_VALIDE text only when all three counts are zero; counts of 1, 2
		// and 0 instead read 1 Errors, 2 Warnings, 0 Infos.
		if (err == 0 && war == 0 && inf == 0)
		{
			buffer.append(_localizator.getResourceString("WORKFLOW_VALIDE"));
			icon = successIcon;
			progress.setForeground(new Color(127, 255, 127));
		} else
		{
			buffer.append("" + err + " Errors");
			buffer.append(", " + war + " Warnings");
			buffer.append(", " + inf + " Infos");
		}
		setStatus(icon, buffer.toString());
		// Re-enables quick fixes, both at the end of a run and after an element is removed.
		listPanel.setEditable(true);
	}

	protected void setStatus(Icon icon, String title)
	{
		String realTitle = title;
		// A null icon clears the icon label.
		iconLabel.setIcon(icon);
		statusLabel.setText(realTitle);
	}

	/** Deselect all the items that are selected. */
	public void deselectAllItems()
	{
		// Called before a quick fix runs; does nothing when the validator has no editor.
		if (validator.getWorkflowEditorPanel() != null)
			validator.getWorkflowEditorPanel().deselectAll();
	}
}
