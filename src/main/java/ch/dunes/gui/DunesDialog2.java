package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Modal message dialog whose result is the return value paired with the pressed button, or -1 when
 * it is closed through the window frame or the cancel command.
 */
public class DunesDialog2 extends JDialog 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initial focus owner
	 */
	private Component initialFocusOwner = null;
	
	/**
	 * Dialog buttons
	 */
	private JButton[] buttons = null;
	/**
	 * Return values of the buttons
	 */
	private int[] returnValues = null;
	/**
	 * Result of the dialog, default -1
	 */
	public int resultValue = DEFAULT_RESULT_VALUE;
	/**
	 * Image space
	 */
	private JLabel imageLabel = null;
	/**
	 * Header text
	 */
	private JLabel headerLabel = null;
	/**
	 * Content text
	 */
	private JTextArea contentTextArea = null;
	/**
	 * Right Panel
	 */
	private JPanel rightC;
	/**
	 * Center Panel
	 */
	private JPanel centerPanel;
	/**
	 * Action command used when the window is closed
	 */
	private static String DEFAULT_ACTION = "cmd.action.cancel";
	/**
	 * value on window closed
	 */
	private static int DEFAULT_RESULT_VALUE = -1;
	
	/**
	 * Constructor of dunes dialog
	 * @param parent
	 * @param modal
	 * @param names names of buttons
	 * @param values return value of the buttons
	 */
	public DunesDialog2(Frame parent, boolean modal, String[] names, int[] values) 
	{
		// Only this constructor accepts empty arrays; the dialog then has no buttons and no
		// initial focus owner.
		super(parent, modal);

		if (names == null || values == null) {
			throw new IllegalArgumentException("Names or values cannot be null !!!");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("Names and values array must have the same length !!!");
		}
		setButtonNames(names);
		setButtonValues(values);
		initComponents();
		pack();
	}
	
	/**
	 * Constructor of dunes dialog
	 * @param dialog
	 * @param modal
	 * @param names names of buttons
	 * @param values return value of the buttons
	 */
	public DunesDialog2(Dialog dialog, boolean modal, String[] names, int[] values) 
	{
		super(dialog, modal);

		if (names == null || values == null) {
			throw new IllegalArgumentException("Names or values cannot be null !!!");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("Names and values array must have the same length !!!");
		}
		// The Dialog-parent constructor rejects zero buttons, unlike the Frame-parent one.
		if (names.length== 0) {
			throw new IllegalArgumentException("Names or values length == 0");
		}
		setButtonNames(names);
		setButtonValues(values);
		initComponents();
		pack();
	}
	
	/**
	 * Sets the names of the buttons
	 * @param names
	 */
	private void setButtonNames(String[] names) {
		buttons = new JButton[names.length];
		for (int t=0; t<names.length; t++) {
			// Each button gets the command "cmd.pos.<index>", so the button with index 2 has
			// "cmd.pos.2".
			buttons[t] = getCommonButton(names[t], t);
		}
	}
	/**
	 * Sets the return values of the buttons
	 * @param values
	 */
	private void setButtonValues(int[] values) {
		// The caller's array is kept as given, not copied; later changes to it change the returned
		// values.
		this.returnValues = values;
	}
	
	/**
	 * Set the image of the dialog, if path = null then no image is set
	 * @param path
	 */
	public void setImage(String path)
	{
		if (path != null) {
			Icon i = UIUtils.getIconImage(this, path);
			if (i == null) {
				// Falls back to the question icon when the requested resource cannot be loaded.
				i = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/ui/icons/msg_question.png");
			}
			imageLabel.setIcon(i);
		} else {
			imageLabel.setIcon(null);
		}
	}
	
	/**
	 * Sets the texts
	 * @param title
	 * @param header
	 * @param bodyText
	 */
	public void setText(String title, String header, String bodyText)
	{
		setTitle(title);
		headerLabel.setText(header);
		contentTextArea.setText(bodyText);
	}
	
	public void setHeaderText(String value) {
		this.headerLabel.setText(value);
	}
	
	/**
	 * Creates a common button
	 * @param name
	 * @param pos
	 * @return
	 */
	private JButton getCommonButton(String name, int pos)
	{
		String cmd = "cmd.pos." + pos;
		
		JButton result = UIUtils.createButton(name, cmd, null, this);
		// An empty name throws StringIndexOutOfBoundsException here, since both the mnemonic and
		// the key binding use the first character.
		result.setMnemonic(name.charAt(0));
		result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
	
		// Pressing the first letter of the name while this button has focus clicks it, bound
		// through its action command.
		result.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(name.charAt(0), 0), result.getActionCommand());
		result.getActionMap().put(result.getActionCommand(), new AbstractAction(){
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				result.doClick();				
			}
		});
		
		return result;
	}
	

	/**
	 * Before the show clear the dialog reference
	 */
	@Override
	public void show() {
		// Clears the dialogs held by ProcessDialog before showing; with a modal dialog
		// super.show() blocks until the dialog is hidden.
		ProcessDialog.clearDialogs();
		super.show();
	}
	
	/**
	 * Initialize the components
	 */
	private void initComponents() 
	{
		setResizable(false);
		
		Container mainC = this.getContentPane();
		mainC.setLayout(new BorderLayout());
		
		// contents for border
		JPanel contents = new JPanel(new BorderLayout());
		contents.setBackground(VCOColors.POPUP.BACKGROUND);
		contents.setOpaque(true);
		contents.setBorder(BorderFactory.createLineBorder(VCOColors.POPUP.BORDER, 1));
		mainC.add(contents);
		
		rightC = new JPanel(new BorderLayout());
		rightC.setOpaque(false);
		contents.add(rightC, BorderLayout.CENTER);

		// .. Frame Properties
		setUndecorated(false);
		setTitle ( "Dunes" );
		getAccessibleContext().setAccessibleDescription("Dunes dialog frame");
		
		//..Add listeners to the component
		this.addWindowListener( new WindowAdapter() {
			// Called when dialog is visible
			public void windowOpened (WindowEvent event) {
				// Focus is requested only once, on the first open, and the reference is then
				// dropped.
				if (initialFocusOwner != null) {
					initialFocusOwner.requestFocus();
					initialFocusOwner = null;
				}
			}	
			// Called when dialog is closing
			public void windowClosing(WindowEvent event) {
				
				Window w = event.getWindow();
				// With DO_NOTHING_ON_CLOSE the close box leaves resultValue unchanged and the
				// dialog stays open.
				if (getDefaultCloseOperation() != JDialog.DO_NOTHING_ON_CLOSE) {					
				    // The close box is routed through the cancel command, so resultValue becomes
				    // -1.
				    ActionEvent e = new ActionEvent(w, 10, DEFAULT_ACTION);
				    windowAction(e);
				}
			}
		});
		
		// Image Panel
		imageLabel = new JLabel();
		imageLabel.setIcon(null);
		// Fixed 104 x 104 slot keeps the text column aligned whether or not an icon is set.
		imageLabel.setPreferredSize(new Dimension(104, 104));
		imageLabel.getAccessibleContext().setAccessibleName("Dialog image");
		imageLabel.setOpaque(false);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contents.add(imageLabel, BorderLayout.WEST);
		
		// Component Layout
		headerLabel = new JLabel();
		headerLabel.setText("header");
		headerLabel.setFont(VCOFonts.TITLEBOLD);
		headerLabel.setForeground(VCOColors.POPUP.TITLE);
		headerLabel.setOpaque(false);
		Border headerB = BorderFactory.createEmptyBorder(4 ,10, 10, 10);
		headerLabel.setBorder(headerB);
		rightC.add(headerLabel, BorderLayout.NORTH);
		
		contentTextArea = new JTextArea();
		contentTextArea.setEditable(false);
		contentTextArea.setText("content area");
		contentTextArea.setOpaque(false);
		contentTextArea.setFont(UIUtils.getNormalTextFont());
		contentTextArea.setForeground(VCOColors.POPUP.DESCRIPTION);
		contentTextArea.setBackground(VCOColors.POPUP.BACKGROUND);
		contentTextArea.getAccessibleContext().setAccessibleName("Main body text");

		Border outB = new EmptyBorder(0, 0, 0, 0);
		Border intB = BorderFactory.createEmptyBorder(0, 10, 10, 10);
		Border textBorder = BorderFactory.createCompoundBorder(outB, intB);
		
		 // Input Text Area.
		JScrollPane scroll = new JScrollPane(contentTextArea);
		scroll.setBorder(textBorder);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);

		centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);
		centerPanel.add(scroll, BorderLayout.CENTER);
		rightC.add(centerPanel, BorderLayout.CENTER);
		
		// Button Panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);
		for (int t=0; t<buttons.length; t++) {
			buttonPanel.add(buttons[t]);
		}
		
		rightC.add(buttonPanel, BorderLayout.SOUTH);
		
		// First component is initialFocusOwner
		if (buttons.length > 0) {
			// By default the first button gets focus on opening; callers can override this before
			// show.
			initialFocusOwner = buttons[0];
		}
	}
	
	/**
	 * Get index of button
	 * @param button
	 * @return
	 */
	private int getIndexOfButton(JButton button) {
		for (int t=0; t<buttons.length; t++) {
			if (buttons[t] == button) {
				return t;
			}
		}
		return -1;
	}
	
	private void windowAction(ActionEvent event) {
		
		String cmd = event.getActionCommand();
		Object src = event.getSource();
		
		// The cancel command wins over the source, so a button with that command also yields -1.
		if (cmd.equals(DEFAULT_ACTION)) {
			resultValue = DEFAULT_RESULT_VALUE;
		} else if (src instanceof JButton) {
			int index = getIndexOfButton((JButton)src);
			if (index != -1) {
				// The value is looked up by the button's position, which matches the index in the
				// values array.
				resultValue = returnValues[index];
			} else {
				resultValue = DEFAULT_RESULT_VALUE;
			}
		}
		// Hiding the dialog ends the blocking show() call, so callers read resultValue after this.
		this.setVisible(false);
		this.dispose();
	}
	
	public Component getInitialFocusOwner() {
		return initialFocusOwner;
	}
	/**
	 * Sets the component which will have the focus at opening
	 * @param initialFocusOwner
	 */
	public void setInitialFocusOwner(Component initialFocusOwner) {
		this.initialFocusOwner = initialFocusOwner;
	}
	
	/**
	 * Set an additional content component in center panel
	 * @param cmp
	 */
	public void setContentComponent(Component cmp) {
		// Replaces the default scroll pane holding the body text, so setText no longer shows it.
		centerPanel.removeAll();
		centerPanel.add(cmp);
	}
	
	// #################################################################
	// STATIC METHODS
	
	/**
	 * Success dialog
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @return
	 */
	public static int runSuccessDialog(Window parent, String title, String header, String body, String[] bNames, int[] values) 
	{
		DunesDialog2 dialog = null;
		// A parent that is neither Frame nor Dialog, including null, gives an unowned dialog.
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame)parent, true, bNames, values);
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, bNames, values);
		} else {
			dialog = new DunesDialog2((Frame)null, true, bNames, values);
		}
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_ok.png" );
		dialog.pack();
		UIUtils.centerWindow(dialog);
		// Blocks until a button or the close box hides the dialog, because the dialog is modal.
		dialog.show();
		return dialog.resultValue;
	}
	
	/**
	 * Question dialog first button is the default focus component
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @return
	 */
	public static int runQuestionDialog(Window parent, String title, String header, String body, String[] bNames, int[] values) 
	{
		return runQuestionDialog(parent, title, header, body, bNames, values, 0, null);
	}
	
	/**
	 * Question dialog
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @param initialFocusOwner
	 * @return
	 */
	public static int runQuestionDialog(Window parent, String title, String header, String body,  String[] bNames, int[] values, int initialFocusOwner) 
	{
		return runQuestionDialog(parent, title, header, body, bNames, values, initialFocusOwner, null);
	}
	
	/**
	 * Question dialog with initial focus owner
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @param initialFocusOwner
	 * @param doNotShowAgainAction optional action for do not show again checkbox
	 * @return
	 */
	public static int runQuestionDialog(Window parent, String title, String header, String body,  String[] bNames, int[] values, int initialFocusOwner, Action doNotShowAgainAction) 
	{	
		DunesDialog2 dialog = null;
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame)parent, true, bNames, values);
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, bNames, values);
		} else {
			dialog = new DunesDialog2((Frame)null, true, bNames, values);
		}

		if (doNotShowAgainAction != null) {
			JCheckBox checkBox = new JCheckBox(doNotShowAgainAction);
			checkBox.setFont(UIUtils.getNormalTextFont());
			checkBox.setForeground(VCOColors.POPUP.DESCRIPTION);
			// The checkbox shares the center panel with the body text, placed below it.
			dialog.centerPanel.add(checkBox, BorderLayout.SOUTH);
		}
		
		dialog.setAlwaysOnTop(true);
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png" );
		// initialFocusOwner is a button index; a value outside 0..bNames.length-1 throws
		// ArrayIndexOutOfBoundsException.
		dialog.setInitialFocusOwner(dialog.buttons[initialFocusOwner]);
		
		dialog.pack();
		UIUtils.centerWindow(dialog);
		dialog.show();

		return dialog.resultValue;
	}
	
	/**
	 * Question dialog with radio buttons
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param OkButton
	 * @param options
	 * @param values
	 * @return
	 */
	public static int runRadioButtonQuestionDialog(Window parent, String title, String header, String body, String OkButton, String[] options, int[] values) 
	{
		DunesDialog2 dialog = null;
		if (parent instanceof Frame) {
			// One button whose value 0 is ignored; the result comes from the selected radio
			// button.
			dialog = new DunesDialog2((Frame)parent, true, new String[] {OkButton}, new int[] {0});
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, new String[] {OkButton}, new int[] {0});
		} else {
			dialog = new DunesDialog2((Frame)null, true, new String[] {OkButton}, new int[] {0});
		}
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png" );
		
		final ButtonGroup group = new ButtonGroup();
		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		pnl.setOpaque(false);
		for (String name: options) {
			JRadioButton btn = new JRadioButton(name);
			btn.setBorder(new EmptyBorder(2, 2, 2, 2));
			btn.setFont(UIUtils.getNormalTextFont());
			btn.setForeground(VCOColors.POPUP.DESCRIPTION);
			group.add(btn);
			pnl.add(btn);
		}
		JPanel content = new JPanel(new BorderLayout());
		content.setOpaque(false);
		// The center panel is moved into a wrapper that also holds the radio buttons, and the
		// wrapper takes the center slot of rightC.
		content.add(dialog.centerPanel);
		content.add(pnl, BorderLayout.SOUTH);
		dialog.rightC.add(content);
		
		dialog.setInitialFocusOwner(dialog.buttons[0]);
		
		dialog.pack();
		UIUtils.centerWindow(dialog);
		
		//Select always the first button
		group.getElements().nextElement().setSelected(true);
		dialog.show();
		Enumeration<AbstractButton> btnEnum = group.getElements();
		int index = 0;
		while (btnEnum.hasMoreElements()) {
			// Returns the value at the selected option's position, so options and values must line
			// up; closing the dialog still returns the selected option's value, not -1.
			if (group.isSelected(btnEnum.nextElement().getModel())) {
				return values[index];
			}
			index++;
		}
		// Reached only when nothing is selected, which does not happen after the first option was
		// preselected.
		return values[0];
	}
	
	/**
	 * Error dialog
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @return
	 */
	public static int runErrorDialog(Window parent, String title, String header, String body, String[] bNames, int[] values) 
	{
		DunesDialog2 dialog = null;
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame)parent, true, bNames, values);
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, bNames, values);
		} else {
			dialog = new DunesDialog2((Frame)null, true, bNames, values);
		}
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_error.png" );
		
		dialog.pack();
		UIUtils.centerWindow(dialog);
		dialog.show();
		return dialog.resultValue;
	}
	
	/**
	 * Warning dialog
	 * @param parent
	 * @param title
	 * @param header
	 * @param body
	 * @param bNames
	 * @param values
	 * @return
	 */
	public static int runWarningDialog(Window parent, String title, String header, String body, String[] bNames, int[] values) 
	{
		DunesDialog2 dialog = null;
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame)parent, true, bNames, values);
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, bNames, values);
		} else {
			dialog = new DunesDialog2((Frame)null, true, bNames, values);
		}
		dialog.setText(title, header, body);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_warning.png" );
		
		dialog.pack();
		UIUtils.centerWindow(dialog);
		dialog.show();
		return dialog.resultValue;
	}
	
	/**
	 * Info dialog
	 * @param parent
	 * @param title
	 * @param header
	 * @param text
	 * @param actions
	 * @param options
	 * @return
	 */
	public static int runInfoDialogDialog(Window parent, String title, String header, String text, String[] actions, int[] options)
	{
		DunesDialog2 dialog = null;
		if (parent instanceof Frame) {
			dialog = new DunesDialog2((Frame)parent, true, actions, options);
		} else if (parent instanceof Dialog) {
			dialog = new DunesDialog2((Dialog)parent, true, actions, options);
		} else {
			// Uses a Dialog cast for the unowned case, so an empty button array is rejected here.
			dialog = new DunesDialog2((Dialog)null, true, actions, options);
		}
		dialog.setText(title, header, text);

		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_info.png" );

		dialog.pack();

		// Place it at the center.
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = dialog.getSize();
		// Centers on the whole screen: a 1920 x 1080 screen and a 400 x 200 dialog give (760,
		// 440).
		int x = (int)(s.getWidth() / 2.0) - (int)(d.getWidth() / 2.0);
		int y = (int)(s.getHeight() / 2.0) - (int)(d.getHeight() / 2.0);
		dialog.setLocation(x, y);
		
		dialog.show();
		return dialog.resultValue;
	}

	// #####################################
	// DEBUG FUNCTIONS

	/**
	 * Main debug function
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame() {
			public Dimension getPreferredSize() {
				return new Dimension(200, 100);
			}
		};
		frame.setTitle("Debugging frame");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.show();

		// add data
		String[] names = {"Cancel Panel", "Do it"};
		int[] values = {1, 2};
		DunesDialog2 dialog = new DunesDialog2(frame, true,names, values);
		dialog.setText("title test", "header test", "Simple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method\nSimple text body with a lot of text to check pack method");
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png");
		dialog.setLocation(100, 100);
		dialog.pack();
		dialog.show();
		// Exits once the modal dialog closes, whichever button was pressed.
		System.exit(0);
	}

}
