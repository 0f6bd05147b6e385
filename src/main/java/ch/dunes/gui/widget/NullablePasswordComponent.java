/*
 * Keeps a password string in which null means "no value". The inherited refresh shows the "set"
 * link for null and the password field otherwise, and "set" turns null into the empty string.
 * Every document edit copies the field's text back into password and fires a TextEvent to
 * TextListeners. Losing focus fires an ActionEvent.
 */
package ch.dunes.gui.widget;

import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * Nullable in-place password field.
 */
public class NullablePasswordComponent extends InPlaceElementComponent {
	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	private String password;

	private JPasswordField passwordField;

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#shouldShowElementComponent()
	 */
	protected boolean shouldShowElementComponent() {
		// The empty string counts as a value, so after "set" an empty field is shown, not the
		// link.
		return password != null;
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#setupElementComponent()
	 */
	protected void setupElementComponent() {
		// setText can trigger the document listener, which re-reads the same text and fires a
		// TextEvent during refresh. grabFocus lets the user type right after pressing "set".
		passwordField.setText(password);
		passwordField.grabFocus();
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#doClear()
	 */
	protected void doClear() {
		this.password = null;
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#initializeValue()
	 */
	protected void initializeValue() {
		password = "";
	}

	/**
	 * @see ch.dunes.gui.widget.InPlaceElementComponent#createElementComponent()
	 */
	protected JComponent createElementComponent() {
		// Called from the superclass constructor. passwordField has no initializer, so this
		// assignment is not overwritten afterwards.
		passwordField = UIUtils.createPasswordField();
		passwordField.setBorder(new EmptyBorder(2, 8, 2, 8));
		passwordField.setFont(UIUtils.getFieldTextFont());
		passwordField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// Fully transparent, so the rounded background painted by the parent shows through.
		passwordField.setBackground(new Color(0, 0, 0, 0));
		passwordField.setOpaque(false);

		passwordField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				// Deleting all the text leaves "" rather than null, so the field stays shown until
				// clear is pressed.
				password = new String(passwordField.getPassword());
				fireValueChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				password = new String(passwordField.getPassword());
				fireValueChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				password = new String(passwordField.getPassword());
				fireValueChanged();
			}
		});
		passwordField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				fireActionPerformed();
			}

			public void focusGained(FocusEvent e) {
			}
		});

		return passwordField;
	}

	/**
	 * Gets the password
	 * 
	 * @return password, or {@code null} if it is empty
	 */
	public String getPassword() {
		// Example: both null and "" return null, while "abc" returns "abc".
		return StringUtils.isNotEmpty(password) ? password : null;
	}

	/**
	 * Sets the password
	 */
	public void setPassword(String password) {
		// null shows the "set" link, and any other string, "" included, shows the field with that
		// text.
		this.password = password;
		refresh();
	}

	public void addTextListener(TextListener listener) {
		listenerList.add(TextListener.class, listener);
	}

	public void removeTextListener(TextListener listener) {
		listenerList.remove(TextListener.class, listener);
	}

	protected void fireValueChanged() {
		TextEvent ev = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
		TextListener[] listeners = listenerList.getListeners(TextListener.class);
		for (TextListener listener : listeners) {
			listener.textValueChanged(ev);
		}
	}
}
