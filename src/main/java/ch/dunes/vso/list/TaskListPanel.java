/*
 * Lists scheduled tasks in four columns: the name with the task's state-dependent icon, the state
 * cell with its text, the last execution date, and the next execution date counted from now.
 * Missing dates show the localized NEVER text. The description pane shows the recurrence end date,
 * or NEVER when it is not set. Sorting uses the name, the state text or the raw dates, and
 * filtering matches the name or the state text.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.task.Task;
import ch.dunes.model.task.TaskHelper;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.TaskStateHelper;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.JLabel;

public class TaskListPanel extends GenericListPanel
{
	private Icon taskIcon;

	@Override
	protected void initialize()
	{
		super.initialize();
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(JLabel.LEFT);
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		taskIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Scheduled-task16x.png");
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		String[] keys = new String[] {_localizator.getResourceString("RECURRENCE_END")};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		Task task = (Task) value;
		String end = _localizator.getResourceString("NEVER");
		// A null end date means the recurrence never ends.
		if(task.getRecurrenceEndDate() != null)
			end = TimeHelper.formatDate(task.getRecurrenceEndDate());
		String[] values = new String[] {end};
		return values;
	}

	@Override
	protected String[] getColumnsTitle()
	{
		String[] values = new String[] {_localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("STATE_COLUMN"),
			_localizator.getResourceString("LAST_DATE_COLUMN"), _localizator.getResourceString("NEXT_DATE_COLUMN")};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		Task task = (Task) value;

		switch (column)
		{
			case 0 :
				return new Object[] {TaskStateHelper.getTaskIcon(task), task.getName()};

			case 1 :
				// The cell pairs a state marker from TaskStateHelper with the state's display
				// text.
				return new Object[] {TaskStateHelper.getTaskCellState(task), TaskStateHelper.getStateString(task.getState())};

			case 2 :
				if (task.getLastExecutionDate() != null)
					return TimeHelper.formatDate(task.getLastExecutionDate());
				return _localizator.getResourceString("NEVER");
			case 3 :
				return getNextExecutionTitle(task);
		}
		return "";
	}

	private String getNextExecutionTitle(Task task)
	{
		task.getRecurrencePattern();
		task.getRecurrenceCycle();

		// Computed relative to the current time; null means no further execution, which shows as
		// NEVER.
		Date next = TaskHelper.getNextExecutionDateFromNow(task);
		if (next == null)
			return _localizator.getResourceString("NEVER");

		return TimeHelper.formatDate(next);
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value)
	{
		Task task = (Task) value;
		switch (column)
		{
			case 0 : return task.getName();
			case 1 : return TaskStateHelper.getStateString(task.getState());
			// Returns the raw Date, which is null for a task never run.
			case 2 : return task.getLastExecutionDate();
			// Recomputed from now at each comparison, so it can differ from the date already
			// rendered in the cell.
			case 3 : return TaskHelper.getNextExecutionDateFromNow(task);
		}
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String string)
	{
		Task t = (Task) value;

		// Matching name
		boolean found = (t.getName().indexOf(string) != -1);

		if(found == false)
			found = TaskStateHelper.getStateString(t.getState()).indexOf(string) != -1;
		return found;
	}
}
