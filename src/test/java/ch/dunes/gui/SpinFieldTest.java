/*
 * Checks that setValue updates the shown text and enables or disables the minus and plus buttons
 * against the limits. It also does this when the value does not change.
 */
package ch.dunes.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.dunes.vso.app.WindowDriver.all;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class SpinFieldTest {

	@Test
	void settingTheCurrentValueShowsItAndChecksTheLimits() {
		SpinField field = new SpinField();
		field.setMinimum(0);
		field.setMaximum(10);
		// a fresh field already holds 0
		field.setValue(0);
		assertEquals("0", field.textField.getText());
		assertFalse(button(field, "cmd.minus").isEnabled());
		assertTrue(button(field, "cmd.plus").isEnabled());
		field.setValue(5);
		// Lowering the maximum to the current value and setting 5 again must disable plus,
		// although the value stays 5.
		field.setMaximum(5);
		field.setValue(5);
		assertFalse(button(field, "cmd.plus").isEnabled());
	}

	/**
	 * Finds the button by its action command, since the buttons carry no names; get fails the test
	 * if none matches.
	 */
	private static JButton button(SpinField field, String command) {
		return all(field, JButton.class).stream().filter(button -> command.equals(button.getActionCommand())).findFirst().get();
	}
}
