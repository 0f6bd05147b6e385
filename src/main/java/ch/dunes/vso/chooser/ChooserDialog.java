/*
 * A dialog shows an optional header, optional centre content and one button per given name, and
 * records in resultValue the int paired with the button pressed. Each constructor checks that
 * names and values are non-null, equally long and non-empty, builds the buttons, lays out the
 * window and packs it. windowAction maps a button to the value at the same index in returnValues,
 * while a title-bar close and Escape set -1. showChooser shows the dialog and returns resultValue;
 * the static run*Dialog helpers instead build a DunesDialog2, centre it on screen and return its
 * resultValue.
 */
package ch.dunes.vso.chooser;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This is the common dialog used in the application to display panel or body elements
 */
public class ChooserDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * This variable has the resulting choosed value, after show() method completes his execution
	 */
	public int resultValue = ChooserDialog.DEFAULT_RESULT_VALUE;

	/**
	 * If set, this component gets focus when the window first opens and is then cleared, so it is
	 * requested only once.
	 */
	private Component initialFocusOwner = null;

	private JButton[] buttons = null;

	/**
	 * Parallel to buttons: pressing buttons[i] makes resultValue equal returnValues[i].
	 */
	private int[] returnValues = null;

	/**
	 * Dialog content
	 */
	private Component content;

	private HyperTextArea headerArea;

	/**
	 * An action command equal to DEFAULT_ACTION marks a close request, which windowAction maps to
	 * DEFAULT_RESULT_VALUE.
	 */
	private static String DEFAULT_ACTION = "cmd.action.cancel";

	private static int DEFAULT_RESULT_VALUE = -1;

	/**
	 * Close window action
	 */
	private Action actionCancel = new AbstractAction("cancel", null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			resultValue = DEFAULT_RESULT_VALUE;
			ChooserDialog.this.setVisible(false);
			ChooserDialog.this.dispose();
		}
	};

	/**
	 * Creates a new chooser dialog
	 */
	public ChooserDialog(Frame parent, boolean modal, String[] names, int[] values) {
		super(parent, modal);
		// For example, names {"Cancel", "OK"} with values {1, 2} pass, while empty arrays or
		// arrays of lengths 2 and 3 throw IllegalArgumentException before any button is built.
		if (names == null || values == null) {
			throw new IllegalArgumentException("Names or values cannot be null !!!");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("Names and values array must have the same length !!!");
		}
		if (names.length == 0) {
			throw new IllegalArgumentException("Names or values length == 0");
		}
		setButtonNames(names);
		setButtonValues(values);
		initComponents();
		pack();
	}

	/**
	 * Creates a new chooser dialog
	 */
	public ChooserDialog(Application app, boolean modal, String[] names, int[] values) {
		// initComponents later sets the title to "Dunes", replacing any title set here.
		setModal(modal);
		
		// take icon and title from the default application, if any
		if(Application.getDefaultApplication() != null) {
			setIconImage(Application.getDefaultApplication().getApplicationIcon().getImage());
			setTitle(Application.getDefaultApplication().getApplicationTitle());
		}
		if (names == null || values == null) {
			throw new IllegalArgumentException("Names or values cannot be null !!!");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("Names and values array must have the same length !!!");
		}
		if (names.length == 0) {
			throw new IllegalArgumentException("Names or values length == 0");
		}
		setButtonNames(names);
		setButtonValues(values);
		initComponents();
		pack();
	}

	/**
	 * Creates a new chooser dialog
	 */
	public ChooserDialog(Dialog parent, boolean modal, String[] names, int[] values) {
		super(parent, modal);
		if (names == null || values == null) {
			throw new IllegalArgumentException("Names or values cannot be null !!!");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("Names and values array must have the same length !!!");
		}
		if (names.length == 0) {
			throw new IllegalArgumentException("Names or values length == 0");
		}
		setButtonNames(names);
		setButtonValues(values);
		initComponents();
		pack();
	}

	@Override
	public void pack() {
		super.pack();
		int w = this.getWidth();
		int h = this.getHeight();
		this.setSize(w + 20, h);
	}

	/**
	 *
	 * @param names
	 */
	private void setButtonNames(String[] names) {
		this.buttons = new JButton[names.length];
		for (int t = 0; t < names.length; t++) {
			buttons[t] = getCommonButton(names[t], t);
		}
	}

	/**
	 *
	 * @param values
	 */
	private void setButtonValues(int[] values) {
		returnValues = values;
	}

	/**
	 * Creates one of the dialog buttons
	 * @param name the button label
	 * @param pos the button position
	 * @return the button
	 */
	private JButton getCommonButton(String name, int pos) {
		// Button t gets command "cmd.pos.t", but windowAction identifies buttons by object
		// identity, not by this command.
		String cmd = "cmd.pos." + pos;
		JButton result = UIUtils.createButton(name, cmd, null, this);
		// The mnemonic is the first character of the label, so an empty name throws
		// StringIndexOutOfBoundsException.
		result.setMnemonic(name.charAt(0));
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		return result;
	}

	private void initComponents() {
		setResizable(false);
		Container mainC = getContentPane();
		mainC.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		mainC.setLayout(new BorderLayout());
		setTitle("Dunes");
		getAccessibleContext().setAccessibleDescription("Dunes dialog frame");

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent event) {
				if (initialFocusOwner != null) {
					initialFocusOwner.requestFocus();
					initialFocusOwner = null;
				}
			}

			@Override
			public void windowClosing(WindowEvent event) {
				Window w = event.getWindow();
				// A close is turned into a DEFAULT_ACTION event so that it follows the same path
				// as a button press and yields -1.
				ActionEvent e = new ActionEvent(w, 10, DEFAULT_ACTION);
				windowAction(e);
			}
		});

		headerArea = new HyperTextArea();
		headerArea.setOpaque(false);
		// Disabled and not editable, so the header only displays text and takes no input.
		headerArea.setEnabled(false);
		headerArea.setEditable(false);
		Border inBorder = new EmptyBorder(4, 4, 4, 4);
		Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border fullBorder = new CompoundBorder(outBorder, inBorder);
		headerArea.setBorder(fullBorder);

		mainC.add(headerArea, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(true);
		buttonPanel.setBackground(VSOUIUtils.dunesControlBackground);
		for (int t = 0; t < buttons.length; t++) {
			buttonPanel.add(buttons[t]);
		}

		mainC.add(buttonPanel, BorderLayout.SOUTH);
		// Escape is bound on the first button for the whole window and runs actionCancel, so it
		// yields -1 rather than values[0].
		buttons[0].getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		buttons[0].getActionMap().put("cancel", actionCancel);
	}

	/**
	 * Find the index:th of the button array
	 * @param button to be find
	 * @return >=0 if button is in array, otherwise -1
	 */
	private int getIndexOfButton(JButton button) {
		for (int t = 0; t < buttons.length; t++) {
			if (buttons[t] == button) {
				return t;
			}
		}
		return -1;
	}

	/**
	 * Central button action
	 * @param event
	 */
	private void windowAction(ActionEvent event) {
		// DEFAULT_ACTION is checked first, then the source button. With names {"Cancel Panel", "Do
		// it"} and values {1, 2}, pressing "Do it" finds index 1 and sets 2, and closing the
		// window sets -1. Any other source leaves resultValue unchanged, but the dialog still
		// closes.
		String cmd = event.getActionCommand();
		Object src = event.getSource();
		if (cmd.equals(DEFAULT_ACTION)) {
			this.resultValue = DEFAULT_RESULT_VALUE;
		} else if (src instanceof JButton) {
			int index = getIndexOfButton((JButton) src);
			if (index != -1) {
				this.resultValue = returnValues[index];
			} else {
				this.resultValue = DEFAULT_RESULT_VALUE;
			}
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 *
	 * @param value
	 */
	public void setHeaderText(String value) {
		this.headerArea.setText("<T>" + value + "<T>");
	}

	/**
	 * Shows the chooser dialog
	 * @return the resultValue getted
	 */
	public int showChooser() {
		// For a modal dialog, show() blocks until something hides it, so the returned value
		// reflects the user's choice; a modeless dialog returns at once with the current value.
		this.show();
		return resultValue;
	}

	/**
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param iconPath
	 * @return
	 */
	public static int runSuccessDialog(Frame parent, String title, String header, String body, String iconPath, String names[], int values[]) {
		// Always uses the fixed success icon; iconPath is not read.
		DunesDialog2 dialog = new DunesDialog2(parent, true, names, values);
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_ok.png");
		dialog.pack();
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = dialog.getSize();
		// Centres on screen: on a 1920 px wide screen, a 400 px wide dialog gets x = 960 - 200 =
		// 760.
		int x = (int) (s.getWidth() / 2.0) - (int) (d.getWidth() / 2.0);
		int y = (int) (s.getHeight() / 2.0) - (int) (d.getHeight() / 2.0);
		dialog.setLocation(x, y);
		dialog.show();
		return dialog.resultValue;
	}

	/**
	 *
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param iconPath
	 * @return
	 */
	public static int runQuestionDialog(Frame parent, String title, String header, String body, String iconPath, String names[], int values[]) {
		DunesDialog2 dialog = new DunesDialog2(parent, true, names, values);
		dialog.setText(title, header, body);
		// Same as runSuccessDialog except that the icon comes from iconPath.
		dialog.setImage(iconPath);
		dialog.pack();
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = dialog.getSize();
		int x = (int) (s.getWidth() / 2.0) - (int) (d.getWidth() / 2.0);
		int y = (int) (s.getHeight() / 2.0) - (int) (d.getHeight() / 2.0);
		dialog.setLocation(x, y);
		dialog.show();
		return dialog.resultValue;
	}

	public static int runErrorDialog(Frame parent, String title, String header, String body, String iconPath, String names[], int values[]) {
		DunesDialog2 dialog = new DunesDialog2(parent, true, names, values);
		dialog.setText(title, header, body);
		dialog.setImage(iconPath);
		dialog.pack();
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = dialog.getSize();
		int x = (int) (s.getWidth() / 2.0) - (int) (d.getWidth() / 2.0);
		int y = (int) (s.getHeight() / 2.0) - (int) (d.getHeight() / 2.0);
		dialog.setLocation(x, y);
		dialog.show();
		return dialog.resultValue;
	}

	/**
	 * MAIN for testing
	 */
	public static void main(String[] args) {
		// Test harness: opens a small frame, shows a modal DunesDialog2 with two buttons, prints
		// its result and exits.
		JFrame frame = new JFrame() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(200, 100);
			}
		};
		frame.setTitle("Debugging frame");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.show();
		String[] names = { "Cancel Panel", "Do it" };
		int[] values = { 1, 2 };
		DunesDialog2 dialog = new DunesDialog2(frame, true, names, values);
		dialog.setText("title test", "header test", "Simple text body with a lot of text to check pack method");
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png");
		dialog.setLocation(100, 100);
		dialog.pack();
		dialog.show();
		System.out.println("Finish");
		System.out.println("RESULT : " + dialog.resultValue);
		System.exit(0);
	}

	/**
	 * @return the content
	 */
	public Component getContent() {
		return content;
	}

	/**
	 * @param component the content to set
	 */
	public void setContent(Component component) {
		this.content = component;
		// Content goes in the centre, between the header and the button row; the dialog is not
		// repacked here, so its size is left as it was.
		this.getContentPane().add(component, BorderLayout.CENTER);
	}

	/**
	 * Dispose the dialog setting the result value to the given parameter
	 * @param i
	 */
	public void disposeWithValue(int i) {
		// Lets the content close the dialog with its own value; a modal showChooser then returns
		// i.
		resultValue = i;
		dispose();
	}

	/**
	 * @param i
	 * @param b
	 */
	public void setActionEnabled(int i, boolean b) {
		// Indexes past the last button are ignored, but a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (i < buttons.length) {
			buttons[i].setEnabled(b);
		}
	}

}
