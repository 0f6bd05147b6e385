package ch.dunes.gui.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class JCalendarViewTest {

	@Test
	void stepsMonthsAndPicksDaysKeepingTheTime() {
		Locale locale = Locale.getDefault();
		// Weeks start on Sunday in the US locale, which the cell positions below assume; the old
		// default is restored in finally.
		Locale.setDefault(Locale.US);
		try {
			// With 1 a single click picks a day, so each selectCell below finishes a selection.
			JCalendarView view = new JCalendarView(1);
			int[] done = new int[1];
			view.addSelectionDoneListener(chooser -> done[0]++);
			view.setCalendar(new GregorianCalendar(2024, Calendar.JANUARY, 31, 10, 30));
			// January 31 plus a month is held to February 29 in this leap year, and the time of
			// day is kept.
			view.stepMonth(1);
			assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 10, 30).getTime(), view.getCalendar().getTime());
			view.stepMonth(1);
			// March 2024 starts on a Friday: with weeks from Sunday the grid opens on February 25
			view.selectCell(0, 1);
			assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 25, 10, 30).getTime(), view.getCalendar().getTime());
			// the view now shows February, whose grid opens on January 28
			view.selectCell(19, 1);
			// Nineteen days after January 28 is February 16.
			assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 16, 10, 30).getTime(), view.getCalendar().getTime());
			assertEquals(2, done[0]);
			// with the default two clicks, a double-click on a day of the month before picks that day
			JCalendarView twoClicks = new JCalendarView();
			twoClicks.addSelectionDoneListener(chooser -> done[0]++);
			twoClicks.setCalendar(new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30));
			// The first click alone finishes nothing; only the second does, so the count rises by
			// one.
			twoClicks.selectCell(0, 1);
			twoClicks.selectCell(0, 2);
			assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 25, 10, 30).getTime(), twoClicks.getCalendar().getTime());
			assertEquals(3, done[0]);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
