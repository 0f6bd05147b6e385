/*
 * Builds a modal dialog with a header for the title and a description or status message, a centre
 * area supplied by createDialogArea, and a right-aligned button bar. open() builds the UI lazily
 * on its first call. It then shows the dialog, which blocks because the dialog is modal, and
 * returns the id that close() recorded. Buttons are registered by id in buttonActions. The
 * "cancel" id also gets the Escape key and the window's close box, and "ok" becomes the root
 * pane's default button. Subclasses change the content, buttons, size and OK/Cancel behaviour by
 * overriding the protected hooks.
 */
package com.vmware.o11n.gui.dialogs;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class GenericDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final String BUTTON_CANCEL = "cancel";
	public static final String BUTTON_OK = "ok";

	/**
	 * Header format. %s is replaced with the title at argument 0 and the
	 * description at argument 1. E.g. specific Formatting for title:
	 * "<font size=+2>%s</font>"
	 */
	protected String defaultHeaderTextFormat = "<t>%s</t>\n\t<i>%s</i>";

	/**
	 * Header format in case a status message is present. %s is replaced with
	 * the title at argument 0 and the message to display at argument 1.
	 */
	protected String statusHeaderTextFormat = "<t>%s</t>\n\t<e>%s</e>";

	private String dialogTitle;
	private String description;
	private String message;
	/**
	 * Returned by open(); it stays null, or keeps an earlier value, if the dialog is hidden
	 * without going through close().
	 */
	private String closingButtonId;

	private AbstractAction defaultCancel;
	private AbstractAction defaultOk;
	/**
	 * Maps button id to its action; filled by createButton and read by the window-closing listener
	 * and the Escape binding.
	 */
	private Map<String, Action> buttonActions;

	private JComponent headerArea;
	private JComponent contentPane;
	private JPanel buttonPane;

	public GenericDialog(Frame frame) {
		super(frame, true);
		init();
	}

	public GenericDialog(Dialog dialog) {
		super(dialog, true);
		init();
	}

	private void init() {
		// Default actions delegate to the overridable performCancel/performOk, so subclasses
		// change behaviour without replacing the buttons.
		defaultCancel = new AbstractAction(BUTTON_CANCEL) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				performCancel();
			}
		};

		defaultOk = new AbstractAction(BUTTON_OK) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				performOk();
			}
		};

		buttonActions = new HashMap<String, Action>();
	}

	protected void createUI() {
		Container dialogContentPane = getContentPane();

		contentPane = new JPanel();
		contentPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		contentPane.setLayout(new BorderLayout());
		// Once assigned, contentPane marks the UI as built, so open() builds it only once.
		dialogContentPane.add(contentPane);

		// windowClosing event
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				Window w = event.getWindow();
				ActionEvent e = new ActionEvent(w,
						ActionEvent.ACTION_PERFORMED, BUTTON_CANCEL);
				// The close box runs the cancel action only if a button with id "cancel" was
				// created; otherwise open() returns whatever closingButtonId already held.
				if (buttonActions.containsKey(BUTTON_CANCEL))
					buttonActions.get(BUTTON_CANCEL).actionPerformed(e);
			}
		});

		headerArea = createHeader();
		// createHeader could not fill in the text because this field was not yet assigned, so the
		// header text is set here.
		updateHeaderText();
		contentPane.add(headerArea, BorderLayout.NORTH);

		JComponent dialogArea = createDialogArea();
		contentPane.add(dialogArea, BorderLayout.CENTER);

		// Must follow createDialogArea's addition; createButtons needs buttonPane, which
		// createButtonBar assigns first.
		createButtonBar(contentPane);

		// Size is set before centring, because centring uses the window's size.
		setSize(computeDialogSize());

		UIUtils.centerWindow(this);
	}

	protected Dimension computeDialogSize() {
		return contentPane.getPreferredSize();
	}

	protected JComponent createDialogArea() {
		return new JPanel();
	}

	/**
	 * Creates the read-only header area showing the dialog title and the
	 * description or status message.
	 * 
	 * @return the header area
	 */
	protected HyperTextArea createHeader() {
		HyperTextArea headerArea = new HyperTextArea();
		headerArea.setOpaque(false);

		headerArea.setEnabled(true);
		headerArea.setEditable(false);

		Border inBorder = new EmptyBorder(4, 4, 4, 4);
		Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border fullBorder = new CompoundBorder(outBorder, inBorder);

		headerArea.setBorder(fullBorder);
		// Clears any status message set before the UI existed; the update it triggers does nothing
		// yet, because the headerArea field is still null at this point.
		setHeaderStatusMessage(null);

		return headerArea;
	}

	/**
	 * Creates the button bar at the bottom of the given content pane and
	 * fills it with the dialog's buttons.
	 */
	protected void createButtonBar(Container contentPane) {
		buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPane.setOpaque(true);
		buttonPane.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		buttonPane.setBorder(VCONimbusBorders.TABLE_BORDER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		createButtons();
	}

	protected JButton createButton(String id, String title, Action action) {
		JButton button = UIUtils.createButton(title, id, null, action);

		buttonPane.add(button);
		// A duplicate id replaces the earlier action in the map, but both buttons stay in the
		// pane.
		buttonActions.put(id, action);
		
		if(BUTTON_CANCEL.equals(id)) {
			// Escape is bound with WHEN_IN_FOCUSED_WINDOW, so it fires wherever focus is in the
			// dialog; the binding reads the action stored just above.
			mapEscapeKeyToCancelButton(button);
		} else if(BUTTON_OK.equals(id)) {
			// As the root pane's default button, OK is triggered by Enter.
			getRootPane().setDefaultButton(button);
		}
		
		return button;
	}

	private void mapEscapeKeyToCancelButton(JButton button) {
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), BUTTON_CANCEL);
		button.getActionMap().put(BUTTON_CANCEL, buttonActions.get(BUTTON_CANCEL));
	}

	protected void performOk() {
		close(BUTTON_OK);
	}

	protected void performCancel() {
		close(BUTTON_CANCEL);
	}

	protected void createButtons() {
		// Cancel is added first, so in the right-aligned flow layout it sits to the left of OK.
		createButton(BUTTON_CANCEL, "Cancel", defaultCancel);
		createButton(BUTTON_OK, "OK", defaultOk);
	}

	protected JButton getButton(String id) {
		for (Component component : buttonPane.getComponents()) {
			// Assumes the pane holds only JButtons, and matches each button's action command
			// against the id.
			JButton button = (JButton) component;
			String buttonId = button.getModel().getActionCommand();
			if (id.equals(buttonId)) {
				return button;
			}
		}

		// Null when no button has that id.
		return null;
	}

	protected void setHeaderStatusMessage(String message) {
		this.message = message;
		updateHeaderText();
	}

	/**
	 * A non-null status message takes precedence over the description: title "Export" and message
	 * "Failed" give "<t>Export</t>\n\t<e>Failed</e>". A null description is formatted as "null".
	 */
	private void updateHeaderText() {
		// Before createUI runs, the setters only store their values.
		if (this.headerArea != null) {
			if (message != null) {
				((HyperTextArea) headerArea)
						.setText(String.format(statusHeaderTextFormat,
								dialogTitle, message));
			} else {
				((HyperTextArea) headerArea)
						.setText(String.format(defaultHeaderTextFormat,
								dialogTitle, description));
			}
		}
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
		updateHeaderText();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		updateHeaderText();
	}

	protected void close(String buttonId) {
		// Hiding the dialog ends the modal setVisible(true) call in open(), which then returns the
		// recorded id.
		setVisible(false);
		dispose();

		closingButtonId = buttonId;
	}

	public String open() {
		// Reopening reuses the built components, and closingButtonId is not reset between opens.
		if (contentPane == null)
			createUI();

		setVisible(true);

		return closingButtonId;
	}	

}
