package ch.dunes.gui.date;

import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Month view for picking a day: a header to step through months and a grid of six weeks starting
 * on the locale's first day of the week. Picking a day keeps the time of day. Each change fires
 * the "calendar" property with a copy of the new date; clicking a day as often as the view asks
 * for (once, or twice by default) also tells the selection-done listeners.
 */
public class JCalendarView extends JPanel implements ICalendarChooser {
	private static final long serialVersionUID = 1L;
	/**
	 * Six weeks of seven days. A month whose 1st falls in the last column needs 6 + 31 = 37 cells,
	 * so six rows always fit.
	 */
	private static final int CELLS = 42;

	private final int clicksToSelect;
	private Calendar calendar = Calendar.getInstance();
	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private final JButton[] days = new JButton[CELLS];
	/** Date shown in the first cell of the grid. */
	private Calendar firstCell;

	public JCalendarView() {
		this(2);
	}

	/**
	 * @param clicksToSelect the clicks on a day that complete the selection
	 */
	public JCalendarView(int clicksToSelect) {
		super(new BorderLayout());
		this.clicksToSelect = clicksToSelect;
		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		header.add(createStepButton("<", -1), BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(createStepButton(">", 1), BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		// One row of weekday names, then six rows of days.
		JPanel grid = new JPanel(new GridLayout(7, 7));
		grid.setOpaque(false);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int first = calendar.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// getShortWeekdays is indexed 1..7 from Sunday. With Monday first (2), i = 0 gives 2
			// (Monday) and i = 6 gives 1 (Sunday).
			JLabel name = new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER);
			name.setFont(UIUtils.getMiniTextFont());
			grid.add(name);
		}
		for (int i = 0; i < CELLS; i++) {
			final int cell = i;
			days[i] = new JButton();
			days[i].setMargin(new java.awt.Insets(0, 0, 0, 0));
			days[i].setBorderPainted(false);
			days[i].setContentAreaFilled(false);
			// Opaque, so the background set in refresh shows as the selection highlight.
			days[i].setOpaque(true);
			// A mouse listener rather than an action listener, because only it gives the click
			// count.
			days[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					selectCell(cell, e.getClickCount());
				}
			});
			grid.add(days[i]);
		}
		add(grid, BorderLayout.CENTER);
		refresh();
	}

	private JButton createStepButton(String text, final int months) {
		JButton button = new JButton(text);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.addActionListener(e -> stepMonth(months));
		return button;
	}

	/**
	 * @return a copy of the selected date
	 */
	public Calendar getCalendar() {
		return (Calendar) calendar.clone();
	}

	/**
	 * @param calendar the date to show, null for now
	 */
	public void setCalendar(Calendar calendar) {
		// Copied, so later changes by the caller do not move the view.
		change(calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone());
	}

	/**
	 * Moves the date by whole months; a day the month lacks becomes its last day.
	 */
	void stepMonth(int months) {
		Calendar next = getCalendar();
		// 31 January plus one month gives 28 or 29 February.
		next.add(Calendar.MONTH, months);
		change(next);
	}

	/**
	 * Selects the day of a grid cell (which may belong to the month before or after).
	 */
	void selectCell(int cell, int clickCount) {
		if (clickCount <= 1) {
			// later clicks of a series keep the day picked by the first, as the grid may have moved
			Calendar day = (Calendar) firstCell.clone();
			// Cell 0 is firstCell, so cell 9 is nine days after it, possibly in the month before
			// or after. refresh, called by the constructor, sets firstCell before any click.
			day.add(Calendar.DAY_OF_MONTH, cell);
			Calendar next = getCalendar();
			// Only the date fields are set, so the time of day stays.
			next.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			change(next);
		}
		// With clicksToSelect 1, one click both picks the day and ends the selection. With 2, the
		// first click picks and the second ends it.
		if (clickCount >= clicksToSelect) {
			for (SelectionDoneListener listener : listenerList.getListeners(SelectionDoneListener.class)) {
				listener.selectionDone(this);
			}
		}
	}

	private void change(Calendar next) {
		Calendar old = calendar;
		calendar = next;
		refresh();
		// old is the replaced object and the new value is a copy. Nothing fires when they are
		// equal, so setting the same date again sends no event.
		firePropertyChange("calendar", old, getCalendar());
	}

	/** Shows the month of the date, its days marked and the selected one highlighted. */
	private void refresh() {
		// The month name follows the default locale.
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
		firstCell = (Calendar) calendar.clone();
		firstCell.set(Calendar.DAY_OF_MONTH, 1);
		// If the 1st is a Wednesday (4) and weeks start on Monday (2), the shift is 2. Adding 7
		// keeps it non-negative: Sunday (1) with Monday first gives 6.
		int shift = (firstCell.get(Calendar.DAY_OF_WEEK) - firstCell.getFirstDayOfWeek() + 7) % 7;
		firstCell.add(Calendar.DAY_OF_MONTH, -shift);
		Calendar day = (Calendar) firstCell.clone();
		for (JButton button : days) {
			// Comparing months alone is enough, since the 42 cells span only the previous, the
			// shown and the next month.
			boolean inMonth = day.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
			boolean selected = inMonth && day.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
			button.setText(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
			button.setForeground(inMonth ? Color.BLACK : Color.GRAY);
			button.setBackground(selected ? UIUtils.dunesSelectionColor : getBackground());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void addSelectionDoneListener(SelectionDoneListener listener) {
		listenerList.add(SelectionDoneListener.class, listener);
	}

}
