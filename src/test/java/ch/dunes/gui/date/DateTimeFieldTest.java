package ch.dunes.gui.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DateTimeFieldTest {

	@Test
	void yearTextThatIsNoNumberIsReplacedOnEnter() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			DateTimeField field = new DateTimeField();
			field.setCalendar(new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30, 0));
			JTextField year = null;
			for (Component child : ((JPanel) field.getComponent(0)).getComponents()) {
				if (child instanceof JTextField && "2024".equals(((JTextField) child).getText())) {
					year = (JTextField) child;
				}
			}
			year.setText("20x4");
			year.postActionEvent();
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			assertEquals(new GregorianCalendar(thisYear, Calendar.MARCH, 15, 10, 30, 0).getTime(), field.getCalendar().getTime());
			assertEquals(String.valueOf(thisYear), year.getText());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
