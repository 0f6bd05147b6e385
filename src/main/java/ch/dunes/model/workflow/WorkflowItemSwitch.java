package ch.dunes.model.workflow;

import ch.dunes.util.StringUtil;

import java.util.List;
import java.util.Vector;

/**
 * A switch: its cases are tested in order and the run goes to the item named by the label of the
 * first case that holds, else to the default case's item. A switch has no out item of its own;
 * its script, generated from the cases, returns the name of the next item.
 */
public class WorkflowItemSwitch extends WorkflowItemRunnable {

	private static final long serialVersionUID = 1L;

	/**
	 * Cases are kept in test order. Each has a positive id that no other case here shares.
	 */
	private Vector<ConditionElement> conditions = new Vector<ConditionElement>();

	public List<ConditionElement> getConditions() {
		return conditions;
	}

	/**
	 * Replaces the cases; a case without id gets a new one.
	 */
	public void setConditions(List<ConditionElement> conditions) {
		// A null list throws NullPointerException, and null entries are skipped.
		this.conditions = new Vector<ConditionElement>();
		for (ConditionElement condition : conditions) {
			if (condition != null) {
				add(condition);
			}
		}
	}

	private ConditionElement add(ConditionElement condition) {
		// An id of 0 or below, or one already used, is replaced by the highest id plus one. Cases
		// with ids 3 and 3 become 3 and 4.
		if (condition.getId() <= 0 || findCondition(condition.getId()) != null) {
			condition.setId(nextId());
		}
		conditions.add(condition);
		return condition;
	}

	private int nextId() {
		int max = 0;
		for (ConditionElement condition : conditions) {
			max = Math.max(max, condition.getId());
		}
		// After the highest case is removed, its id can be handed out again. With ids 4 and 5,
		// removing 5 makes the next new case get 5.
		return max + 1;
	}

	private ConditionElement findCondition(int id) {
		for (ConditionElement condition : conditions) {
			if (condition.getId() == id) {
				return condition;
			}
		}
		return null;
	}

	/**
	 * Appends a case that tests nothing and leads nowhere yet.
	 */
	public ConditionElement addEmptyCondition() {
		return add(new ConditionElement());
	}

	public boolean hasDefaultCase() {
		return getDefaultCase() != null;
	}

	public void addDefaultCase() {
		ConditionElement condition = new ConditionElement();
		condition.setComparator(ConditionElement.DEFAULT_CASE);
		// This adds even when a default case already exists. getDefaultCase then returns the first
		// one in the list.
		add(condition);
	}

	private ConditionElement getDefaultCase() {
		for (ConditionElement condition : conditions) {
			if (condition.isDefaultCase()) {
				return condition;
			}
		}
		return null;
	}

	public void removeCondition(ConditionElement condition) {
		// Removal uses equals. The remaining cases keep their ids.
		conditions.remove(condition);
	}

	/**
	 * The first case, other than the default one, that leads to no item; null when all lead
	 * somewhere.
	 */
	public ConditionElement getDisconnectedCondition() {
		for (ConditionElement condition : conditions) {
			// Both null and blank labels count as leading nowhere.
			if (!condition.isDefaultCase() && StringUtil.isBlank(condition.getConditionLabel())) {
				return condition;
			}
		}
		return null;
	}

	/**
	 * Makes the case with the given id lead to the named item (nothing for an unknown id).
	 */
	public void connectOutItem(int conditionId, String itemName) {
		ConditionElement condition = findCondition(conditionId);
		if (condition != null) {
			condition.setConditionLabel(itemName);
		}
	}

	/**
	 * Makes the default case lead to the named item and returns the case's id; -1 when there is
	 * no default case.
	 */
	public int connectDefaultOutItem(String itemName) {
		ConditionElement condition = getDefaultCase();
		if (condition == null) {
			return -1;
		}
		condition.setConditionLabel(itemName);
		return condition.getId();
	}

	/**
	 * Sets the script from the cases (the default case last) and returns it.
	 */
	public String generateScript() {
		StringBuilder script = new StringBuilder();
		for (ConditionElement condition : conditions) {
			// The default case is skipped here and written last as the final return, so its place
			// in the list does not matter. Case a leading to "item3" with a default leading to
			// "item5" gives three lines: if (a) {, then return "item3";, then }, followed by
			// return "item5";.
			if (!condition.isDefaultCase()) {
				script.append("if (").append(condition.toScriptExpression()).append(") {\n\treturn ")
						.append(quote(condition.getConditionLabel())).append(";\n}\n");
			}
		}
		ConditionElement defaultCase = getDefaultCase();
		script.append("return ").append(quote(defaultCase == null ? null : defaultCase.getConditionLabel()))
				.append(";");
		setScriptContent(script.toString());
		return getScriptContent();
	}

	private static String quote(String label) {
		// A blank label becomes the script literal null. Any other label is put between quotes as
		// it is.
		return StringUtil.isBlank(label) ? "null" : "\"" + label + "\"";
	}

	@Override
	protected void unlink(String itemName) {
		super.unlink(itemName);
		for (ConditionElement condition : conditions) {
			if (itemName.equals(condition.getConditionLabel())) {
				// The label is set to "" rather than null. getDisconnectedCondition then reports
				// the case, and the script returns null for it.
				condition.setConditionLabel("");
			}
		}
	}

	@Override
	public Object clone() {
		WorkflowItemSwitch copy = (WorkflowItemSwitch) super.clone();
		// The copied cases keep their ids and labels.
		copy.conditions = cloneBindings(conditions);
		return copy;
	}
}
