package ch.dunes.model.task;

import ch.dunes.util.RecurrencePattern;

import java.text.ParseException;
import java.util.Date;

public class TaskHelper {

	private TaskHelper() {
	}

	/**
	 * The next run of the task after now: its execution date while that is ahead, else the next
	 * moment of its recurrence pattern before the recurrence end date. Null when the task will not
	 * run again: finished, suspended, a one-time task whose date is past, a recurrence that ended,
	 * or a pattern that cannot be read.
	 */
	public static Date getNextExecutionDateFromNow(Task task) {
		return getNextExecutionDate(task, System.currentTimeMillis());
	}

	/**
	 * Takes now in milliseconds, so the result can be computed for any given time.
	 */
	static Date getNextExecutionDate(Task task, long now) {
		Date start = task.getExecutionDate();
		if (start == null || task.isFinishedState() || task.getState() == Task.STATE_SUSPENDED) {
			return null;
		}
		// Strictly after now: an execution date equal to now counts as past, and the recurrence
		// decides.
		if (start.getTime() > now) {
			return start;
		}
		long next;
		try {
			next = new RecurrencePattern(task.getRecurrencePattern(), task.getRecurrenceCycle())
					.computeNextExecution(now);
		} catch (ParseException e) {
			return null;
		}
		Date end = task.getRecurrenceEndDate();
		// A negative result means the pattern gives no further run.
		if (next < 0 || (end != null && next > end.getTime())) {
			return null;
		}
		return new Date(next);
	}
}
