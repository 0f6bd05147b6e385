/*
 * Checks how DateTimeField handles year text that is not a number when Enter is pressed.
 */
package ch.dunes.gui.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ch.dunes.vso.app.WindowDriver.all;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DateTimeFieldTest {

	@Test
	void yearTextThatIsNoNumberIsReplacedOnEnter() {
		Locale locale = Locale.getDefault();
		// The US locale fixes how the date is split into fields, so a field shows exactly "2024".
		// The old default is restored in finally so other tests keep theirs.
		Locale.setDefault(Locale.US);
		try {
			DateTimeField field = new DateTimeField();
			field.setCalendar(new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30, 0));
			JTextField year = all(field, JTextField.class).stream().filter(text -> "2024".equals(text.getText())).findFirst().get();
			year.setText("20x4");
			// postActionEvent acts as Enter. The bad year "20x4" is expected to become the current
			// year in both the calendar and the text, with all other fields unchanged.
			year.postActionEvent();
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			assertEquals(new GregorianCalendar(thisYear, Calendar.MARCH, 15, 10, 30, 0).getTime(), field.getCalendar().getTime());
			assertEquals(String.valueOf(thisYear), year.getText());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
