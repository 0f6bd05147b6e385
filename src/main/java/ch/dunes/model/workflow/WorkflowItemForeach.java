package ch.dunes.model.workflow;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.type.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * An item that runs a workflow once for each element of its iterator in bindings (arrays). A
 * failure inside the loop may be handled by the inner catch block script; a failure while the
 * loop is prepared goes to the catch item.
 */
public class WorkflowItemForeach extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private ReferenceElement<?> iterationElement;
	private String loopInnerCatchBlock;

	public ReferenceElement<?> getIterationElement() {
		return iterationElement;
	}

	public void setIterationElement(ReferenceElement<?> iterationElement) {
		this.iterationElement = iterationElement;
	}

	/**
	 * The workflow run at each turn; null when none is set or it cannot be found.
	 */
	public Object getIterationObject(IVSOFactory factory) {
		return iterationElement == null ? null : iterationElement.getReferencedElement(factory);
	}

	/**
	 * Script run when a turn of the loop fails; null when such failures are not caught.
	 */
	public String getLoopInnerCatchBlock() {
		return loopInnerCatchBlock;
	}

	public void setLoopInnerCatchBlock(String loopInnerCatchBlock) {
		this.loopInnerCatchBlock = loopInnerCatchBlock;
	}

	/**
	 * The inputs of the catch block script: the values of the failed turn, one per in binding
	 * (the element type for an iterator binding).
	 */
	public List<BindingElement> getCatchBlockBindings() {
		List<BindingElement> result = new ArrayList<BindingElement>();
		for (BindingElement binding : getInBinding()) {
			// An iterator binding holds an array. The catch block sees the single element of the
			// failed turn, so it gets the element type.
			String type = binding.isIterator() ? Type.getElementType(binding.getType()) : binding.getType();
			// Each binding is a new object, so editing it does not change the item's in bindings.
			BindingElement element = new BindingElement(binding.getLocalName(), binding.getExportName(), type);
			element.setDescription(binding.getDescription());
			result.add(element);
		}
		return result;
	}

	@Override
	public boolean isExceptionCatched() {
		// Called without a kind, a failure counts as one inside a turn, so the inner catch block
		// also counts.
		return isExceptionCatched(TransitionType.exception);
	}

	/**
	 * A failure while preparing the loop is caught by the catch item only; one during a turn
	 * also by the inner catch block.
	 */
	@Override
	public boolean isExceptionCatched(TransitionType transition) {
		if (transition == TransitionType.exceptionInLoopInitializer) {
			// While the loop is being prepared, only the catch item can take the failure.
			return super.isExceptionCatched();
		}
		// Any non-null block counts as catching the failure, even an empty script.
		return loopInnerCatchBlock != null || super.isExceptionCatched();
	}
}
