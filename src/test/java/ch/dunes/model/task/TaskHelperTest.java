/*
 * Checks how TaskHelper.getNextExecutionDate picks a task's next run from its execution date,
 * recurrence pattern, cycle, end date and state, and that task parameters come back intact after
 * the task is invalidated. Each case builds a Task through task(), using times from at() on a
 * single fixed day, and passes an explicit "now" so results do not depend on the clock.
 */
package ch.dunes.model.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.dunes.model.workflow.WorkflowTokenAttribute;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TaskHelperTest {

	/**
	 * Uses local time on one fixed day, so every expected value is on the same calendar date and
	 * differences are whole hours or minutes.
	 */
	private static long at(int hour, int minute) {
		return new GregorianCalendar(2024, Calendar.MARCH, 5, hour, minute, 0).getTimeInMillis();
	}

	private static Task task(long start, String pattern, String cycle) {
		Task task = new Task("task-1");
		task.setExecutionDate(new Date(start));
		task.setRecurrencePattern(pattern);
		task.setRecurrenceCycle(cycle);
		return task;
	}

	@Test
	void nextExecution() {
		long now = at(12, 0);
		// A one-time task returns its own date only while that date is after now: 13:00 is
		// returned, but 11:00 gives null.
		assertEquals(new Date(at(13, 0)), TaskHelper.getNextExecutionDate(task(at(13, 0), "", "one-time"), now));
		assertNull(TaskHelper.getNextExecutionDate(task(at(11, 0), "", "one-time"), now));

		Task hourly = task(at(8, 0), "10:00,40:00", "every-hours");
		// The pattern "10:00,40:00" gives minute:second slots in each hour. At 12:00 the next slot
		// is 12:10. At exactly 12:10 the result is 12:40, so a slot equal to now is skipped.
		assertEquals(new Date(at(12, 10)), TaskHelper.getNextExecutionDate(hourly, now));
		assertEquals(new Date(at(12, 40)), TaskHelper.getNextExecutionDate(hourly, at(12, 10)));
		// The end date 12:05 falls before the next slot at 12:10, so no run is left.
		hourly.setRecurrenceEndDate(new Date(at(12, 5)));
		assertNull(TaskHelper.getNextExecutionDate(hourly, now));

		Task daily = task(at(8, 0), "09:30:00", "every-days");
		// The 09:30:00 slot has passed by 12:00, so the result is the next day: at(9, 30) +
		// 86,400,000 ms.
		assertEquals(new Date(at(9, 30) + 24L * 3600 * 1000), TaskHelper.getNextExecutionDate(daily, now));
		daily.setState(Task.STATE_SUSPENDED);
		assertNull(TaskHelper.getNextExecutionDate(daily, now));
		daily.setState(3);
		assertNull(TaskHelper.getNextExecutionDate(daily, now));
		// An unparsable pattern gives null rather than an exception.
		assertNull(TaskHelper.getNextExecutionDate(task(at(8, 0), "bad", "every-days"), now));
	}

	@Test
	void parametersAreKeptAsXml() {
		Task task = new Task("task-1");
		task.setParameters(Arrays.asList(new WorkflowTokenAttribute("vm", "string", "vm-1"),
				new WorkflowTokenAttribute("count", "number")));
		// After invalidate the parameters are read again. Order, the value "vm-1" and the missing
		// value of "count" (null) all survive.
		task.invalidate();

		WorkflowTokenAttribute[] read = task.getParameters().toArray(new WorkflowTokenAttribute[0]);
		assertEquals(2, read.length);
		assertEquals("vm-1", read[0].getValue());
		assertNull(read[1].getValue());
		assertEquals("count", read[1].getName());
	}
}
