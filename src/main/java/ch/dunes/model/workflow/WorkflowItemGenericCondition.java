package ch.dunes.model.workflow;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * A decision built from conditions on workflow variables; it is true when all of them hold. Its
 * script is generated from the conditions.
 */
public class WorkflowItemGenericCondition extends WorkflowItemCondition {

	private static final long serialVersionUID = 1L;

	private Vector<ConditionElement> conditions = new Vector<ConditionElement>();

	public List<ConditionElement> getConditions() {
		return conditions;
	}

	public void setConditions(Collection<? extends ConditionElement> conditions) {
		this.conditions = conditions == null ? new Vector<ConditionElement>() : new Vector<ConditionElement>(
				conditions);
	}

	public void addCondition(ConditionElement condition) {
		conditions.add(condition);
	}

	/**
	 * Sets the script to <code>return (a) &amp;&amp; (b);</code> from the conditions, or
	 * <code>return false;</code> without any, and returns it.
	 */
	public String generateScript() {
		StringBuilder expression = new StringBuilder();
		for (ConditionElement condition : conditions) {
			// The separator goes only between terms. Two conditions a and b give "return a && b;",
			// each term written as toScriptExpression returns it.
			if (expression.length() > 0) {
				expression.append(" && ");
			}
			expression.append(condition.toScriptExpression());
		}
		// With no conditions the decision is always false, so the run takes the alternative out
		// item.
		String script = "return " + (expression.length() == 0 ? "false" : expression.toString()) + ";";
		// This overwrites any script set by hand.
		setScriptContent(script);
		return script;
	}

	@Override
	public Object clone() {
		WorkflowItemGenericCondition copy = (WorkflowItemGenericCondition) super.clone();
		// The conditions are copied, so editing the copy's conditions leaves the original alone.
		copy.conditions = cloneBindings(conditions);
		return copy;
	}
}
