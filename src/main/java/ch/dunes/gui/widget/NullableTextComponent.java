/*
 * Edits an optional string in place: the value stays null until the inherited flow calls
 * initializeValue, which sets it to an empty string so that shouldShowElementComponent turns true
 * and the text field is shown. Each edit in the field passes through its document listener into
 * text and then to the registered TextListeners. Losing focus fires the inherited action event.
 * getText reports both null and empty as null, so callers never receive an empty string.
 */
package ch.dunes.gui.widget;

import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class NullableTextComponent extends InPlaceElementComponent {

	private static final long serialVersionUID = 1L;

	private String text;

	private JTextField textField;

	@Override
	protected boolean shouldShowElementComponent() {
		return text != null;
	}

	@Override
	protected void setupElementComponent() {
		// Setting the field's text fires the document listener below, so text is copied back and
		// TextListeners are notified here too.
		textField.setText(text);
		textField.grabFocus();
	}

	@Override
	protected void doClear() {
		// Clearing returns to the null state, after which shouldShowElementComponent reports
		// false. The field is emptied first, as its document listener copies the text it leaves.
		if (textField != null) {
			textField.setText("");
		}
		text = null;
	}

	@Override
	protected void initializeValue() {
		text = "";
	}

	@Override
	protected JComponent createElementComponent() {
		textField = new JTextField();
		textField.setBorder(new EmptyBorder(2, 8, 2, 8));
		textField.setFont(UIUtils.getFieldTextFont());
		textField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		textField.setBackground(new Color(0, 0, 0, 0));
		textField.setOpaque(false);
		// All three callbacks take a fresh copy of the whole field text rather than applying the
		// event's delta.
		textField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				text = new String(textField.getText());
				fireValueChanged();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				text = new String(textField.getText());
				fireValueChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				text = new String(textField.getText());
				fireValueChanged();
			}

		});
		textField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				fireActionPerformed();
			}

		});

		return textField;
	}

	public String getText() {
		// Example: after initializeValue text is "", so this returns null until the user types.
		return StringUtils.isNotEmpty(text) ? text : null;
	}

	public void setText(String text) {
		this.text = text;
		refresh();
	}

	public void addTextListener(TextListener listener) {
		listenerList.add(TextListener.class, listener);
	}

	public void removeTextListener(TextListener listener) {
		listenerList.remove(TextListener.class, listener);
	}

	/**
	 * Listeners live in the component's shared listenerList, keyed by TextListener.class, so they
	 * don't mix with other listener types stored there.
	 */
	protected void fireValueChanged() {
		TextEvent ev = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
		TextListener[] listeners = listenerList.getListeners(TextListener.class);
		for (TextListener listener : listeners) {
			listener.textValueChanged(ev);
		}
	}

}
