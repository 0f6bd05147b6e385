/*
 * Edits a secret string in a password field backed by a ValidatedDocument, which reports
 * validation errors back through setDocumentError. setupEditor evaluates the qualifier values and
 * keeps the last TQDefaultValue, which fills the field only while it is empty. Because
 * VALIDATE_ON_CHANGE is false, ActionListeners are notified on focus loss, on Enter, and on each
 * key release while sensitiveToKeyPress is set. refresh shows an error toolbar icon whenever
 * errorString is non-null, and clicking that icon pops up a label with the message.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

/**
 * Editor for secret strings, shown in a password field.
 */
public class SecureStringEditor extends JPanel implements FactoryEditor,
		InputValidationDelegate, KeyboardInputEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * With this false, the constructor registers focus, action and key listeners rather than a
	 * document listener.
	 */
	private static boolean VALIDATE_ON_CHANGE = false;

	/**
	 * The default value taken from the qualifier values.
	 */
	private Object defaultValue;
	/**
	 * TypeQualifierValues to apply at initialization time.
	 */
	private final Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();

	private IVSOFactoryClient factory;
	private String noSetText;

	private Map<String, ?> ognlMap;

	/**
	 * The field holding the secret.
	 */
	protected JPasswordField passwordField;

	/**
	 * The component to display errors.
	 */
	private JComponent errorComponent;

	/**
	 * The text of the current error.
	 */
	private String errorString = null;

	/**
	 * The document use by this editor. Used to validate input against multiple
	 * TypeQualifiers.
	 */
	private final ValidatedDocument inputDocument;
	/**
	 * Captured after updateComponentTreeUI so getComponent can restore the size-variant
	 * look-and-feel border after it has been removed.
	 */
	private final Border border;
	private boolean sensitiveToKeyPress = true;

	public SecureStringEditor(String size) {
		super(new BorderLayout());
		this.setOpaque(false);
		// The error toolbar is added east first; the password field is added last, into the
		// center.
		setupErrorComponent();
		// The document receives this editor as its InputValidationDelegate.
		inputDocument = new ValidatedDocument(this);
		passwordField = UIUtils.createPasswordField();
		passwordField.putClientProperty("JComponent.sizeVariant", size);
		SwingUtilities.updateComponentTreeUI(passwordField);
		border = passwordField.getBorder();
		passwordField.setFont(UIUtils.getNormalTextFont());
		passwordField.setForeground(UIUtils.dunesGrayText);
		passwordField.setDocument(inputDocument);
		if (VALIDATE_ON_CHANGE) {
			passwordField.getDocument().addDocumentListener(
					new DocumentListener() {

						public void insertUpdate(DocumentEvent e) {
							// Changes fire only when the editor has a parent that is not a JTable.
							if (getParent() != null
									&& !(getParent() instanceof JTable)) {
								fireActionPerformed();
							}
						}

						public void removeUpdate(DocumentEvent e) {
							if (getParent() != null
									&& !(getParent() instanceof JTable)) {
								fireActionPerformed();
							}
						}

						public void changedUpdate(DocumentEvent e) {
							if (getParent() != null
									&& !(getParent() instanceof JTable)) {
								fireActionPerformed();
							}
						}

					});
		} else {
			passwordField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					fireActionPerformed();
				}
			});

			passwordField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					fireActionPerformed();
				}

			});
			// Fires on every key release, including navigation keys, unless
			// setSensitiveToKeyPress(false) was called.
			passwordField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (sensitiveToKeyPress) {
						fireActionPerformed();
					}

				}

			});

		}

		add(passwordField);
	}

	/**
	 * The editing is finished.
	 */
	public void endEdition() {
		repaint();
	}

	/**
	 * Returns the component representing this editor.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {
		if (!editableMode) {

			passwordField.setOpaque(false);

		} else {

			passwordField.setOpaque(true);
		}
		if (hasBorder) {
			passwordField.setBorder(border);
		} else {
			passwordField.setBorder(null);
		}

		// A selected field is forced opaque so the selection color paints even in non-editable
		// mode.
		if (isSelected) {
			passwordField.setOpaque(true);
			passwordField.setBackground(UIUtils.dunesBlueSelection);
		} else {
			passwordField.setBackground(UIUtils.dunesControlBackground);
		}

		return this;
	}

	/**
	 * Sets the value of the editor.
	 */
	public void setEditorValue(Object val) {
		setEditorValue(val, true);
	}

	/**
	 * null falls back to the default value, NULL_OBJECT becomes empty, and anything else is
	 * converted with toString; for example, null with no default gives "".
	 */
	private void setEditorValue(Object val, boolean validate) {
		if (val == null) {
			val = defaultValue;
		}
		if (val == TypeConverter.NULL_OBJECT) {

			val = null;
		}
		if (val != null) {
			val = val.toString();
		} else {
			val = "";
		}
		passwordField.setText((String) val);
		if (validate) {
			// Validates the exact string just placed in the field and updates the error icon.
			errorString = validateInput((String) val);
			refresh();
		}
	}

	public void setEditable(boolean f) {
		// On macOS the field is also enabled or disabled, with opacity and background switched;
		// elsewhere only editability changes.
		if (UIUtils.isMacOs()) {
			passwordField.setDisabledTextColor(UIUtils.dunesGrayText);
			passwordField.setOpaque(!f);
			passwordField.setBackground(f ? UIUtils.dunesControlBackground
					: UIUtils.dunesGray50);
			passwordField.setEditable(f);
			passwordField.setEnabled(f);
		} else {
			passwordField.setEditable(f);
		}
	}

	/**
	 * Gets the value of the editor
	 */
	public Object getEditorValue() {
		// Builds a new String from the field's characters on each call, so an empty field gives ""
		// and never null.
		return new String(passwordField.getPassword());
	}

	/**
	 * Gets the click count associated to this editor.
	 */
	public int clickCount() {
		return 2;
	}

	/**
	 * Setups the editor with a set of qualifier values.
	 */
	public void setupEditor(List<TypeQualifierValue> tqv,
			Map<String, ?> ognlMap) {
		synchronized (qualifierValues) {
			qualifierValues.clear();
			if (tqv != null) {
				qualifierValues.addAll(tqv);
			}
		}
		this.ognlMap = ognlMap;

		setupEditor();
	}

	/**
	 * Initialize data for this field.
	 */
	public void initializeData() {

	}

	protected void setupEditor() {
		defaultValue = null;
		if (qualifierValues != null) {
			for (TypeQualifierValue tqv : qualifierValues) {
				try {
					// The last TQDefaultValue in the list wins. defaultValue stays null when
					// none is present.
					if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
						defaultValue = tqv.getValue(factory, ognlMap, false, new ConvertorContext(
								ConvertorContext.Mode.Remote));
					}
				} catch (ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}
		// The default is applied without validation and only when the field is empty, so text
		// already entered is kept.
		if (defaultValue != null && passwordField.getPassword().length == 0) {
			setEditorValue(defaultValue, false);
		}
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	public String getNotSetText() {
		return noSetText;
	}

	public void setNotSetText(String txt) {
		noSetText = txt;
	}

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * This variable holds the last command set when the event has been set.
	 */
	protected String actionCommand;

	public void setActionCommand(String val) {
		actionCommand = val;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public void fireActionPerformed() {

		ActionEvent ae = new ActionEvent(this, 10,
				actionCommand);
		Object[] listeners = listenerList.getListenerList();
		// Pairs are class then listener, walked from the end, so the last listener added is called
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
	}

	public void selectAll() {

		passwordField.selectAll();

	}

	private void setupErrorComponent() {
		errorComponent = UIUtils.createToolBar();
		errorComponent.setVisible(false);
		errorComponent.setFocusable(false);
		JButton errorButton = UIUtils.createToolBarButton(UIUtils
				.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png"));
		errorButton.setBorder(new EmptyBorder(2, 4, 0, 0));
		errorButton.setHorizontalAlignment(SwingConstants.CENTER);
		errorButton.setVerticalAlignment(SwingConstants.CENTER);
		errorButton.setForeground(UIUtils.dunesControlBackground);
		errorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popupMenuButton();
			}
		});
		errorComponent.add(errorButton);

		add(errorComponent, BorderLayout.EAST);
	}

	private void popupMenuButton() {
		JPopupMenu popupMenu = UIUtils.getContextualMenu();
		popupMenu.setBorder(new EmptyBorder(0, 0, 0, 0));
		Color base = new Color(255, 255, 255);

		JLabel label = new JLabel(errorString);
		label.setForeground(new Color(255, 0, 0));
		label.setBackground(base);
		label.setOpaque(true);
		Border inB = new EmptyBorder(0, 4, 0, 4);
		Border outB = new LineBorder(Color.black);
		label.setBorder(new CompoundBorder(outB, inB));
		label.setFont(UIUtils.getNormalTextFont());
		popupMenu.add(label);
		Rectangle bnd = errorComponent.getBounds();
		Insets in = errorComponent.getInsets();
		// Places the popup 5 pixels right of the error toolbar, adjusted by its left and bottom
		// insets.
		Point pos = new Point(bnd.x - in.left + bnd.width + 5, bnd.y + 0 - in.bottom);
		popupMenu.revalidate();
		// Converts the popup's bottom-right corner to screen coordinates; past the screen width or
		// height, the popup is shifted left or up by its own size.
		Point test = new Point(pos.x + popupMenu.getWidth(), pos.y + popupMenu.getHeight());
		SwingUtilities.convertPointToScreen(test, this);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		if (test.x >= d.width) {
			pos.x -= popupMenu.getWidth();
		}
		if (test.y >= d.height) {
			pos.y -= popupMenu.getHeight();
		}

		popupMenu.show(this, pos.x, pos.y);
		popupMenu.grabFocus();

	}

	/**
	 * Uses the same static check the document applies, with this editor's qualifiers, factory and
	 * variable map.
	 */
	public String validateInput(String input) {
		return ValidatedDocument.validate(qualifierValues, input, factory,
				ognlMap);
	}

	/**
	 * Refreshes only when the error text changes, so repeated reports of the same error cause no
	 * relayout.
	 */
	public void setDocumentError(Document doc, String error) {
		if (!ObjectCompare.equals(errorString, error)) {
			this.errorString = error;
			refresh();
		}

	}

	public void refresh() {
		if (errorString != null) {
			setErrorButtonEnabled(true);
		} else {
			setErrorButtonEnabled(false);
		}
	}

	/**
	 * validate() re-lays out the panel so the password field reclaims or yields the east space.
	 */
	private void setErrorButtonEnabled(boolean b) {

		errorComponent.setVisible(b);
		this.validate();
	}

	/**
	 * Unlike setDocumentError, this always replaces the error and refreshes.
	 */
	public void setError(String error) {
		errorString = error;
		refresh();

	}

	/**
	 * Only the key-release listener reads this flag; focus loss and Enter notify listeners
	 * regardless.
	 */
	public void setSensitiveToKeyPress(boolean value) {
		sensitiveToKeyPress = value;

	}

	public boolean getSensitiveToKeyPress() {

		return sensitiveToKeyPress;
	}

}
