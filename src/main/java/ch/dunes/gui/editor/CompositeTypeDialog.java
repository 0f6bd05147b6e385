/*
 * Modal dialog in which the user defines a composite type as a type name plus fields, and which
 * hands the result back as a string. The constructors build the UI first and then optionally
 * prefill the panel from an existing definition or its string form. Every change in the panel
 * reruns validateData. Its message shows in the header, and only a null message enables Define.
 * Define stores a new CompositeTypeDefinition. Cancel, Escape and closing the window clear it, and
 * callers read getResult once the modal setVisible(true) returns.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CompositeTypeDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private HyperTextArea headerArea;

	/**
	 * Set only by the define action and cleared by the cancel action; it stays null unless Define
	 * was pressed, so getResult reports null for every other way of closing.
	 */
	private CompositeTypeDefinition result;

	private final Action actionCancel = new AbstractAction("cancel", null) {
        private static final long serialVersionUID = 1L;
        
        public void actionPerformed(ActionEvent e) {
			CompositeTypeDialog.this.result = null;
			CompositeTypeDialog.this.setVisible(false);
			CompositeTypeDialog.this.dispose();
		}
	};

	private final Action actionDefine = new AbstractAction("define", null) {
        private static final long serialVersionUID = 1L;
        
        // Builds the definition from the panel's current name and fields; the action is only
        // enabled while the panel's last validateData returned null.
        public void actionPerformed(ActionEvent e) {
			String typeName = definitionPanel.getTypeName();
			result = new CompositeTypeDefinition(typeName, definitionPanel
					.getFields());
			CompositeTypeDialog.this.setVisible(false);
			CompositeTypeDialog.this.dispose();
		}
	};

	private CompositeTypeDefinitionPanel definitionPanel;

	/**
	 * A null string yields a null definition, which setInitialDefinition treats as an empty
	 * dialog; otherwise CompositeTypeDefinition.newInstance builds the definition from the string,
	 * as with the sample string in main.
	 */
	public CompositeTypeDialog(Frame owner, String existingType) {
		this(
				owner,
				existingType == null ? null : CompositeTypeDefinition
						.newInstance(existingType));
	}

	public CompositeTypeDialog(Dialog owner, String existingType) {
		this(
				owner,
				existingType == null ? null : CompositeTypeDefinition
						.newInstance(existingType));
	}

	public CompositeTypeDialog(Frame owner,
			CompositeTypeDefinition existingDefinition) {
		// Modal, so setVisible(true) blocks the caller until an action hides the dialog; createUI
		// must run before setInitialDefinition because that method writes into definitionPanel.
		super(owner, true);
		createUI();
		setInitialDefinition(existingDefinition);
	}

	private void setInitialDefinition(
			CompositeTypeDefinition existingDefinition) {
		if (existingDefinition != null) {
			definitionPanel.setTypeName(existingDefinition.name);
			definitionPanel.setFields(existingDefinition.fields);
		}
	}

	public CompositeTypeDialog(Dialog owner,
			CompositeTypeDefinition existingDefinition) {
		super(owner, true);
		createUI();
		setInitialDefinition(existingDefinition);
	}

	private void createUI() {
		final Container contentPane = getContentPane();
		contentPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		contentPane.setLayout(new BorderLayout());
		setTitle("Define Composite Type");
		// Closing through the window frame is routed to the cancel action, so result is cleared
		// exactly as with the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				Window w = event.getWindow();
				ActionEvent e = new ActionEvent(w, ActionEvent.ACTION_PERFORMED,
						"cancel");
				actionCancel.actionPerformed(e);
			}
		});

		createHeader(contentPane);
		definitionPanel = new CompositeTypeDefinitionPanel();
		contentPane.add(definitionPanel, BorderLayout.CENTER);
		createButtonBar(contentPane);
		setSize(350, 300);
		UIUtils.centerWindow(this);

		// Validation is hooked up only after definitionPanel exists, and the immediate
		// updateFormValidation sets the initial enabled state of Define.
		setupValidationTriggers();
		updateFormValidation();
		
		// Replaces the message just written by updateFormValidation with the default header text,
		// while Define keeps the enabled state computed above.
		setHeaderStatusMessage(null);
	}

	private void setupValidationTriggers() {
		definitionPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateFormValidation();
			}
		});
	}

	private void createHeader(Container contentPane) {
		headerArea = new HyperTextArea();
		headerArea.setOpaque(false);
		headerArea.setEnabled(true);
		headerArea.setEditable(false);
		Border inBorder = new EmptyBorder(4, 4, 4, 4);
		Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border fullBorder = new CompoundBorder(outBorder, inBorder);
		headerArea.setBorder(fullBorder);
		setHeaderStatusMessage(null);

		contentPane.add(headerArea, BorderLayout.NORTH);
	}

	/**
	 * A null message means the data is valid: the header shows the default subtitle and Define is
	 * enabled; any message disables Define and is shown instead.
	 */
	private void updateFormValidation() {
		String validationMessage = definitionPanel.validateData();

		setHeaderStatusMessage(validationMessage);
		actionDefine.setEnabled(validationMessage == null);
	}

	private void createButtonBar(final Container contentPane) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10,
				10));
		buttonPanel.setOpaque(true);
		buttonPanel.setBackground(VSOUIUtils.dunesControlBackground);
		buttonPanel.setBorder(VCONimbusBorders.TABLE_BORDER);
		final JButton defineButton = UIUtils.createButton("Define", "define",
				null, actionDefine);
		final JButton cancelButton = UIUtils.createButton("Cancel", "cancel",
				null, actionCancel);
		buttonPanel.add(cancelButton);
		buttonPanel.add(defineButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		// Escape anywhere in the focused window triggers cancel through the button's input and
		// action maps.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		cancelButton.getActionMap().put("cancel", actionCancel);
	}

	/**
	 * String form of the defined type, or null if the dialog was cancelled, closed or never
	 * confirmed.
	 */
	public String getResult() {
		return result != null ? result.toString() : null;
	}

	public void addCompositeTypeChangeListener(final CompositeTypeChangeListener l) {
		definitionPanel.addCompositeTypeChangeListener(l);
	}

	// ---------------------------------------------------
	// Header

	private void setHeaderStatusMessage(String message) {
		// A non-null message replaces the default subtitle inside the e tag of the HyperTextArea
		// markup; the title part is the same in both branches.
		if (message != null) {
			headerArea.setText(String.format(
					"<t>Define Composite Type</t>\n\t<e>%s</e>", message));
		} else {
			headerArea
					.setText("<t>Define Composite Type</t>\n\t<i>Define new composite type</i>");
		}
	}

	public static void main(String[] args) {
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 150, 150);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);

		CompositeTypeDialog dialog = new CompositeTypeDialog(
				mainF,
				"CompositeType(name:string,age:number,vm:VC:VirtualMachine)");

		// Blocks here because the dialog is modal; the result is printed after it closes, and then
		// the process exits.
		dialog.setVisible(true);
		System.out.println("Result : " + dialog.getResult());
		System.exit(0);
	}
}
