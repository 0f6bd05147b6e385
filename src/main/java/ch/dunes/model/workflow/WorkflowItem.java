package ch.dunes.model.workflow;

import ch.dunes.util.StringUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * An item of the workflow schema. Items are linked by name: the out name is the next item, the
 * catch name the item run when this one fails (the exception goes in the attribute named by the
 * exception binding name). The in bindings give the item's inputs from workflow variables, the
 * out bindings write its outputs back to them. The item has a place (x, y) on the schema.
 */
public class WorkflowItem implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String description;
	private String outName;
	private String catchName;
	private String exceptionBindingName;
	private String businessStatusChange;
	private String itemColor;
	private String contentMode;
	private String prototypeId;
	private double graphX;
	private double graphY;
	/**
	 * The getters return these live lists, so callers can edit the bindings in place. The setters
	 * copy what they are given, and null gives an empty list.
	 */
	private Vector<BindingElement> inBinding = new Vector<BindingElement>();
	private Vector<BindingElement> outBinding = new Vector<BindingElement>();

	/** severity of the last validation (not saved) */
	private transient int errorLevel;

	/**
	 * This field is not serialized. After deserialization it is null until setWorkflow is called,
	 * so getOutItem and getCatchItem return null until then.
	 */
	private transient Workflow workflow;

	public String getName() {
		return name;
	}

	/**
	 * The name is the item's key in its workflow; {@link Workflow#insertWorkflowItem(WorkflowItem)}
	 * gives a free one.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Only records the owner; {@link Workflow#insertWorkflowItem(WorkflowItem)} adds the item.
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public String getOutName() {
		return outName;
	}

	public void setOutName(String outName) {
		this.outName = outName;
	}

	/**
	 * The next item, found by name in the workflow; null when unlinked or outside a workflow.
	 */
	public WorkflowItem getOutItem() {
		return findItem(outName);
	}

	public void setOutItem(WorkflowItem item) {
		// Only the name is kept. If the target item is later renamed, this link still holds the
		// old name.
		outName = item == null ? null : item.getName();
	}

	public String getCatchName() {
		return catchName;
	}

	public void setCatchName(String catchName) {
		this.catchName = catchName;
	}

	public WorkflowItem getCatchItem() {
		return findItem(catchName);
	}

	public void setCatchItem(WorkflowItem item) {
		catchName = item == null ? null : item.getName();
	}

	protected WorkflowItem findItem(String itemName) {
		// A null name or a missing owner gives null without asking the workflow.
		if (itemName == null || workflow == null) {
			return null;
		}
		return workflow.findItemWithName(itemName);
	}

	/**
	 * True when a failure of this item goes to an error handler item.
	 */
	public boolean isExceptionCatched() {
		return StringUtil.hasText(catchName);
	}

	/**
	 * True when a failure of the given kind is handled by this item.
	 */
	public boolean isExceptionCatched(TransitionType transition) {
		// This ignores the kind of failure. WorkflowItemForeach overrides it to tell the kinds
		// apart.
		return isExceptionCatched();
	}

	public String getExceptionBindingName() {
		return exceptionBindingName;
	}

	public void setExceptionBindingName(String exceptionBindingName) {
		this.exceptionBindingName = exceptionBindingName;
	}

	/**
	 * The business state the token takes when it runs this item.
	 */
	public String getBusinessStatusChange() {
		return businessStatusChange;
	}

	public void setBusinessStatusChange(String businessStatusChange) {
		this.businessStatusChange = businessStatusChange;
	}

	public String getItemColor() {
		return itemColor;
	}

	public void setItemColor(String itemColor) {
		this.itemColor = itemColor;
	}

	/**
	 * How the script may be seen: containing "x" it is hidden, containing "r" read-only; null
	 * for no restriction.
	 */
	public String getContentMode() {
		return contentMode;
	}

	public void setContentMode(String contentMode) {
		this.contentMode = contentMode;
	}

	/**
	 * Id of the palette element the item was made from.
	 */
	public String getPrototypeId() {
		return prototypeId;
	}

	public void setPrototypeId(String prototypeId) {
		this.prototypeId = prototypeId;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public double getGraphX() {
		return graphX;
	}

	public double getGraphY() {
		return graphY;
	}

	public void setLocation(double x, double y) {
		this.graphX = x;
		this.graphY = y;
	}

	public List<BindingElement> getInBinding() {
		return inBinding;
	}

	public void setInBinding(Collection<? extends BindingElement> bindings) {
		// The collection is copied, so later changes to the argument do not reach this item.
		inBinding = bindings == null ? new Vector<BindingElement>() : new Vector<BindingElement>(bindings);
	}

	public void addInBinding(BindingElement binding) {
		inBinding.add(binding);
	}

	public List<BindingElement> getOutBinding() {
		return outBinding;
	}

	public void setOutBinding(Collection<? extends BindingElement> bindings) {
		outBinding = bindings == null ? new Vector<BindingElement>() : new Vector<BindingElement>(bindings);
	}

	public void addOutBinding(BindingElement binding) {
		outBinding.add(binding);
	}

	/**
	 * True when no other in binding of the item has the name (case ignored).
	 */
	public boolean isInBindingNameValid(String bindName) {
		return !containsName(inBinding, bindName);
	}

	public boolean isOutBindingNameValid(String bindName) {
		return !containsName(outBinding, bindName);
	}

	private static boolean containsName(List<BindingElement> bindings, String bindName) {
		for (BindingElement binding : bindings) {
			// Bindings with a null name never match. A null bindName matches nothing either,
			// because equalsIgnoreCase(null) is false, so a null name always counts as valid.
			if (binding.getName() != null && binding.getName().equalsIgnoreCase(bindName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every link to the named item (it is being removed from the workflow).
	 */
	protected void unlink(String itemName) {
		// itemName must not be null. A null outName or catchName simply does not match.
		if (itemName.equals(outName)) {
			outName = null;
		}
		if (itemName.equals(catchName)) {
			catchName = null;
		}
	}

	/**
	 * A copy with copies of the bindings, in the same workflow until told otherwise.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone is shallow, so the name, the links and the owner workflow are shared.
			// The binding lists are then replaced, so edits on the copy leave the original's
			// bindings alone.
			WorkflowItem copy = (WorkflowItem) super.clone();
			copy.inBinding = cloneBindings(inBinding);
			copy.outBinding = cloneBindings(outBinding);
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	protected static <T extends Bindable> Vector<T> cloneBindings(List<T> bindings) {
		Vector<T> copy = new Vector<T>();
		for (T binding : bindings) {
			// This relies on each binding's clone returning its own class.
			copy.add((T) binding.clone());
		}
		return copy;
	}

	@Override
	public String toString() {
		// The display name is shown when it is set, otherwise the key name.
		return displayName != null ? displayName : name;
	}
}
