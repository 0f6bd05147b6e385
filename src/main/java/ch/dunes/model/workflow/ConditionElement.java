package ch.dunes.model.workflow;

/**
 * One condition of a decision or one case of a switch: the bound variable (its bind variable),
 * a comparator and the value compared with. For the plain types the comparator is the index, as
 * a string, of an entry of {@link #getPossibleComparison(String)}; for a plug-in type (a name
 * holding ':') it is "0" (is defined) or the name of an attribute that must equal the value. In
 * a switch the label is the name of the item a matching case goes to, and the comparator
 * {@link #DEFAULT_CASE} marks the default case. The id tells the cases of a switch apart (from 1
 * on).
 */
public class ConditionElement extends Bindable {

	private static final long serialVersionUID = 1L;

	/** comparator of the default case of a switch */
	public static final String DEFAULT_CASE = "6";

	private static final String[] STRING_COMPARISONS = { "equals", "does not equal", "contains",
			"does not contain", "matches regular expression", "is defined" };
	private static final String[] NUMBER_COMPARISONS = { "equals", "does not equal", "greater than",
			"greater than or equals", "lower than", "lower than or equals" };
	private static final String[] BOOLEAN_COMPARISONS = { "is true", "is false" };
	private static final String[] DATE_COMPARISONS = { "equals", "before", "after", "is defined" };
	private static final String[] TASK_COMPARISONS = { "state equals" };
	private static final String[] OBJECT_COMPARISONS = { "is defined", "is not defined" };

	private int id;
	private String comparator;
	private String comparison;
	private String conditionLabel;

	public int getId() {
		return id;
	}

	/**
	 * Package private; the id is kept by apply.
	 */
	void setId(int id) {
		this.id = id;
	}

	public String getVariable() {
		return getBindVariable();
	}

	public void setVariable(String variable) {
		setBindVariable(variable);
	}

	public String getComparator() {
		return comparator;
	}

	public void setComparator(String comparator) {
		this.comparator = comparator;
	}

	public String getComparison() {
		return comparison;
	}

	public void setComparison(String comparison) {
		this.comparison = comparison;
	}

	public String getConditionLabel() {
		return conditionLabel;
	}

	public void setConditionLabel(String conditionLabel) {
		this.conditionLabel = conditionLabel;
	}

	public boolean isDefaultCase() {
		return DEFAULT_CASE.equals(comparator);
	}

	/**
	 * A condition that tests nothing yet: no variable is bound (the default case never is).
	 */
	public boolean isEmpty() {
		// The default case is never empty, even with no variable bound.
		return !isDefaultCase() && (getBindVariable() == null || getBindVariable().length() == 0);
	}

	/**
	 * The comparators offered for a variable of a plain type, in comparator index order.
	 */
	public static String[] getPossibleComparison(String type) {
		if ("string".equalsIgnoreCase(type)) {
			// Copies, so callers cannot change the shared lists.
			return STRING_COMPARISONS.clone();
		} else if ("number".equalsIgnoreCase(type)) {
			return NUMBER_COMPARISONS.clone();
		} else if ("boolean".equalsIgnoreCase(type)) {
			return BOOLEAN_COMPARISONS.clone();
		} else if ("Date".equalsIgnoreCase(type)) {
			return DATE_COMPARISONS.clone();
		} else if ("Task".equalsIgnoreCase(type)) {
			return TASK_COMPARISONS.clone();
		}
		return OBJECT_COMPARISONS.clone();
	}

	/**
	 * The script expression of the condition, e.g. <code>(count &gt; 3)</code>; "true" for the
	 * default case and "false" for an empty condition.
	 */
	public String toScriptExpression() {
		if (isDefaultCase()) {
			return "true";
		}
		if (isEmpty()) {
			return "false";
		}
		String v = getBindVariable();
		// A null type is taken as "", which falls through to the object comparisons.
		String type = getType() == null ? "" : getType();
		// Quoted as a string literal with backslash, quote and line breaks escaped: a"b gives
		// "a\"b".
		String text = quote(comparison);
		// Plug-in type: comparator "0" or null tests whether it is defined; any other comparator
		// is an attribute name compared with the value.
		if (type.indexOf(':') != -1) {
			if (comparator == null || "0".equals(comparator)) {
				return "(" + v + " != null)";
			}
			return "(" + v + " != null && " + v + "." + comparator + " == " + text + ")";
		}
		// A comparator that cannot be parsed counts as 0.
		int index = comparatorIndex();
		if ("string".equalsIgnoreCase(type)) {
			switch (index) {
			case 1:
				return "(" + v + " != " + text + ")";
			case 2:
				return "(" + v + " != null && " + v + ".indexOf(" + text + ") != -1)";
			case 3:
				return "(" + v + " == null || " + v + ".indexOf(" + text + ") == -1)";
			case 4:
				return "(" + v + " != null && new RegExp(" + text + ").test(" + v + "))";
			case 5:
				return "(" + v + " != null)";
			default:
				// Index 0 and any index out of range compare for equality.
				return "(" + v + " == " + text + ")";
			}
		} else if ("number".equalsIgnoreCase(type)) {
			String[] operators = { "==", "!=", ">", ">=", "<", "<=" };
			String operator = index >= 0 && index < operators.length ? operators[index] : "==";
			// Put in unquoted; a null value gives 0. Variable count with index 2 and "3" gives
			// (count > 3).
			return "(" + v + " " + operator + " " + (comparison == null ? "0" : comparison) + ")";
		} else if ("boolean".equalsIgnoreCase(type)) {
			// Index 1 tests for false; any other index tests for true.
			return index == 1 ? "(" + v + " == false)" : "(" + v + " == true)";
		} else if ("Date".equalsIgnoreCase(type)) {
			// Dates are compared by their milliseconds.
			String other = "new Date(" + text + ").getTime()";
			switch (index) {
			case 1:
				return "(" + v + " != null && " + v + ".getTime() < " + other + ")";
			case 2:
				return "(" + v + " != null && " + v + ".getTime() > " + other + ")";
			case 3:
				return "(" + v + " != null)";
			default:
				return "(" + v + " != null && " + v + ".getTime() == " + other + ")";
			}
		} else if ("Task".equalsIgnoreCase(type)) {
			// Task has one comparator, so the index is not used.
			return "(" + v + " != null && " + v + ".state == " + text + ")";
		}
		// Object types: index 1 means "is not defined"; anything else means "is defined".
		return index == 1 ? "(" + v + " == null)" : "(" + v + " != null)";
	}

	private int comparatorIndex() {
		try {
			return comparator == null ? 0 : Integer.parseInt(comparator);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String quote(String text) {
		if (text == null) {
			// Gives the script literal null, not a string.
			return "null";
		}
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				+ "\"";
	}

	/**
	 * Copies the other condition, a ConditionElement or a plain binding, into this one; the id
	 * is kept.
	 */
	@Override
	public void apply(Bindable other) {
		super.apply(other);
		// A plain Bindable leaves the comparator, value and label as they are; the id is never
		// copied.
		if (other instanceof ConditionElement) {
			ConditionElement condition = (ConditionElement) other;
			comparator = condition.comparator;
			comparison = condition.comparison;
			conditionLabel = condition.conditionLabel;
		}
	}
}
