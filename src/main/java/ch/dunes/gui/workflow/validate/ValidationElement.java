/*
 * Holds one validation finding: a severity, a title, a text, an owner object and an optional quick
 * fix. The fields are public and mutable. Natural ordering puts higher severity first and then
 * sorts titles alphabetically.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.WorkflowItem;

public class ValidationElement implements Comparable {

	/**
	 * Severity rises with the number, from INFO at 0 to ERROR at 2. compareTo relies on this.
	 */
	public static final int SEVERITY_INFO = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_ERROR = 2;

	public int severity;
	public String text;
	public String title;
	public Object owner;
	public QuickFixAction quickFixAction;

	public ValidationElement(int severity, String title, String text) {
		this.severity = severity;
		this.title = title;
		this.text = text;
	}

	public QuickFixAction getQuickFixAction() {
		return quickFixAction;
	}

	public void setQuickFixAction(QuickFixAction quickFixAction) {
		this.quickFixAction = quickFixAction;
	}

	public String getDescription() {
		return text;
	}

	public Object getOwner() {
		return owner;
	}

	public String getOwnerName() {
		// A null owner is replaced in the field itself by an empty string, so getOwner returns ""
		// after this call.
		if (owner == null)
			owner = "";
		if (owner instanceof WorkflowItem)
			return ((WorkflowItem) owner).getDisplayName();
		
		if (owner instanceof ScriptModuleParameter)
			return "Parameter : " + ((ScriptModuleParameter) owner).getName();
		if (owner instanceof Attribute)
			return "Attribute : " + ((Attribute) owner).getName();
		
		return owner.toString();
	}

	public int getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public int compareTo(Object o) {
		if (o instanceof ValidationElement) {
			int s1 = getSeverity();
			int s2 = ((ValidationElement) o).getSeverity();

			// Subtracting in reverse sorts descending. An error (2) against an info (0) gives 0 -
			// 2 = -2, so the error comes first.
			int cmp = s2 - s1;
			if (cmp == 0)
				cmp = getTitle().compareTo(((ValidationElement) o).getTitle());
			return cmp;
		}
		// Any object that is not a ValidationElement compares as equal.
		return 0;
	}
}
