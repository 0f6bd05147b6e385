/*
 * Builds a flat Swing button that shows its rollover look only under the mouse. The text, icon and
 * no-argument constructors all lead to the two-argument one, which hides the border and turns on
 * transparent rollover. The Action constructor applies rollover and a 1-pixel margin only when not
 * on macOS. It also turns off focus and focus painting and shows a hand cursor.
 */
package ch.dunes.gui;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Un bouton s'affichant uniquement lorsque la souris survole son emplacement.
 *
 */
public class RolloverButton extends JButton {

	private static final long serialVersionUID = 1L;

	public RolloverButton() {
		this(null, null);
	}

	public RolloverButton(Icon icon) {
		this(null, icon);
	}

	public RolloverButton(String text) {
		this(text, null);
	}

	public RolloverButton(Action a) {
		super(a);
		if(!UIUtils.isMacOs()) {
			initRollover();
			setMargin(new Insets(1, 1, 1, 1));
		}
		setFocusable(false);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	private void initRollover() {
		setRolloverEnabled(true);
		setOpaque(false);
		// Turns opacity back off whenever focus leaves, so the button returns to its transparent
		// resting look.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setOpaque(false);
			}
		});
	}

	public RolloverButton(String text, Icon icon) {
		super(text,icon);
		setBorderPainted(false);
		initRollover();
	}
}
