package ch.dunes.gui.widget;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class NullableTextComponentTest {

	@Test
	void clearingTypedTextGoesBackToNotSet() {
		NullableTextComponent component = new NullableTextComponent();
		component.setNullDisplayText("not set");
		AbstractButton set = find(component, AbstractButton.class, button -> "not set".equals(button.getText()));
		set.doClick();
		JTextField field = find(component, JTextField.class, any -> true);
		assertTrue(field.isVisible());
		field.replaceSelection("abc");
		find(component, AbstractButton.class, button -> "clear".equals(button.getToolTipText())).doClick();
		assertNull(component.getText());
		assertFalse(field.isVisible());
		assertTrue(set.isVisible());
	}

	private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
