package ch.dunes.model.workflow;

/**
 * A decision: its script gives true, and the run goes to the out item, or false, and it goes to
 * the alternative out item.
 */
public class WorkflowItemCondition extends WorkflowItemRunnable {

	private static final long serialVersionUID = 1L;

	private String altOutName;

	public String getAltOutName() {
		return altOutName;
	}

	public void setAltOutName(String altOutName) {
		this.altOutName = altOutName;
	}

	public WorkflowItem getAltOutItem() {
		return findItem(altOutName);
	}

	public void setAltOutItem(WorkflowItem item) {
		// Only the name is kept, as for the out item.
		altOutName = item == null ? null : item.getName();
	}

	@Override
	protected void unlink(String itemName) {
		super.unlink(itemName);
		// The alternative branch is cleared too, so a removed item is left in neither branch.
		if (itemName.equals(altOutName)) {
			altOutName = null;
		}
	}
}
