/*
 * Checks that NullableTextComponent switches between its "not set" button and its text field.
 * Clearing typed text must return it to a null value.
 */
package ch.dunes.gui.widget;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;
import static ch.dunes.vso.app.WindowDriver.find;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class NullableTextComponentTest {

	@Test
	void clearingTypedTextGoesBackToNotSet() {
		NullableTextComponent component = new NullableTextComponent();
		component.setNullDisplayText("not set");
		AbstractButton set = find(component, AbstractButton.class, "not set");
		// Clicking the "not set" button shows the text field. The field is found with a null name.
		set.doClick();
		JTextField field = find(component, JTextField.class, null);
		assertTrue(field.isVisible());
		field.replaceSelection("abc");
		// The clear button has no name, so it is found by its "clear" tool tip. It must give null
		// text, hide the field and show the "not set" button again.
		all(component, AbstractButton.class).stream().filter(button -> "clear".equals(button.getToolTipText())).findFirst().get().doClick();
		assertNull(component.getText());
		assertFalse(field.isVisible());
		assertTrue(set.isVisible());
	}
}
