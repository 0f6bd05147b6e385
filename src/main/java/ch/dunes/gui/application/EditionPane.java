/*
 * Hosts one editing session as a panel with an optional title pane at the top, the editor
 * component in the centre and a bottom bar holding a status label and cancel, revert,
 * save-and-continue and save buttons. Each button runs an Action that hands the real work to the
 * ApplicationFrame, and keyboard shortcuts reuse the same Action objects. The enabled state of the
 * two save actions is the single "save allowed" flag: it is turned off while a save runs and
 * whenever updateProblemStatus receives problem messages. The status label shows the saving
 * notice, the save result or the first problem. A background thread clears the save result again
 * after three seconds.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EditionPane extends JPanel implements EditionContainer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned with setName to the revert and save-and-continue buttons in createEditionPanel.
	 */
	public static final String BT_REVERT_NAME = "editor_revert_link";
	public static final String BT_SAVE_NO_QUIT_NAME = "editor_save_link";
	
	/**
	 * name of the standard save button
	 */
	public static final String BT_SAVE_NAME = "button_saveEditionPane";
	
	/**
	 * name of the standard cancel button
	 */
	public static final String BT_CANCEL_NAME = "editor_cancel_link";
	/**
	 * Null until setTitlePane installs a component in the NORTH slot.
	 */
	private JComponent titlePane = null;
	private ApplicationFrame frame = null;
	private JComponent editionComponent;
	private JLabel infoLabel;
	/**
	 * Counts the reset threads started by save-and-continue; a thread clears the label only if
	 * this still equals the value it read when it started.
	 */
	private int threadID = 0;
	/**
	 * Built in createActions and shared by the buttons and the key bindings; the enabled state of
	 * the two save actions is what isSaveAllowed reports.
	 */
	protected Action action_SaveCurrent;
	protected Action action_SaveNoQuitCurrent;
	protected Action action_RevertCurrent;
	protected Action action_CancelCurrent;

	public EditionPane(ApplicationFrame frame)
	{
		super(new BorderLayout());
		this.frame = frame;
		// createActions must run first, because createEditionPanel builds its buttons from the
		// action fields and would otherwise get null actions.
		createActions();
		createUI();
	}

	private void createActions()
	{
		// Saves and quits: shows the saving notice and disables both save actions, runs
		// frame.saveEdition on the event thread, then re-enables saving and clears the label.
		action_SaveCurrent = new AbstractAction(frame.getResourceString("SaveCurrent")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				infoSaving();
				setSaveAllowed(false);
				// Painting synchronously is needed because the save blocks the event thread; a
				// queued repaint would only show after the save had finished.
				paintImmediately(getBounds());
				frame.saveEdition(); 
				setSaveAllowed(true);
				resetInfoLabel();
			}
		};

		action_SaveNoQuitCurrent = new AbstractAction(frame.getResourceString("SaveNoQuitCurrent")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				infoSaving();
				setSaveAllowed(false);
				paintImmediately(getBounds());
				// The returned success flag picks the colour and text that stay on the label until
				// the reset thread clears it.
				boolean isSuccessful = frame.saveNoQuitEdition();
				setSaveAllowed(true);
				
				if(isSuccessful) { 
					infoLabel.setForeground(VCOColors.GREENSTATUSTEXT);
					infoLabel.setText(frame.getResourceString("SaveSuccessful"));
				} else {
					infoLabel.setForeground(VCOColors.REDSTATUSTEXT);
					infoLabel.setText(frame.getResourceString("SaveSuccessful") + ". " + infoLabel.getText());
				}

				// Example: saves at 0 s and 1 s give their threads IDs 1 and 2; at 3 s the first
				// wakes, sees threadID 2 and leaves the label alone; at 4 s the second clears it.
				Thread saveThread = new Thread("SavingThread") {
					@Override
					public void run() {
						try {
							threadID++;
							int currentID = threadID;
							sleep(3000);
							if(currentID == threadID) {
								// works only, if the save-thread is still the last started one
								try {
									// set the statusbar back on the EDT
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											resetInfoLabel();
										}
									});
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						} catch (InterruptedException e) {}
					}
				};
				saveThread.start();
			}
		};
		// Makes the action known to the frame under this command string.
		frame.registerAction("cmd.frame.save.no.quit", action_SaveNoQuitCurrent);

		action_RevertCurrent = new AbstractAction(frame.getResourceString("RevertCurrent")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.revertEdition();
			}
		};

		action_CancelCurrent = new AbstractAction(frame.getResourceString("CancelCurrent")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the current save-allowed state to the frame, then re-enables saving so a
				// following edition does not start with saving disabled.
				frame.cancelEdition(isSaveAllowed());
				setSaveAllowed(true);
			}
		};
	}

	/**
	 * Static, so one bundle serves all instances; it is loaded on the first call with the default
	 * locale at that time and is not reloaded later.
	 */
	private static ResourceBundle _resourceBundle = null;
	
	public ResourceBundle getResourceBundle() {
		if(_resourceBundle == null) {
			_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/application/EditionPane",
					Locale.getDefault(), getClass().getClassLoader());
		}
		return _resourceBundle;
	}
	
	private void createUI()
	{		
		setLayout(new BorderLayout());
		setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		createEditionPanel();
	}
	
	/**
	 * Sets a panel containing informations for the current edition domain object. Installs the panels
	 * at the top of the view.
	 *
	 * @param pane Panel containing informations to be set.
	 */
	public void setTitlePane(JComponent pane)
	{
		// The old pane is removed first so that NORTH holds only one component; passing null just
		// clears it.
		if (titlePane != null)
			remove(titlePane);

		titlePane = pane;

		if (titlePane != null)
			add(titlePane, BorderLayout.NORTH);
	}
	
	/**
	 * Gets the pane containing the informations of the edited domain object.
	 *
	 * @return Panel containing the informations
	 */		
	public JComponent getTitlePane()
	{
		return titlePane;
	}	

	/*
	 * Creates the bottom panel with the info label and the edition buttons.
	 */
	private void createEditionPanel()
	{
		// Bottom bar: the status label fills the centre and the right-aligned button row sits
		// east.
		JPanel editionPanel = new JPanel(new BorderLayout());
		editionPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		// info panel
		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.setOpaque(false);
		infoLabel = new JLabel("");
		infoLabel.setFont(VCOFonts.STATUSBOLD);
		infoLabel.setForeground(VCOColors.GREENSTATUSTEXT);
		infoLabel.setOpaque(false);
		infoPanel.add(infoLabel);
		infoPanel.setBorder(VCONimbusBorders.EDITOR_PANEL_BUTTONS_PANEL_BORDER);
		editionPanel.add(infoPanel, BorderLayout.CENTER);
		
		// button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);
		buttonPanel.setBorder(VCONimbusBorders.EDITOR_PANEL_BUTTONS_PANEL_BORDER);
		editionPanel.add(buttonPanel, BorderLayout.EAST);
		
		// cancel button
		JButton button_cancel = UIUtils.createButton(action_CancelCurrent);	
		// Not focusable, so clicking cancel does not take the keyboard focus from the editor.
		button_cancel.setFocusable(false);
		button_cancel.setName(BT_CANCEL_NAME);
		buttonPanel.add(button_cancel);
		
		// revert button
		JButton button_revert = UIUtils.createButton(action_RevertCurrent);	
		button_revert.setName(BT_REVERT_NAME);
		buttonPanel.add(button_revert);
		
		// save not quit button
		JButton button_saveNoQuit = UIUtils.createButton(action_SaveNoQuitCurrent);
		button_saveNoQuit.setName(BT_SAVE_NO_QUIT_NAME);
		buttonPanel.add(button_saveNoQuit);
        // Menu-shortcut+S (Ctrl or Cmd, depending on the platform) fires save-and-continue from
        // anywhere in the focused window; menu-shortcut+Shift+S is bound below to save and quit.
        button_saveNoQuit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S,
        		java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "saveNoQuit");
        button_saveNoQuit.getActionMap().put("saveNoQuit", action_SaveNoQuitCurrent);

		// save button
		JButton button_save = UIUtils.createButton(action_SaveCurrent);
		button_save.setName(BT_SAVE_NAME);
		buttonPanel.add(button_save);
        button_save.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S,
        		java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK, false), "save");
        button_save.getActionMap().put("save", action_SaveCurrent);
        editionPanel.getActionMap().put("save", action_SaveCurrent);
        
		// add panel to main panel
		add(editionPanel, BorderLayout.SOUTH);
	}

	private JButton getActionButton(String title, String action, String icon) {
		JButton result = UIUtils.createLinkButton(title, action, icon, this);
		result.setActionCommand(action);
		return result;
	}

	/**
	 * Queued on the event thread, so focus is requested after the events already pending have been
	 * handled.
	 */
	public void start()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
		
	}
	
	protected void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
	}
	
	protected void processComponentKeyEvent(KeyEvent e)
	{
	}
	
	/**
	 * The previous editor is removed from CENTER first; editor must be non-null, because it is
	 * added directly.
	 */
	public void setEditionComponent(JComponent editor)
	{
		if (editionComponent != null)
			remove(editionComponent);
		
		editionComponent = editor;
		
		add(editionComponent, BorderLayout.CENTER);
	}
	
	public void add(Component comp, Object constraints)
	{
		super.add(comp, constraints);
	}
	
	public void remove(Component comp)
	{
		super.remove(comp);
	}
	
	public void removeAll()
	{
		super.removeAll();
	}
	


	/**
	 * Both save actions are always switched together, which is why isSaveAllowed can read only one
	 * of them.
	 */
	private void setSaveAllowed(boolean saveAllowed) {
		action_SaveCurrent.setEnabled(saveAllowed);
		action_SaveNoQuitCurrent.setEnabled(saveAllowed);
	}
	
	/**
	 * Updates the save actions and the info label from the given problem messages.
	 * @param messages The current problem messages.
	 */
	public void updateProblemStatus(List<ProblemMessage> messages) {
		// allow saving only if there are no problems
		setSaveAllowed(messages.isEmpty());
		// Example: three messages disable saving and show the first one's summary in red; an empty
		// list enables saving and clears the label. messages must not be null.
		if(!messages.isEmpty()) {
			// show the major warning
			infoLabel.setForeground(VCOColors.REDSTATUSTEXT);
			infoLabel.setText(messages.get(0).getSummary());
		} else {
			resetInfoLabel();
		}
	}
	
	/**
	 * Also false while a save is running, because the save actions disable themselves during it.
	 */
	public boolean isSaveAllowed() {
		return action_SaveCurrent.isEnabled();
	}

	/**
	 * Green is restored so that the next text set without a colour does not appear red.
	 */
	private void resetInfoLabel() {
		infoLabel.setForeground(VCOColors.GREENSTATUSTEXT);
		infoLabel.setText("");
	}
	
	private void infoSaving() {
		infoLabel.setForeground(VCOColors.GREENSTATUSTEXT);
		infoLabel.setText(frame.getResourceString("Saving"));
	}

}
